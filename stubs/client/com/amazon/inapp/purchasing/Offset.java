// Stand-in for com.amazon.inapp.purchasing.Offset (Amazon in-app purchasing v1, not served by any registry).
// This is a stand-in: a position in the purchase history; here the number of receipts already reported.
package com.amazon.inapp.purchasing;

public final class Offset {

	public static final Offset BEGINNING = new Offset("BEGINNING");

	private final String value;

	private Offset(String value) {
		this.value = value;
	}

	public static Offset fromString(String value) {
		return value == null || BEGINNING.value.equals(value) ? BEGINNING : new Offset(value);
	}

	int position() {
		try {
			return this == BEGINNING ? 0 : Math.max(0, Integer.parseInt(value));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public String toString() {
		return value;
	}
}
