package com.melterix.menu;

/**
 * The two alternating row colours, read from seting.ini; both start at zero.
 */
public final class RowColors {

	public static int evenRow = 0;
	public static int oddRow = 0;
}
