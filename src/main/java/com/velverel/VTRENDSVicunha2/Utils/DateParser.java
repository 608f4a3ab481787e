package com.velverel.VTRENDSVicunha2.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads the dates of the title JSON and of the API (ISO 8601, with or without time, fraction and
 * zone).
 */
public class DateParser {

	/**
	 * Longest first: parse ignores trailing text, so "yyyy-MM-dd" would accept a full timestamp
	 * and drop its time.
	 */
	private static final String[] FORMATOS = { "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX",
			"yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" };

	public static Date parse(String data) throws ParseException {
		// Digits past the milliseconds are cut and a trailing Z becomes +00:00, so
		// "...:00.123456Z" becomes "...:00.123+00:00". Times without a zone are read as UTC.
		String texto = data.trim().replaceAll("(\\.\\d{3})\\d+", "$1").replaceAll("Z$", "+00:00");
		for (String formato : FORMATOS) {
			SimpleDateFormat sdf = new SimpleDateFormat(formato, Locale.US);
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			sdf.setLenient(false);
			try {
				return sdf.parse(texto);
			} catch (ParseException e) {
				// tenta o proximo formato
			}
		}
		throw new ParseException("Data invalida: " + data, 0);
	}
}
