/*
 * Edits either one time, preceded by a one-character field, or a range of two times, as a
 * composite of numeric fields held in content. fetchChars joins the fields with separator and '-'
 * into the displayed text and works out the cursor position in it. Values come only from the
 * constructor, since setText here and on the composite ignore their input.
 */
package com.melterix.menu;

public final class TimeRangeEditor extends InputField {
	protected byte mode2;

	public char separator = ':';

	private void setRange(String time1, String time2) {
		// A null time2 selects the single-time layout (mode2 1); otherwise the range layout (mode2
		// 2) is used.
		mode2 = time2 == null ? (byte) 1 : (byte) 2;
		// The previous composite is disposed before it is replaced.
		if (content != null) content.dispose();
		content = createFields();
		loadValues(time1, time2);
	}

	private CompositeMenu createFields() {
		MaskedTextEditor[] fields = null;
		switch (mode2) {
		default:
			fields = new MaskedTextEditor[3];
			fields[0] = new NumericField((byte) 2, 1, '-');
			fields[1] = new NumericField((byte) 2, 2, '0', 0L, 23L);
			fields[2] = new NumericField((byte) 2, 2, '0', 0L, 59L);
			break;
		case 2:
			fields = new MaskedTextEditor[4];
			fields[0] = new NumericField((byte) 2, 2, '0', 0L, 23L);
			fields[1] = new NumericField((byte) 2, 2, '0', 0L, 59L);
			fields[2] = new NumericField((byte) 2, 2, '0', 0L, 23L);
			fields[3] = new NumericField((byte) 2, 2, '0', 0L, 59L);
			break;
		}

		return new CompositeMenu(fields) {
			public final void setText(String text) {
			} // ignore
		};
	}

	protected final char[] fetchChars(boolean updateCursorData) {
		MaskedTextEditor[] fields = ((CompositeMenu) content).items;
		String text = null;
		switch (mode2) {
		default:
			// A single time reads as a space, the leading field, hours, separator and minutes; a
			// range reads as hh:mm-hh:mm, with separator in place of ':'.
			text = " " + fields[0].getText() + fields[1].getText() + separator
					+ fields[2].getText();
			break;
		case 2:
			text = fields[0].getText() + separator + fields[1].getText() + "-"
					+ fields[2].getText() + separator + fields[3].getText();
			break;
		}

		char[] chars = text.toCharArray();
		if (updateCursorData) {
			// The cursor position is the composite's cursor plus the index of the current field.
			cursorPos = content.getCursor() + ((CompositeMenu) content).getCurrentIndex();
			cursorX = measureCursorX(chars, cursorPos);
		}

		// totalLength is updated on every call, whether or not the cursor data is.
		totalLength = chars.length;
		return chars;
	}

	public TimeRangeEditor(String time1, String time2) {
		super(-1, 1);
		setRange(time1, time2);
	}

	private void loadValues(final String time1, final String time2) {
		// With no time1 all fields are reset. A single time is split after its first and third
		// characters, so "-0930" gives "-", "09" and "30"; each time of a range is split after two
		// characters, so "0930" gives "09" and "30".
		if (time1 == null) {
			((CompositeMenu) content).resetAll();
		} else if (time2 == null) {
			((CompositeMenu) content).items[0].setText(time1.substring(0, 1));
			((CompositeMenu) content).items[1].setText(time1.substring(1, 3));
			((CompositeMenu) content).items[2].setText(time1.substring(3));
		} else {
			((CompositeMenu) content).items[0].setText(time1.substring(0, 2));
			((CompositeMenu) content).items[1].setText(time1.substring(2));
			((CompositeMenu) content).items[2].setText(time2.substring(0, 2));
			((CompositeMenu) content).items[3].setText(time2.substring(2));
		}
		// The cursor goes back to the start after loading.
		setCursor(0);
	}

	public final String getText() {
		return super.getText();
	}

	public final void setText(String s) {
	}
}
