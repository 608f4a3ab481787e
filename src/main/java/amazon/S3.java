package amazon;

/**
 * Pause flag for an S3 transfer in progress: the transfer reads isPaused() between chunks.
 */
public class S3 {

	private static volatile boolean paused = false;

	public static void pauseDownload() {
		paused = true;
	}

	public static boolean isPaused() {
		return paused;
	}

	public static void reset() {
		paused = false;
	}
}
