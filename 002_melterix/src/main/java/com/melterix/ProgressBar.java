/*
 * Paints the loading screen: a background fill, an optional splash image, a bevelled progress bar
 * along the bottom edge with a label, and a centred caption box. One shared instance holds the bar
 * geometry, which layout computes from the screen size kept in static fields.
 */
package com.melterix;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ProgressBar {
   private static int width;
   private static int height;
   public static Image splash;
   private final int[] barColors = new int[]{2105376, 6316128, 10790052};
   private final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   private final Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
   protected int barLeft;
   protected int barTop;
   protected int barRight;
   protected int barBottom;
   protected int textHeight = 0;
   private static ProgressBar instance;

   /**
    * The first instance is laid out with the static height and width, which stay 0 until layout
    * runs, so layout must be called with the real screen size before drawing.
    */
   public static ProgressBar getInstance() {
      if (instance == null) {
         instance = new ProgressBar(height, width);
      }

      return instance;
   }

   private ProgressBar(int newHeight, int newWidth) {
      this.layout(newHeight, newWidth);
   }

   public final void layout(int newHeight, int newWidth) {
      height = newHeight;
      width = newWidth;
      this.barLeft = 0;
      // The bar takes the bottom 13 pixel rows.
      this.barTop = height - 13;
      this.barRight = width - 1;
      this.barBottom = height - 1;
      // The small font's height is measured once and reused on later layouts.
      if (this.textHeight == 0) {
         this.textHeight = this.smallFont.getHeight();
      }

      // If the label font does not fit inside the bar, the bar grows upward: a 14-pixel font moves
      // barTop to height - 16.
      if (this.textHeight >= this.barBottom - this.barTop) {
         this.barTop = this.barBottom - this.textHeight - 1;
      }

   }

   public final void drawProgress(Graphics graphics, int value, int max) {
      this.drawProgressText(graphics, value, null, max);
   }

   public final void drawProgressText(Graphics graphics, int value, String text, int max) {
      graphics.setColor(14720770);
      graphics.fillRect(0, 0, width, height);
      if (splash != null) {
         graphics.drawImage(splash, width / 2, height / 2 - 5, Graphics.VCENTER | Graphics.HCENTER);
      }

      // fillEnd is where the filled part stops: on a 240-pixel-wide screen at 50 of 100 it is 239
      // * 50 / 100 = 119.
      int fillEnd = (this.barRight - this.barLeft) * value / max;
      graphics.setColor(11141120);
      graphics.fillRect(this.barLeft + 2, this.barTop + 2, fillEnd - this.barLeft - 3, this.barBottom - this.barTop - 3);
      graphics.setColor(16384000);
      graphics.drawLine(this.barLeft, this.barTop, fillEnd, this.barTop);
      graphics.drawLine(this.barLeft, this.barTop, this.barLeft, this.barBottom);
      graphics.setColor(13107200);
      graphics.drawLine(this.barLeft + 1, this.barTop + 1, fillEnd - 1, this.barTop + 1);
      graphics.drawLine(this.barLeft + 1, this.barTop + 1, this.barLeft + 1, this.barBottom - 1);
      graphics.setColor(9175040);
      graphics.drawLine(this.barLeft + 2, this.barBottom - 1, fillEnd - 1, this.barBottom - 1);
      graphics.drawLine(fillEnd - 1, this.barTop + 2, fillEnd - 1, this.barBottom - 1);
      graphics.setColor(5898240);
      graphics.drawLine(this.barLeft + 1, this.barBottom, fillEnd, this.barBottom);
      graphics.drawLine(fillEnd, this.barTop + 1, fillEnd, this.barBottom);
      if (fillEnd < this.barRight) {
         // Shadow lines to the right of the filled part
         for(int i = 0; i < 3; ++i) {
            graphics.setColor(this.barColors[i]);
            graphics.drawLine(fillEnd + i + 1, this.barTop, fillEnd + i + 1, this.barBottom);
         }

         graphics.setColor(12895428);
         graphics.fillRect(fillEnd + 4, this.barTop, this.barRight - this.barLeft - fillEnd - 3, this.barBottom - this.barTop + 1);
      }

      graphics.setColor(12500480);
      graphics.setFont(this.smallFont);
      // With no text the label is the whole percent value * 100 / max, so 1 of 3 shows 33%. It is
      // centred on the bar, textHeight above its bottom.
      graphics.drawString(text != null ? text : Integer.toString(value * 100 / max).concat("%"), this.barLeft + (this.barRight - this.barLeft) / 2, this.barBottom - this.textHeight, Graphics.TOP | Graphics.HCENTER);
      graphics.setFont(this.largeFont);
      String caption = "T E S T";
      // The box is as wide as the caption plus two W widths of padding and two large-font lines
      // tall, centred on the screen.
      int captionWidth = this.largeFont.stringWidth(caption + "WW");
      int boxHeight = this.largeFont.getHeight() * 2;
      graphics.setColor(0);
      graphics.fillRect(width / 2 - captionWidth / 2, height / 2 - boxHeight / 2, captionWidth, boxHeight);
      graphics.setColor(16777215);
      graphics.drawString(caption, width / 2, height / 2 - boxHeight / 5, Graphics.TOP | Graphics.HCENTER);
   }
}
