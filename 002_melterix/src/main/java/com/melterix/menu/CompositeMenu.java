/*
 * Treats an array of masked editors as one continuous text with a single cursor. Cursor positions,
 * text and length are the sum of the parts, in array order. Moving left or right crosses into the
 * neighbouring editor only when the current one can go no further and reports itself editable.
 * Editing operations act on the current editor only.
 */
package com.melterix.menu;

public abstract class CompositeMenu implements TextEditor
{
	protected MaskedTextEditor[] items;
	protected int current = 0;
	
	public CompositeMenu(MaskedTextEditor[] items)
	{
		this.items = items;
	}
	
	public final void resetAll()
	{
		for (int i = 0; i < items.length; i++)
			items[i].reset();
	}
	
	/**
	 * Steps within the current editor first. An editor that is not editable pins the cursor here,
	 * and so does reaching the first editor. Otherwise it lands on the last character of the
	 * previous editor.
	 */
	public final boolean moveLeft()
	{
		if (items[current].moveLeft() && items[current].getCursor() >= 0)
			return true;

		if (!items[current].isEditable())
			return true;

		if (current == 0)
			return true;
	    
		current--;
	    return items[current].setCursor(items[current].getText().length() - 1);
	}

	/**
	 * Mirror of moveLeft: it crosses into the next editor only at the capacity limit, and it
	 * starts that editor at position 0.
	 */
	public final boolean moveRight()
	{
		if (items[current].moveRight() && items[current].getCursor() < items[current].getCapacity())
			return true;

		if (!items[current].isEditable())
			return true;
	    
		if (current == items.length - 1)
			return true;
	    
		current++;
		return items[current].setCursor(0);
	}

	public final boolean backspace()
	{
		// Moves left, then deletes at the new position. At the start nothing moves, and nothing is
		// deleted.
		int position = getCursor();
		if (!moveLeft() || getCursor() == position)
			return false;
	    
		return focusCurrent();
	}

	/**
	 * Deletes at the current editor's cursor; backspace calls it after stepping left.
	 */
	public final boolean focusCurrent()
	{
		return items[current].delete();
	}

	public final boolean insert(char letter, boolean overwrite)
	{
		return items[current].insert(letter, overwrite);
	}

	public final char[] getChars()
	{
		return getText().toCharArray();
	}

	public final String getText()
	{
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < items.length; ++i)
			buffer.append(items[i].getChars());
		
		return new String(buffer);
	}

	public final int length()
	{
		int length = 0;
		for (int i = 0; i < items.length; ++i)
			length += items[i].length();
		
		return length;
	}

	/**
	 * Global cursor is the local cursor plus the lengths of all earlier editors: with lengths 2, 2
	 * and 4, current 2 and a local cursor of 1, it returns 5.
	 */
	public final int getCursor()
	{
		int position = items[current].getCursor();
		for (int i = 0; i < current; ++i)
			position += items[i].length();
		
		return position;
	}
	
	public final int getCurrentIndex()
	{
		return current;
	}

	/**
	 * Walks the editors, subtracting each length: position 5 with lengths 2, 2 and 4 lands on
	 * editor 2 at cursor 1. A position at or past the total length returns false and leaves the
	 * current editor unchanged.
	 */
	public final boolean setCursor(int position)
	{
		if (position < 0)
			return false;
		
		int cursorPosInRemainingItems = position;

		for (int i = 0; i < items.length; ++i)
		{
			final int remainingTextLengthInItem = items[i].length();
			
			if (cursorPosInRemainingItems < remainingTextLengthInItem)
			{
				items[i].setCursor(cursorPosInRemainingItems);
				current = i;
				return true;
			}
			else
				cursorPosInRemainingItems -= remainingTextLengthInItem;
		}
		
		return false;
	}

	public final void dispose()
	{
		for (int i=0; i<items.length; i++)
			items[i] = null;
		items = null;
	}
}
