/*
 * Checks every edit by building the text the document would hold afterwards and passing the change
 * on only if that whole text matches PARTIAL_NUMBER. Insertions and removals go through the same
 * replace, so no edit path skips the check.
 */
package org.utils;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/** A text field that accepts only (partial) decimal numbers such as "", "-", "12.", "-3.5". */
public class JNumberTextField extends JTextField
{
	private static final long serialVersionUID = 1L;

	/**
	 * Empty text, "-" and "." all match, so callers reading the value must handle text that does
	 * not parse as a float.
	 */
	private static final String PARTIAL_NUMBER = "-?\\d*\\.?\\d*";

	public JNumberTextField(float initial)
	{
		super(Float.toString(initial));
		((AbstractDocument)getDocument()).setDocumentFilter(new DocumentFilter() {
			@Override
			public void insertString(FilterBypass fb, int offset, String s, AttributeSet a) throws BadLocationException
			{
				// An insertion is a replacement of zero characters.
				replace(fb, offset, 0, s, a);
			}

			@Override
			public void replace(FilterBypass fb, int offset, int length, String s, AttributeSet a) throws BadLocationException
			{
				// Example: inserting "." at offset 2 of "12" gives "12." and is accepted, while
				// inserting it into "1.2" gives "1.2." and is dropped, leaving the document
				// unchanged.
				StringBuilder t = new StringBuilder(fb.getDocument().getText(0, fb.getDocument().getLength()));
				t.replace(offset, offset + length, s == null ? "" : s);
				if (t.toString().matches(PARTIAL_NUMBER))
					super.replace(fb, offset, length, s, a);
			}

			@Override
			public void remove(FilterBypass fb, int offset, int length) throws BadLocationException
			{
				replace(fb, offset, length, "", null);
			}
		});
	}
}
