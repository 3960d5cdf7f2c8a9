/*
 * Splits a number into crore, lakh, thousand, hundred and remainder counts and names each count
 * with the two lookup tables.
 */
package com.garvitro.rxtab.util;

/**
 * Writes a whole amount in upper-case English words with Indian grouping (thousand, lakh,
 * crore): 152000 gives "ONE LAKH FIFTY TWO THOUSAND".
 */
public final class AmountInWords {

	private static final String[] ONES = { "", "ONE", "TWO", "THREE", "FOUR", "FIVE", "SIX", "SEVEN", "EIGHT", "NINE",
			"TEN", "ELEVEN", "TWELVE", "THIRTEEN", "FOURTEEN", "FIFTEEN", "SIXTEEN", "SEVENTEEN", "EIGHTEEN",
			"NINETEEN" };
	private static final String[] TENS = { "", "", "TWENTY", "THIRTY", "FORTY", "FIFTY", "SIXTY", "SEVENTY", "EIGHTY",
			"NINETY" };

	private AmountInWords() {
	}

	public static String convert(int amount) {
		if (amount == 0) {
			return "ZERO";
		}
		if (amount < 0) {
			// Widening to long before negating keeps Integer.MIN_VALUE from overflowing, so
			// -2147483648 is spelled in full.
			return "MINUS " + convert(-(long) amount);
		}
		return convert((long) amount);
	}

	private static String convert(long n) {
		StringBuilder sb = new StringBuilder();
		// The crore count has no upper bound, so 100 or more is spelled by recursion: 2147483648
		// gives 214, that is "TWO HUNDRED FOURTEEN CRORE".
		append(sb, n / 10000000, "CRORE");
		append(sb, n / 100000 % 100, "LAKH");
		append(sb, n / 1000 % 100, "THOUSAND");
		append(sb, n / 100 % 10, "HUNDRED");
		append(sb, n % 100, "");
		// The trim removes the trailing spaces that each append leaves after its unit.
		return sb.toString().trim();
	}

	private static void append(StringBuilder sb, long n, String unit) {
		if (n == 0) {
			return;
		}
		if (n >= 100) {
			sb.append(convert(n));
		} else if (n < 20) {
			sb.append(ONES[(int) n]);
		} else {
			// 21 gives "TWENTY ONE"; 40 gives "FORTY" with no second word.
			sb.append(TENS[(int) n / 10]).append(n % 10 == 0 ? "" : " " + ONES[(int) n % 10]);
		}
		sb.append(' ').append(unit).append(' ');
	}
}
