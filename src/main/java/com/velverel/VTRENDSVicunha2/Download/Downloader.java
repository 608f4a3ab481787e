/*
 * Runs each transfer as a Callable on a shared pool, so download returns at once with a Future
 * whose get yields the file or throws the IOException. Data goes to "<destino>.part" and is
 * renamed onto destino only after the whole body is read.
 */
package com.velverel.VTRENDSVicunha2.Download;

import com.velverel.VTRENDSVicunha2.Constants;
import com.velverel.VTRENDSVicunha2.Utils.LogTab;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Downloads a URL into a file on background threads. The file appears only when the download is
 * complete, so a failed download leaves no partial file behind.
 */
public class Downloader {

	/**
	 * At most three transfers run at once; further submissions wait in the pool's queue.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);

	public static Future<File> download(final File destino, final String url) {
		return executor.submit(new Callable<File>() {
			@Override
			public File call() throws IOException {
				return baixar(destino, url);
			}
		});
	}

	static File baixar(File destino, String url) throws IOException {
		HttpURLConnection conexao = (HttpURLConnection) new URL(url).openConnection();
		conexao.setConnectTimeout(15000);
		conexao.setReadTimeout(30000);
		try {
			if (conexao.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + conexao.getResponseCode() + " " + url);
			// a cancelled transfer (Future.cancel) stops here or between chunks
			if (Thread.interrupted())
				throw new InterruptedIOException("Cancelado " + url);
			// Missing folders of the destination are created; a bare file name has no parent and
			// needs none.
			if (destino.getParentFile() != null)
				destino.getParentFile().mkdirs();
			File temp = new File(destino.getPath() + ".part");
			InputStream in = conexao.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] buffer = new byte[8192];
				int lidos;
				while ((lidos = in.read(buffer)) != -1) {
					if (Thread.interrupted())
						throw new InterruptedIOException("Cancelado " + url);
					out.write(buffer, 0, lidos);
				}
			} catch (IOException e) {
				// Deleted before rethrowing, so a failed or cancelled transfer leaves no .part
				// file.
				temp.delete();
				throw e;
			} finally {
				out.close();
				in.close();
			}
			// renameTo returns false instead of throwing, so the failure is turned into an
			// IOException here.
			if (!temp.renameTo(destino))
				throw new IOException("Nao foi possivel gravar " + destino);
			LogTab.d(Constants.getLoggerName(), "Baixado " + url);
			return destino;
		} finally {
			conexao.disconnect();
		}
	}
}
