package com.melterix;

/**
 * The single-byte code of the bitmap fonts: ASCII below 128, 168 for Ё, 184 for ё and 192 to 255
 * for А to я, as the glyph widths in TvCanvas lay them out. Other characters become '?'.
 */
public final class GlyphMap {

   public final int charIndex(char ch) {
      if (ch < 128) {
         return ch;
      } else if (ch == 1025) {
         return 168;
      } else if (ch == 1105) {
         return 184;
      } else if (ch >= 1040 && ch <= 1103) {
         return ch - 1040 + 192;
      }
      return '?';
   }

   public final byte[] encode(String text) {
      int length = text.length();
      byte[] bytes = new byte[length];

      for (int i = 0; i < length; ++i) {
         bytes[i] = (byte) this.charIndex(text.charAt(i));
      }

      return bytes;
   }

   public final String decode(byte[] bytes) {
      StringBuffer text = new StringBuffer(bytes.length);

      for (int i = 0; i < bytes.length; ++i) {
         int code = bytes[i] & 0xFF;
         if (code >= 192) {
            text.append((char) (code - 192 + 1040));
         } else if (code == 168) {
            text.append('Ё');
         } else if (code == 184) {
            text.append('ё');
         } else {
            text.append((char) code);
         }
      }

      return text.toString();
   }
}
