/*
 * Multi-tap text entry row that keeps its text in a TextEditor and draws it in a black box. Paint
 * updates the cursor pixel position through fetchChars and marks the cursor either as a block over
 * the character or as a thin bar. handleKey edits the text, or, once the right key is pressed past
 * the end, sets inPopup. The next paint then builds a ListPanel and installs it as
 * TvCanvas.mainMenu. While inPopup is set, keys drive that list until it is closed or its
 * selection is copied into the text.
 */
package com.melterix.menu;

import com.melterix.CharSelector;
import com.melterix.TvCanvas;
import javax.microedition.lcdui.Graphics;

public class InputField extends MultiTapInput
{
    protected TextEditor content;
	public char maskChar = 0;
	public int leftOffset = 0;
	protected int boxHeight = 0;
	/**
	 * Letters of the last pressed digit key that pass isInAlphabet; they are handed to
	 * CharSelector when the cursor block is drawn.
	 */
	private char[] filteredChars;
	
	/**
	 * Starts at 100, so the first digit key with any other index builds the filtered letter list.
	 */
	protected int lastKeyIndex = 100;
	protected int cursorPos;
	protected int cursorX;
	protected int totalLength;
	
	private boolean inPopup = false;
	private ListPanel popup = null;
	
	public InputField(int length, int mode)
	{
		super(mode);
		focusForeColor = 0x000000;
		foreColor = 0x000000;
		createBuffer(length);
		setItemHeightMode(1);
		setText(null);
	}
	
	protected final void createBuffer(int length)
	{
		// Only a positive length creates an editor here.
		if (length > 0)
			content = new BasicTextEditor(length);
	}

	public String getText()
	{
		return content.getText();
	}

	public void setText(String t)
	{
		content.setText(t);
	}

	protected final TextEditor getHandler()
	{
		return content;
	}
	
	public final void paint(Graphics g)
	{
		boxHeight = getItemHeight();
		int w = width - 11;
		int h = boxHeight;
		int x = 5;
		int y = top;
		// Vertical text offset that centres one line inside the box.
		int my = y + (h/2) - (lineHeight/2);

		g.setClip(x-1, y, w+2, h);
		
		g.setColor(0x000000);
		g.drawRect(x, y, w, h-1);

		applyForeColor(g);
		// Only a focused field refreshes cursorPos and cursorX, so an unfocused field keeps its
		// last values.
		char[] renderedText = fetchChars(isFocused());
		int left = (x+1) + cursorX;
		int cursor = cursorPos;
				
		if(isFocused())
		{
			paintBevel(g, x, y, w, h-1);
			// An uncommitted multi-tap letter gets a block over it; after commit a one-pixel bar
			// is drawn before the cursor character.
			paintChar(g, renderedText, cursor, left, y, committed ? ACTIVATED_CHAR : ACTIVE_CHAR);
		}
		
		if (renderedText.length != 0)
		{
			drawTextAt(g, new String(renderedText), x+3, my);
		}

		if (inPopup)
		{
			if (popup == null)
				popup = new ListPanel(top);
			// A popup that reports not ready is discarded and the main menu override is cleared,
			// which also ends popup mode.
			inPopup = popup.isReady();
			if (inPopup)
				TvCanvas.mainMenu = popup;
			else
			{
				popup = null;
				TvCanvas.mainMenu = null;
			}
		}
	}
	
	private static final byte ACTIVE_CHAR = 1;
	private static final byte ACTIVATED_CHAR = 2;
	protected final void paintChar(Graphics g, char[] renderedText, int cursor, int left, int y, byte CHAR_TYPE)
	{
		g.setColor(0x8888ff);
		if(CHAR_TYPE == ACTIVE_CHAR)
		{
			final char focusedChar = renderedText[cursor];
			final int charImgWidth = TvCanvas.glyphWidth(focusedChar);
			g.fillRect(left, y+2, charImgWidth, boxHeight-4);
			// In modes other than 1, the character selector is rebuilt around the highlighted
			// letter with the current key's filtered letters.
			if(mode != 1)
			{
				CharSelector.reset();
				CharSelector.create(focusedChar, filteredChars, charImgWidth);
			}
		}
		else
		{
			g.fillRect(left-1, y+2, 1, boxHeight-4);
		}
	}

	protected char[] fetchChars(boolean drawCursor)
	{
		totalLength = content.length();
		char[] mainText;
	    // A masked field shows one mask character per stored character, so its length still
	    // matches the cursor positions.
	    if (maskChar != 0)
	    {
	        final char mask = maskChar;
	        final int current = totalLength;
	    	mainText = new char[current];
	        for (int i = 0; i < current; i++)
	        	mainText[i] = mask;
	    }
	    else
	    	mainText = content.getChars();
	
	    if (drawCursor)
	    {
	        cursorPos = content.getCursor();
	        cursorX = measureCursorX(mainText, cursorPos);
	    }

	    return mainText;
	}
	
	public final int measureCursorX(final char[] text, final int cursorPos)
	{
	    // Starts 2 pixels in, shifted by leftOffset: with a 6-pixel mask glyph, cursor 3 and no
	    // offset, it returns 2 + 18 = 20.
	    int xPos = 2 - leftOffset;

	    if (maskChar == 0)
	        xPos += measureChars(text, cursorPos);
	    else
	    	xPos += TvCanvas.glyphWidth(maskChar) * cursorPos;

	    return xPos;
	}
	
	protected static int measureChars(char[] chars, int end)
	{
		int x = 0;
		
		for (int i = 0; i < end; ++i)
			x += TvCanvas.glyphWidth(TvCanvas.glyphIndex(chars[i]));

		return x;
	}
	
	public final synchronized boolean handleKey(int code)
	{
		boolean result = false;

		// While the popup is open: leftKey closes it unchanged, rightKey or selectKey copies the
		// selection into the text, and deleteKey removes an entry.
		if (inPopup)
		{
    		if (code == TvCanvas.leftKey)
    		{
    			inPopup = false;
    			popup = null;
    			TvCanvas.mainMenu = null;
    			result = true;
    		}
    		// The popup is built by the next paint; until then other keys are let go.
    		else if (popup == null)
    			result = false;
    		else if (code == TvCanvas.upKey)
    			result = popup.moveUp();
    		else if (code == TvCanvas.downKey)
    			result = popup.moveDown();
    		else if (code == TvCanvas.rightKey || code == TvCanvas.selectKey)
    		{
    			setText(popup.getSelected());
    			TvCanvas.mainMenu = null;
    			inPopup = false;
    			result = true;
    		}
    		else if (code == TvCanvas.deleteKey)
    			result = popup.removeSelected();
		}
		else
		{
			cancelTimer();

			// A pending uncommitted letter is accepted by stepping past it when onKeyChanged
			// reports true.
			if(!committed && onKeyChanged(code))
				content.moveRight();

			// Captured before insertion and passed as the overwrite flag, so a letter after a
			// commit is handled differently from a repeated tap.
			final boolean lastCommitted = committed;
			
			// input navigation
			if (code == TvCanvas.leftKey)
				result = content.moveLeft();
			else if (code == TvCanvas.rightKey)
				if (!(result = content.moveRight()))
				{
					result = true;
					inPopup = true;
				}

			if (enabled)
			{
				// input modification
				if (code == TvCanvas.deleteKey)
					result = content.backspace();
				// Key code 35 and the digit keys insert letters; the filtered list is rebuilt only
				// when the key differs from the previous one and mode is not 1.
				if (code == 35 || code >= '0' && code <= '9')
				{
					final int keyIndex = indexOfDigitKey(code);
					final char letter = pickChar(code, keyIndex);
					if (mode != 1 && lastKeyIndex != keyIndex)
					{
						final char[] chars = keyTables[keyIndex];
						char[] filteredChars2 = new char[chars.length];
						
						int count = 0;
						char ch;
						for (int i = 0 ; i < chars.length; i++)
						{
							ch = chars[i];
							if(isInAlphabet(ch))
							{
								filteredChars2[count] = ch;
								++count;
							}
						}
						
						filteredChars = new char[count];
						System.arraycopy(filteredChars2, 0, filteredChars, 0, count);
					}
					lastKeyIndex = keyIndex;
					// A key with no letter returns at once, skipping the repaint, the timeout and
					// the lastKey update.
					if (letter == 0)
						return false;
					result = content.insert(letter, lastCommitted);
					if (committed)
						content.moveRight();
				}
			}

			if (result)
				guide.requestRepaint();

			scheduleTimeout();
			lastKey = code;
		}
		
		return result;
	}
}
