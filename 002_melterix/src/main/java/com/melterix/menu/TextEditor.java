/*
 * Operations an editor offers over a character buffer with a cursor: moving, inserting, deleting,
 * reading and replacing text, and releasing the buffer.
 */
package com.melterix.menu;

public interface TextEditor {
	public boolean moveLeft();

	public boolean moveRight();

	public boolean backspace();

	public boolean insert(final char ch, final boolean ovwr);
	
	public char[] getChars();
	
	public String getText();
	
	public int length();
	
	public void setText(final String text);

	public int getCursor();

	public boolean setCursor(int p);
	
	public void dispose();
}
