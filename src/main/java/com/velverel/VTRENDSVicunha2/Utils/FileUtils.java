package com.velverel.VTRENDSVicunha2.Utils;

import com.google.gson.GsonBuilder;
import com.velverel.VTRENDSVicunha2.Constants;
import com.velverel.VTRENDSVicunha2.Temas.Adapters.Color;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtils {

	/**
	 * The whole file as UTF-8 text, or null when it cannot be read.
	 */
	public static String readFromFile(File arquivo) {
		try {
			// The stream is closed inside readFromStream, so nothing stays open here. A missing or
			// unreadable file is logged and gives null rather than an exception.
			return readFromStream(new FileInputStream(arquivo));
		} catch (Exception e) {
			LogTab.e(Constants.getLoggerName(), "Erro ao ler " + arquivo, e);
			return null;
		}
	}

	/**
	 * Builds an object from a JSON asset, reading theme colours through the Color adapter; null
	 * when the asset cannot be read.
	 */
	public static <T> T getAssetsFromJson(String asset, Class<T> classe) {
		try {
			// The asset stream is closed by readFromStream. A failure to open or to parse is
			// caught below and gives null.
			String json = readFromStream(MyApplication.getAppContext().getAssets().open(asset));
			return new GsonBuilder().registerTypeAdapter(Color.class, new Color.Adapter()).create()
					.fromJson(json, classe);
		} catch (Exception e) {
			LogTab.e(Constants.getLoggerName(), "Erro ao ler asset " + asset, e);
			return null;
		}
	}

	/**
	 * Takes ownership of in: it is closed on return and on failure alike, so callers must not use
	 * it afterwards.
	 */
	public static String readFromStream(InputStream in) throws java.io.IOException {
		try {
			// Decoded as UTF-8 whatever the platform default charset is.
			InputStreamReader reader = new InputStreamReader(in, "UTF-8");
			StringBuilder builder = new StringBuilder();
			char[] buffer = new char[8192];
			int lidos;
			// Appends only the chars actually read; the final read of a buffer is usually partial.
			while ((lidos = reader.read(buffer)) != -1)
				builder.append(buffer, 0, lidos);
			return builder.toString();
		} finally {
			in.close();
		}
	}
}
