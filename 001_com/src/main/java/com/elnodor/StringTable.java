/*
 * Holds the shared string array that MenuCanvas.getText reads by index.
 */
package com.elnodor;

public final class StringTable {
    public static String strings[];
}
