/*
 * Extends the basic editor with a fill character for unused slots and a mode byte. Mode 2 keeps
 * the text at full capacity, so typing overwrites and deleting blanks a slot with the fill
 * character instead of shifting. The constructor refuses mode 1.
 */
package com.melterix.menu;

public class MaskedTextEditor extends BasicTextEditor {
	protected final byte mode; // editor mode
	public char fillChar = ' ';
	
	private static final byte EDITOR_READONLY = 1;
	private static final byte EDITOR_FIXED_SIZE = 2;

	public MaskedTextEditor(byte mode, int size, char fillChar) {
		super(size);
		if (mode == EDITOR_READONLY) throw new RuntimeException();
		this.mode = mode;
		this.fillChar = fillChar;
		reset();
	}

	public final void reset() {
		if (mode == EDITOR_READONLY) return;
		for (int i=0; i < chars.length; i++) {
			chars[i] = fillChar;
		}
		// Mode 2 counts every slot as text; the other modes start empty.
		length = mode == EDITOR_FIXED_SIZE ? chars.length : 0;
		cursor = 0;
	}

	public final boolean moveLeft() {
		if (mode == EDITOR_READONLY) return false;
		return super.moveLeft();
	}

	public final boolean moveRight() {
		if (mode == EDITOR_READONLY) return false;
		return super.moveRight();
	}

	public final boolean backspace() {
		if (mode == EDITOR_READONLY) return false;
		return super.backspace();
	}

	public final boolean delete() {
		if (mode == EDITOR_READONLY) return false;
		if (cursor < 0 || cursor >= length) return false;
		// Mode 2 replaces the character with fillChar and keeps length, so the characters after it
		// stay in place.
		if (mode == EDITOR_FIXED_SIZE) chars[cursor] = fillChar;
		else return super.delete();
		return true;
	}

	public boolean insert(char ch, boolean replaceMode) {
		// Mode 2 always overwrites the character at the cursor.
		if (mode == EDITOR_FIXED_SIZE) return super.insert(ch, false);
		else return super.insert(ch, replaceMode);
	}

	public boolean isEditable() {
		return true;
	}

	public final int getCursor() {
		if (mode == EDITOR_READONLY) return 3;
		return super.getCursor();
	}

	public final boolean setCursor(int c) {
		if (mode == EDITOR_READONLY) return c == 3;
		return super.setCursor(c);
	}

	public final void setText(String text) {
		if (mode == EDITOR_READONLY) {
			chars = text.toCharArray();
			length = chars.length;
		} else {
			super.setText(text);
			// Unlike the base class, the cursor returns to 0.
			cursor = 0;
			if (mode == EDITOR_FIXED_SIZE) {
				// Slots past the text get fillChar, so with capacity 2 and fillChar '0',
				// setText("5") gives "50".
				for (int i = text.length(); i < chars.length; i++) {
					chars[i] = fillChar;
				}
				length = chars.length;
			}
		}
	}
}
