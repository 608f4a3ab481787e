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
		// Throws NullPointerException while artigo is unset.
		return this.artigo.getDirectoryPath();
	}

	/**
	 * Downloads the image when it is missing or outdated (blocking, like getFile), then decodes it;
	 * null when it cannot be had.
	 */
	public Bitmap getBitmap() {
		File file = getFile();
		// decodeFile itself returns null for a file that is not an image.
		if (file == null || !file.exists())
			return null;
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}
}
