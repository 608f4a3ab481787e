package com.velverel.VTRENDSVicunha2.Utils;

import android.graphics.Color;

public class ColorUtils {

	/**
	 * A black shadow colour with the given opacity, from 0 (transparent) to 1 (opaque).
	 */
	public static int parseOpacity(float opacity) {
		// Clamped first; for example, 0.5 gives alpha 128 and 1.5 gives 255.
		int alpha = Math.round(Math.max(0f, Math.min(1f, opacity)) * 255);
		return Color.argb(alpha, 0, 0, 0);
	}
}
