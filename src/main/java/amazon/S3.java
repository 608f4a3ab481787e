package amazon;

import com.velverel.VTRENDSVicunha2.Download.Downloader;

import java.io.File;
import java.util.concurrent.Future;

/**
 * Transfer of an edition's files from the title's bucket (through its CDN), one file at a time;
 * pauseDownload stops the file in progress.
 */
public class S3 {

	/**
	 * Holds only the latest transfer; access goes through the class lock.
	 */
	private static Future<File> transferencia;

	/**
	 * Throws CancellationException when pauseDownload stops the transfer.
	 */
	public static File download(File destino, String url) throws Exception {
		Future<File> atual = Downloader.download(destino, url);
		synchronized (S3.class) {
			transferencia = atual;
		}
		try {
			return atual.get();
		} finally {
			synchronized (S3.class) {
				// Cleared only if no newer download replaced it, so an earlier file finishing
				// cannot drop a later transfer's handle.
				if (transferencia == atual)
					transferencia = null;
			}
		}
	}

	public static synchronized void pauseDownload() {
		if (transferencia != null)
			transferencia.cancel(true);
	}
}
