package com.velverel.VTRENDSVicunha2.Download;

import android.content.Context;

import com.amazonaws.AmazonClientException;
import com.velverel.VTRENDSVicunha2.Constants;
import com.velverel.VTRENDSVicunha2.Utils.FileUtils;
import com.velverel.VTRENDSVicunha2.Utils.LogTab;
import com.velverel.VTRENDSVicunha2.Utils.MiscUtils;
import com.velverel.VTRENDSVicunha2.Utils.MyApplication;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Addresses of the title's files on the CDN, and the title JSON with its offline cache.
 */
public class CloudFront {

	/**
	 * Joins the configured CDN base (conf CloudFrontSignedUrl) and a path such as
	 * "pub/title/edition/file".
	 */
	public static String getCloudFrontURL(String caminho) {
		// A missing base leaves just "/" plus the path.
		String base = Constants.getCloudFrontSignedUrl();
		if (base == null)
			base = "";
		// Exactly one slash joins the two parts: a base ending in "/" and a path starting with "/"
		// give "base/pub/title", not "base//pub/title".
		if (base.endsWith("/"))
			base = base.substring(0, base.length() - 1);
		return base + "/" + (caminho.startsWith("/") ? caminho.substring(1) : caminho);
	}

	/**
	 * Downloads the title JSON, bypassing caches with the timestamp, and saves it as the named
	 * cache. Offline, or when the server fails, the cache is returned (null when there is none).
	 * A clock-skew answer from the server is thrown as AmazonClientException.
	 */
	public static String getJsonAmazon(String nomeCache, String caminho, String timestamp) {
		try {
			HttpURLConnection conexao = (HttpURLConnection) new URL(getCloudFrontURL(caminho) + "?t=" + timestamp).openConnection();
			conexao.setConnectTimeout(15000);
			conexao.setReadTimeout(30000);
			try {
				// The error body is read only to spot a clock-skew answer. Any other non-200 code
				// becomes an IOException, so the cache is returned.
				if (conexao.getResponseCode() != HttpURLConnection.HTTP_OK) {
					String erro = ler(conexao.getErrorStream());
					if (erro.contains("RequestTimeTooSkewed"))
						throw new AmazonClientException(erro);
					throw new IOException("HTTP " + conexao.getResponseCode());
				}
				String json = ler(conexao.getInputStream());
				// The cache is rewritten only after the whole body has been read, so a read that
				// fails keeps the previous cache.
				FileOutputStream out = MyApplication.getAppContext().openFileOutput(nomeCache, Context.MODE_PRIVATE);
				out.write(json.getBytes("UTF-8"));
				out.close();
				return json;
			} finally {
				conexao.disconnect();
			}
		} catch (IOException e) {
			LogTab.w(Constants.getLoggerName(), "Json do titulo vem do cache", e);
			return MiscUtils.getJsonCache(MyApplication.getAppContext(), nomeCache);
		}
	}

	private static String ler(InputStream in) throws IOException {
		// getErrorStream gives null when the error has no body; that reads as empty text.
		return in == null ? "" : FileUtils.readFromStream(in);
	}
}
