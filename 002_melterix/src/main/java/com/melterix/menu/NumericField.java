/*
 * Masked editor for numbers that enforces a minimum and maximum value. isEditable reports false
 * while the digits fall outside that range or cannot be parsed. A composite editor checks this
 * before it lets the cursor leave the field.
 */
package com.melterix.menu;

public final class NumericField extends MaskedTextEditor
{
	public long minValue = Long.MIN_VALUE;
	public long maxValue = Long.MAX_VALUE;
	private boolean skipValidation = false;
	
	public NumericField(byte format, int capacity, char filler)
	{
		super(format, capacity, filler);
	}
	
	public NumericField(byte format, int capacity, char filler, long min, long max)
	{
		super(format, capacity, filler);
		minValue = min;
		maxValue = max;
	}

	/**
	 * Keeps only digit characters, so separators from the mask are dropped before parsing.
	 */
	private long parseValue()
	{
		char[] chars = getChars();
		StringBuffer buffer = new StringBuffer(chars.length);

        for (int i = 0; i < chars.length; ++i)
        {
            char ch = chars[i];

            if (Character.isDigit(ch))
        		buffer.append(ch);
        }
        
        return Long.parseLong(buffer.toString());
	}

	public final boolean isEditable()
	{
        final char signChar = getChars()[0];

		// A leading sign character skips the range check.
		if (signChar == '+' || signChar == '-' || skipValidation)
			return true;

		// param-check
		try
		{
			// get current value
			long value = parseValue();
    
			// value out of range?
			if (value < minValue)
				return false;
			else if (value > maxValue)
				return false;
		}
		catch (Exception e)
		{
			// Reached when no digits are present or more digits than a long can hold; both count
			// as not editable.
			return false;
		}
	    
	    return true;
	}

	/**
	 * Once the field is full, overwrite is forced off, so input does not clear the existing value.
	 */
	public final boolean insert(char ch, boolean clear)
	{
		return super.insert(ch, length() != getCapacity() ? clear : false);
	}
}
