/*
 * Holds program-wide data as public static fields with no behavior; the loader reads queue, ids
 * and codes here and writes currentIndex, states and codes while downloading.
 */
package com.melterix;

public final class DataStore {
   public static String[] titles;
   public static int[] ids;
   public static String[] codes;
   public static int[] states;
   public static int[] zoneOffsets;
   public static int channelCount;
   public static int[] queue;
   public static int currentIndex;
   public static int count;
   public static long[] timestamps;
   public static byte[][][] blocks;
   public static long[][] blockTimes;
   public static long[] favoriteDates;
   public static byte[][][] blocksB;
   public static long[] lastTimes;
   public static byte[][][] blocksC;
}
