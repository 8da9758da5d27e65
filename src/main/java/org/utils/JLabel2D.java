/*
 * Replaces JLabel's text painting with a glyph-vector outline. The text is turned into a Shape at
 * a computed position, stroked in the outline colour and then filled in the foreground colour. The
 * two setters only store their value and repaint, and empty text falls back to JLabel's own
 * painting.
 */
package org.utils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.GlyphVector;

import javax.swing.JLabel;

/** A JLabel whose text is drawn with an outline (outline colour and stroke) and then filled with
 * the foreground colour. Icons are not drawn. */
public class JLabel2D extends JLabel
{
	private static final long serialVersionUID = 1L;

	private Color outlineColor = Color.WHITE;
	private Stroke stroke = new BasicStroke(1.0f);

	public JLabel2D() { super(); }

	public void setOutlineColor(Color c) { outlineColor = c; repaint(); }

	public void setStroke(Stroke s) { stroke = s; repaint(); }

	@Override
	protected void paintComponent(Graphics g)
	{
		String text = getText();
		if (text == null || text.isEmpty()) {
			super.paintComponent(g);
			return;
		}
		// Works on a copy, so the stroke, hint and colour changes never reach the caller's
		// Graphics; the finally releases the copy even if painting throws.
		Graphics2D g2 = (Graphics2D)g.create();
		try {
			// super.paintComponent is not called on this path, so an opaque label would otherwise
			// leave its background unpainted.
			if (isOpaque()) {
				g2.setColor(getBackground());
				g2.fillRect(0, 0, getWidth(), getHeight());
			}
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setFont(getFont());
			GlyphVector gv = getFont().createGlyphVector(g2.getFontRenderContext(), text);
			Insets in = getInsets();
			int textWidth = g2.getFontMetrics().stringWidth(text);
			int x = in.left;
			int align = getHorizontalAlignment();
			// Centring uses the full width and ignores the insets; any value not handled here,
			// such as LEFT or LEADING, keeps the left inset.
			if (align == CENTER)
				x = (getWidth() - textWidth) / 2;
			else if (align == RIGHT || align == TRAILING)
				x = getWidth() - in.right - textWidth;
			// Centres the line box vertically and then moves down to the baseline: height 30, font
			// height 16 and ascent 12 give y = 7 + 12 = 19.
			int y = (getHeight() - g2.getFontMetrics().getHeight()) / 2 + g2.getFontMetrics().getAscent();
			Shape outline = gv.getOutline(x, y);
			g2.setColor(outlineColor);
			g2.setStroke(stroke);
			// Drawing before filling lets the fill cover the inner half of the stroke, so only its
			// outer half shows around the letters.
			g2.draw(outline);
			g2.setColor(getForeground());
			g2.fill(outline);
		} finally {
			g2.dispose();
		}
	}
}
