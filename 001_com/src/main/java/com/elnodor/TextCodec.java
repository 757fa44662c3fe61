package com.elnodor;

import com.melterix.GlyphMap;

/**
 * Text in the single-byte code of the bitmap font (the code of part 002's GlyphMap) and a town
 * name in the URL form that town.php takes.
 */
public final class TextCodec {
	private final GlyphMap glyphs = new GlyphMap();

	public final byte[] toBytes(String text) {
		return this.glyphs.encode(text);
	}

	public final String decode(byte[] bytes) {
		return this.glyphs.decode(bytes);
	}

	// Letters and digits of ASCII stay, every other byte becomes %XX
	public final String encode(String text) {
		byte[] bytes = this.toBytes(text);
		StringBuffer url = new StringBuffer();
		for(int i = 0; i < bytes.length; ++i) {
			int c = bytes[i] & 0xFF;
			if((c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) {
				url.append((char)c);
			} else {
				url.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 15));
			}
		}

		return url.toString();
	}
}
