package com.jhlabs.image;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * BorderFilter as it is meant to work: the result is the source grown by the four borders, the
 * borders filled with the paint and the source drawn at (left, top).
 */
public class BorderFilterFix extends BorderFilter {

	public BorderFilterFix(int leftBorder, int topBorder, int rightBorder, int bottomBorder, java.awt.Paint borderPaint) {
		super(leftBorder, topBorder, rightBorder, bottomBorder, borderPaint);
	}

	@Override
	public BufferedImage filter(BufferedImage src, BufferedImage dst) {
		int width = src.getWidth() + getLeftBorder() + getRightBorder();
		int height = src.getHeight() + getTopBorder() + getBottomBorder();
		if (dst == null)
			dst = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = dst.createGraphics();
		if (getBorderPaint() != null) {
			g.setPaint(getBorderPaint());
			g.fillRect(0, 0, width, height);
		}
		g.drawImage(src, getLeftBorder(), getTopBorder(), null);
		g.dispose();
		return dst;
	}
}
