package com.velverel.VTRENDSVicunha2.Dados;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.annotations.Expose;

import java.io.File;

public class PreviewArquivo extends Arquivo {
	@Expose(serialize = false, deserialize = false)
	public Artigo artigo;

	/**
	 * Previews sit inside the parent article's directory, so artigo must be set first.
	 */
	@Override
	public String getDirectoryPath() {
		return this.artigo.getDirectoryPath();
	}

	/**
	 * Decodes the already downloaded file (no download here); null when it is missing.
	 */
	public Bitmap getBitmap() {
		File file = new File(getPath());
		if (!file.exists())
			return null;
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}
}
