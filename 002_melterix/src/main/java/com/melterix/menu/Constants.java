package com.melterix.menu;

/**
 * Mutable statics shared by every user; both start at zero.
 */
public final class Constants {

	public static int firstIndex = 0;
	public static int lastIndex = 0;
}
