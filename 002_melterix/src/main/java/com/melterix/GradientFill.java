/*
 * Fills a rectangle with a two-color linear gradient, drawing one line per pixel column when
 * direction is 1 or per row when it is 2; any other direction draws nothing. The constructor
 * splits both packed RGB colors into channels, and drawGradient asks interpolate for each line's
 * color.
 */
package com.melterix;

import javax.microedition.lcdui.Graphics;

public final class GradientFill {
   private int left;
   private int top;
   private int right;
   private int bottom;
   private int startR;
   private int startG;
   private int startB;
   private int endR;
   private int endG;
   private int endB;
   private int direction;

   public GradientFill(int left, int top, int right, int bottom, int startColor, int endColor, int direction) {
      this.left = left;
      this.top = top;
      this.right = right;
      this.bottom = bottom;
      this.startR = startColor >> 16 & 255;
      this.startG = startColor >> 8 & 255;
      this.startB = startColor & 255;
      this.endR = endColor >> 16 & 255;
      this.endG = endColor >> 8 & 255;
      this.endB = endColor & 255;
      this.direction = direction;
   }

   public final void drawGradient(Graphics graphics) {
      int x;
      int[] rgb;
      switch(this.direction) {
      case 1:
         x = this.left;

         while(true) {
            if (x > this.right - 1) {
               return;
            }

            rgb = interpolate(this.startR, this.startG, this.startB, this.endR, this.endG, this.endB, x, this.left, this.right - 1);
            graphics.setColor(rgb[0], rgb[1], rgb[2]);
            graphics.drawLine(x, this.top, x, this.bottom);
            ++x;
         }
      case 2:
         // Rows run from top+1 to bottom-1 and each line from left+1 to right-1, leaving a
         // one-pixel border, whereas columns in direction 1 cover left to right-1 at full height.
         int y = this.top + 1;

         while(true) {
            if (y > this.bottom - 1) {
               return;
            }

            rgb = interpolate(this.startR, this.startG, this.startB, this.endR, this.endG, this.endB, y, this.top + 1, this.bottom - 1);
            graphics.setColor(rgb[0], rgb[1], rgb[2]);
            graphics.drawLine(this.left + 1, y, this.right - 1, y);
            ++y;
         }
      default:
      }
   }

   // Linear interpolation of each color channel between from and to
   private static int[] interpolate(int startR, int startG, int startB, int endR, int endG, int endB, int pos, int from, int to) {
      // Each channel is weighted by distance from the two ends, giving the start color at pos ==
      // from and the end color at pos == to; red going from 0 to 200 over positions 0 to 10 is 100
      // at position 5.
      return new int[]{(endR * (pos - from) + startR * (to - pos)) / (to - from), (endG * (pos - from) + startG * (to - pos)) / (to - from), (endB * (pos - from) + startB * (to - pos)) / (to - from)};
   }
}
