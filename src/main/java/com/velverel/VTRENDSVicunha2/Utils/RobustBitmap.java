package com.velverel.VTRENDSVicunha2.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images with a sample size, so that large splash images fit in memory.
 */
public class RobustBitmap {

	/**
	 * Closes in even when decoding fails. BitmapFactory treats a sample size of 1 or less as 1.
	 */
	public static Bitmap decodeStream(InputStream in, int sampleSize) throws IOException {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	/**
	 * Decodes the image at the largest sample size that keeps it at least w x h.
	 */
	public static Bitmap ShrinkBitmap(InputStream in, int w, int h) throws IOException {
		// The stream can be read only once, but the image is decoded twice: once for its size and
		// once for its pixels. Keeping the bytes allows both passes.
		byte[] dados = readAll(in);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds the call only fills outWidth and outHeight. For unreadable data
		// they stay negative, the loop below does not run, and the final decode gives null.
		BitmapFactory.decodeByteArray(dados, 0, dados.length, options);
		int amostra = 1;
		// Doubles while the next halving still covers w x h. Example: 2000x1500 with w=400, h=300
		// gives 1, 2, 4 and stops at 4, because 2000/8 = 250 < 400. The result is 500x375.
		while (options.outWidth / (amostra * 2) >= w && options.outHeight / (amostra * 2) >= h)
			amostra *= 2;
		options.inJustDecodeBounds = false;
		options.inSampleSize = amostra;
		return BitmapFactory.decodeByteArray(dados, 0, dados.length, options);
	}

	/**
	 * Closes in whatever happens; the whole stream is held in memory.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int lidos;
			while ((lidos = in.read(buffer)) != -1)
				out.write(buffer, 0, lidos);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
