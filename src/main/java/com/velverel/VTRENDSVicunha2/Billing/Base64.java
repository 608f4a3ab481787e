package com.velverel.VTRENDSVicunha2.Billing;

/**
 * Base64 decoding on top of android.util.Base64, with the decoder exception the billing code expects.
 */
public class Base64 {

	public static byte[] decode(byte[] src) throws Base64DecoderException {
		try {
			return android.util.Base64.decode(src, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new Base64DecoderException(e.getMessage());
		}
	}
}
