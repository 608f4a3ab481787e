package com.velverel.VTRENDSVicunha2.Temas.Adapters;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * A theme colour, written in the theme JSON as "#RRGGBB" or "#AARRGGBB".
 */
public class Color {

	private final int color;

	public Color(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	/**
	 * Registered by FileUtils.getAssetsFromJson for every Color field of the theme.
	 */
	public static class Adapter extends TypeAdapter<Color> {
		@Override
		public void write(JsonWriter out, Color value) throws IOException {
			if (value == null)
				out.nullValue();
			else
				out.value(String.format("#%08X", value.color));
		}

		@Override
		public Color read(JsonReader in) throws IOException {
			// JSON null gives a null Color, which callers check before use.
			if (in.peek() == JsonToken.NULL) {
				in.nextNull();
				return null;
			}
			// parseColor throws IllegalArgumentException on a malformed string, and the exception
			// propagates out of read.
			return new Color(android.graphics.Color.parseColor(in.nextString()));
		}
	}
}
