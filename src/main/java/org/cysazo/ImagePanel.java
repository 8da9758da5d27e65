/*
 * Holds one image and paints it at the panel's top-left corner after the normal background, so
 * child components draw over it. SetImage swaps the image and schedules a repaint.
 */
package org.cysazo;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/** A panel that paints an image as its background (at the top-left, unscaled) under its children. */
public class ImagePanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	private Image image;

	public ImagePanel(Image image)
	{
		this.image = image;
	}

	public void SetImage(Image image)
	{
		this.image = image;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		if (image != null)
			g.drawImage(image, 0, 0, this);
	}
}
