/*
 * Draws a one-line character picker along the bottom of the screen: a filled strip as wide as all
 * the characters, a highlight box under the selected one, and the characters drawn as one string.
 * The single instance is built by create and kept in a static field until reset clears it.
 * Positions come from adding up the per-character widths that TvCanvas supplies.
 */
package com.melterix;

import javax.microedition.lcdui.Graphics;

public final class CharSelector {
   private char selected;
   private char[] items;
   private int cellWidth;
   private static CharSelector instance;

   /**
    * Only the first call after a reset uses its arguments; later calls return the existing
    * instance unchanged, so reset must run before a picker with other characters can be created.
    */
   public static CharSelector create(char selected, char[] items, int cellWidth) {
      if (instance == null) {
         instance = new CharSelector(selected, items, cellWidth);
      }

      return instance;
   }

   public static CharSelector getInstance() {
      return instance;
   }

   public static void reset() {
      instance = null;
   }

   private CharSelector(char selected, char[] items, int cellWidth) {
      this.selected = selected;
      this.items = items;
      this.cellWidth = cellWidth;
   }

   public final void drawSelector(Graphics graphics) {
      int itemCount = this.items.length;
      int totalWidth = measureWidth(this.items, itemCount);
      graphics.setColor(16776960);
      graphics.setClip(0, TvCanvas.screenHeight - TvCanvas.lineHeight - 5, TvCanvas.screenWidth, TvCanvas.lineHeight + 4);
      graphics.fillRect(2, TvCanvas.screenHeight - TvCanvas.lineHeight - 4, totalWidth + 1, TvCanvas.lineHeight + 2);
      // If the selected character is not among the items, the index stays 0 and the first cell is
      // highlighted.
      int selectedIndex = 0;

      for(int i = 0; i < itemCount; ++i) {
         if (this.selected == this.items[i]) {
            selectedIndex = i;
            break;
         }
      }

      // The highlight starts after the widths of all earlier characters: with widths 5, 6 and 7
      // and the third selected, it starts 11 pixels in. Its width is the fixed cellWidth, not that
      // glyph's own width.
      int selectedX = measureWidth(this.items, selectedIndex);
      graphics.setColor(8947967);
      graphics.fillRect(2 + selectedX, TvCanvas.screenHeight - TvCanvas.lineHeight - 5, this.cellWidth + 1, TvCanvas.lineHeight + 3);
      graphics.drawRect(1, TvCanvas.screenHeight - TvCanvas.lineHeight - 5, totalWidth + 2, TvCanvas.lineHeight + 3);
      int textY = TvCanvas.screenHeight - 2 - TvCanvas.lineHeight - 1;
      TvCanvas.drawText(graphics, new String(this.items), 3, textY);
   }

   // Sums the glyph widths of the first count characters
   private static int measureWidth(char[] chars, int count) {
      int width = 0;

      for(int i = 0; i < count; ++i) {
         width += TvCanvas.glyphWidth(TvCanvas.glyphIndex(chars[i]));
      }

      return width;
   }
}
