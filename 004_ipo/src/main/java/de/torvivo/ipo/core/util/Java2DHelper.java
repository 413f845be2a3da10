/*
 * Static Java2D utilities that resample an image through an affine transform into a tight ARGB
 * canvas, copy images, fill and stroke shapes in a chosen order and measure stroke thickness. The
 * sizing helpers work together: measureStrokeWidth gives a width that getSurroundingImage adds on
 * each side of the shape bounds, and getShapeTranslatedToFirstQuadrant shifts the shape by that
 * same width plus offsets so the stroke fits inside such an image.
 */
package de.torvivo.ipo.core.util;

import de.torvivo.ipo.core.E_DrawFillOrder;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Java2DHelper {
	static  Log log=LogFactory.getLog(Java2DHelper.class);

	/**
	 * Returns a new ARGB image sized to the transformed bounding box; the caller's transform is
	 * itself changed by the translation added below. Example: a 90-degree rotation of a 100x50
	 * image puts corner x in -50..0 and y in 0..100, so the result is shifted by +50 and is
	 * 50x100.
	 */
	public static BufferedImage doAt(AffineTransform at, BufferedImage img) {



		double pts[] = { 0, 0, img.getWidth(), 0, 0, img.getHeight(), img.getWidth(), img.getHeight() };

		at.transform(pts, 0, pts, 0, 4);

		// The maxima start at -Double.MAX_VALUE because Double.MIN_VALUE is the smallest positive
		// value and would be wrong for all-negative coordinates.
		double minx = Double.MAX_VALUE, miny = Double.MAX_VALUE;
		double maxx = -Double.MAX_VALUE, maxy = -Double.MAX_VALUE;
		for (int i = 0; i < 4; i++) {

			minx = Math.min(minx, pts[i * 2]);
			miny = Math.min(miny, pts[i * 2 + 1]);

			maxx = Math.max(maxx, pts[i * 2]);
			maxy = Math.max(maxy, pts[i * 2 + 1]);
		}

		
		log.debug(	"x" +pts[0]+" y"+pts[1]+" x"+
					pts[2]+" y"+pts[3]+" x"+
					pts[4]+" y"+pts[5]+" x"+
					pts[6]+" y"+pts[7]+" ");
		log.debug(	"minx " +minx+" miny "+miny);
		
		// Applied after at, this moves the box's minimum corner to the origin so that no
		// transformed pixel lands at a negative coordinate and gets clipped.
		at.preConcatenate(AffineTransform.getTranslateInstance(-minx, -miny));

		RenderingHints hints = new RenderingHints(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		hints.add(new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON));

		AffineTransformOp op = new AffineTransformOp(at, hints);


		BufferedImage dst = new BufferedImage((int) (maxx - minx), (int) (maxy - miny), BufferedImage.TYPE_INT_ARGB);

		// Writes zero pixels, which are fully transparent in ARGB, before filtering.
		dst.setRGB(0, 0, (int) (maxx - minx), (int) (maxy - miny), new int[((int) (maxx - minx)) * ((int) (maxy - miny)) * 4], 0, 0);

		return op.filter(img, dst);
	}

	public static BufferedImage copyBufferedImage(BufferedImage src) {
		BufferedImage bi = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_ARGB);
		bi.getGraphics().drawImage(src, 0, 0, null);
		return bi;
	}

	public static Graphics2D getGraphics2D(BufferedImage src) {
		return (Graphics2D) src.getGraphics();
	}

	/**
	 * Draws a shape like a path of ellipse with a filling and a stroke.
	 * 
	 * @param g2d
	 * @param shape
	 * @param fillColor
	 * @param fillImage
	 * @param strokeStyle
	 * @param strokeColor
	 * @param strokeImage
	 */
	public static void applyStyle(Graphics2D g2d, Shape shape, Color fillColor, Paint fillImage, Stroke strokeStyle, Color strokeColor, Paint strokeImage,
			String drawFillOrder) {

		// Fill runs in pass 0 and stroke in pass 1 unless drawFillOrder equals drawFirst's name;
		// null or any other value keeps the fill first.
		int fillAtIndex = 0;
		int drawAtIndex = 1;

		if (drawFillOrder != null && drawFillOrder.equals(E_DrawFillOrder.drawFirst.name())) {
			fillAtIndex = 1;
			drawAtIndex = 0;
		}
		for (int i = 0; i < 2; i++) {
			if (i == fillAtIndex && (fillColor != null || fillImage != null)) {
				if (fillColor != null) {
					g2d.setColor(fillColor);
				}
				// Calling setPaint after setColor makes a fill image override a fill color when
				// both are given.
				if (fillImage != null) {
					g2d.setPaint(fillImage);
				}
				g2d.fill(shape);
			}
			if (i == drawAtIndex && strokeStyle != null) {
				g2d.setStroke(strokeStyle);
				// When neither strokeColor nor strokeImage is given, the outline uses the current
				// paint, which may be the fill's.
				if (strokeColor != null) {
					g2d.setColor(strokeColor);
				}
				if (strokeImage != null) {
					g2d.setPaint(strokeImage);
				}
				g2d.draw(shape);
			}
		}
	}

	public static int measureStrokeWidth(Stroke strokeStyle) {
		int strokeWidth = 0;
		if (strokeStyle != null) {
			// Caps extend along a line and not across it, so the vertical extent of a stroked
			// horizontal line gives the thickness; a null stroke gives 0.
			Shape line = new Line2D.Double(0, 0, 1000, 0);
			Shape strokedShape = strokeStyle.createStrokedShape(line);
			double minY = strokedShape.getBounds2D().getMinY();
			double maxY = strokedShape.getBounds2D().getMaxY();
			strokeWidth = (int) Math.round(maxY - minY);
		}
		return strokeWidth;
	}

	public static BufferedImage getSurroundingImage(Shape shape, int strokeWidth, int xOffset, int yOffset, Integer width, Integer height) {

		int absWidth = -1;
		int absHeight = -1;
		if (width != null) {
			absWidth = width;
		}
		if (height != null) {
			absHeight = height;
		}

		// A null or non-positive width or height falls back to the bounds plus the stroke on both
		// sides plus the offset; for example, bounds 40x20 with stroke 3 and offsets 5 and 0 give
		// 51x26.
		return new BufferedImage(absWidth > 0 ? absWidth : shape.getBounds().width + (2 * strokeWidth) + xOffset, absHeight > 0 ? absHeight
				: shape.getBounds().height + (2 * strokeWidth) + yOffset, BufferedImage.TYPE_INT_ARGB);
	}



	/**
	 * Gets the shape translated to 0,0 plus the strokeWidth and applies the offsets.
	 * 
	 * @param shape
	 * @param strokeWidth
	 * @param xOffset
	 * @param yOffset
	 * @return
	 */
	public static Shape getShapeTranslatedToFirstQuadrant(Shape shape, int strokeWidth, int xOffset, int yOffset) {
		// Moves the top-left corner of the bounds to (strokeWidth + xOffset, strokeWidth +
		// yOffset), which leaves room for the stroke outside the outline.
		return AffineTransform.getTranslateInstance(-shape.getBounds().getMinX() + strokeWidth + xOffset, -shape.getBounds().getMinY() + strokeWidth + yOffset).createTransformedShape(shape);
	}

	/**
	 * 
	 * Gets the shape translated to 0,0 plus the strokeWidth and applies the offsets. Additionally the shape is aligned within the given width and height.
	 * 
	 * @param shape
	 * @param strokeWidth
	 * @param xOffset
	 * @param yOffset
	 * 
	 * @param xAlign
	 *            Values: left, right, center
	 * @param yAlign
	 *            Values: top, middle, bottom
	 * @param width
	 * @param height
	 * @return
	 */
	public static Shape getShapeTranslatedToFirstQuadrant(Shape shape, int strokeWidth, int xOffset, int yOffset, String xAlign, String yAlign, int width, int height) {
		log.info(shape.getBounds());
		double xAdjust = -shape.getBounds().getMinX() + strokeWidth;
		double yAdjust = -shape.getBounds().getMinY() + strokeWidth;

		Shape adjustedtopLeft = AffineTransform.getTranslateInstance(xAdjust, yAdjust).createTransformedShape(shape);
		log.info(adjustedtopLeft.getBounds());
		int transX = 0;
		int transY = 0;

		Rectangle rect = adjustedtopLeft.getBounds();
		int myX = rect.x;
		int myY = rect.y;
		int myWidth = rect.width;
		int myHeight = rect.height;

		// LEFT == topLeft
		//CENTER
		if (xAlign != null) {
			if (xAlign.equals("center")) {

				// Centers the box on width/2, truncated to int; for example, width 100 with a box
				// at x 2 and 30 wide gives 50 - 17 = 33.
				transX = (int) (width / 2f - (myX + myWidth / 2f));
			} else if (xAlign.equals("right")) {
				// Subtracting strokeWidth keeps the right margin equal to the left; with the
				// numbers above, 100 - 32 - 2 = 66 puts the box at 68..98.
				transX = width - (myX + myWidth) - strokeWidth;
			}
		}
		// Offsets are added after alignment, and null or unrecognized align values keep the left
		// or top placement.
		transX += xOffset;

		//MIDDLE
		if (yAlign != null) {
			if (yAlign.equals("middle")) {
				transY = (int) (height / 2f - (myY + myHeight / 2f));
			} else if (yAlign.equals("bottom")) {
				transY = height - (myY + myHeight) - strokeWidth;
			}
		}

		transY += yOffset;

		return AffineTransform.getTranslateInstance(transX, transY).createTransformedShape(adjustedtopLeft);
	}
}
