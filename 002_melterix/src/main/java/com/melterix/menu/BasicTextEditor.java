/*
 * Keeps editable text in a fixed-capacity char array, with a length and a cursor. The edit methods
 * move the cursor and shift characters in place, and getText copies out the first length
 * characters.
 */
package com.melterix.menu;

public class BasicTextEditor implements TextEditor {
	protected int cursor = 0; // cursor pos
	protected char[] chars; // text buffer
	protected int length = 0; // length

	public BasicTextEditor(int size) {
		// A negative size leaves chars null.
		if (size >= 0) {
			chars = new char[size];
		}
	}

	public final int getCapacity() {
		return chars.length;
	}

	public boolean moveLeft() {
		if (cursor > 0) {
			cursor--;
		} else return false;
		return true;
	}

	public boolean moveRight() {
		if (cursor < length && cursor < chars.length) {
			cursor++;
		} else return false;
		return true;
	}

	public boolean backspace() {
		// Backspace is a step left followed by a delete at the new position, so it fails at
		// position 0.
		if (!moveLeft()) return false;
		return delete();
	}

	public boolean delete() {
		if (cursor < 0) return false;
		if (cursor >= length) return false;
		length--;
		// Shifts the tail left by one: "abc" with the cursor at 1 becomes "ac", and the freed slot
		// is zeroed.
		if (cursor != length) System.arraycopy(chars, cursor + 1, chars, cursor, length - cursor);
		chars[length] = 0;
		return true;
	}

	public boolean insert(final char ch, final boolean ovwr) {
		// With ovwr true and the cursor inside the text, the tail shifts right and the character
		// goes in between; otherwise the character at the cursor is replaced, and length grows
		// only when appending. A full buffer is refused only when ovwr is true; with it false the
		// cursor is pulled back to the last slot and that character is overwritten. The cursor is
		// not advanced.
		if (length >= chars.length && ovwr) return false;
		if (cursor >= length) cursor = length;
		while (cursor >= chars.length) moveLeft();
		while (cursor < 0) moveRight();
		if (ovwr && (cursor != length)) {
			if (cursor != length)
				System.arraycopy(chars, cursor, chars, cursor + 1, length - cursor);
			chars[cursor] = ch;
			length++;
		} else {
			chars[cursor] = ch;
			if (cursor == length) length++;
		}
		return true;
	}

	/**
	 * Switches the case of the letter at the cursor, or of the one before it when the cursor is
	 * past the end; false when there is none or it has no case.
	 */
	public final boolean cycleCase() {
		final String lower = "абвгдеёжзийклмнопрстуфхцчшщъыьэюяabcdefghijklmnopqrstuvwxyz";
		final String upper = "АБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯABCDEFGHIJKLMNOPQRSTUVWXYZ";
		int i = cursor < length ? cursor : cursor - 1;
		if (i < 0) return false;
		// Index k in one alphabet string maps to the same letter in the other, so both strings
		// must keep the same length and order.
		int k = lower.indexOf(chars[i]);
		if (k > -1) chars[i] = upper.charAt(k);
		else if ((k = upper.indexOf(chars[i])) > -1) chars[i] = lower.charAt(k);
		return k > -1;
	}

	public final int length() {
		return length;
	}

	public final String getText() {
		return new String(chars, 0, length);
	}

	public final char[] getChars() {
		return chars;
	}

	public void setText(String s) {
		int len = s != null ? s.length() : 0;

		for (int i = 0; i < chars.length; i++) {
			// Slots past the text are zeroed, and text longer than the capacity is cut: "hello" in
			// 4 slots keeps "hell".
			chars[i] = i < len ? s.charAt(i) : (char) 0;
		}

		length = len > chars.length ? chars.length : len;
		cursor = length;
	}

	public int getCursor() {
		return cursor;
	}

	public boolean setCursor(int c) {
		// The cursor may go past length, up to the capacity.
		if (c < 0 || c > chars.length) return false;
		cursor = c;
		return true;
	}

	public final void dispose() {
		chars = null;
	}
}
