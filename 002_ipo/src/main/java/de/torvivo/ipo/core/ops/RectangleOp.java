/*
 * Draws a rectangle, optionally with rounded corners and rotated, onto a new image sized to hold
 * it. Stroke, colours, fills, position, alignment and paint order come from the inherited
 * AbstractStyledShapeOp getters. process() builds the shape at the origin and rotates it about
 * (0,0). It then asks Java2DHelper for an image around the shape and moves the shape into that
 * image. Finally it paints the background over the whole image before styling the shape itself.
 */
package de.torvivo.ipo.core.ops;

import de.torvivo.ipo.core.IpoOperator;
import de.torvivo.ipo.core.IpoSource;
import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoOp;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.core.util.Java2DHelper;
import de.torvivo.ipo.processing.PlanExecutionContext;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.List;

//@formatter:off
@IpoOp(
		maxSrc = 0, 
		minSrc = 0, 
		srcParams = {})
@IpoBean(
		name = "Rectangle", 
		description = "Produces a rectangle polygon.",
		author = "dev@ops.example", 
		version = "$Revision: 1.9 $", 
		releaseDate = "2008-01-22", 
		customizable = true)
//@formatter:on
public class RectangleOp extends AbstractStyledShapeOp implements IpoOperator {

	// Rectangle size and corner arc sizes in pixels. With both arcs at 0 the rectangle has square
	// corners. The annotated defaults are 100x100 with zero arcs.
	int rectWidth;
	int rectHeight;
	int cornerWidth;
	int cornerHeight;
	// Rotation in degrees. For example, 90 becomes 90 * PI / 180 = PI/2 radians.
	int angle;

	public RectangleOp() {
		super();
	}

	public void setSources(List<IpoSource> v) {
		// no source operator
	}

	public BufferedImage process() {

		// The stroke width is measured once and passed to both the sizing helper and the
		// translation helper.
		int strokeWidth = Java2DHelper.measureStrokeWidth(getStroke());

		RoundRectangle2D rect = new RoundRectangle2D.Double(0, 0, getRectWidth(), getRectHeight(), getCornerWidth(), getCornerHeight());

		// Apply transformations.
		Shape rectShape = rect;
		// A rotation of 0 keeps the untransformed shape. Any other angle rotates about (0,0), the
		// rectangle's top-left corner, so the result can extend into negative coordinates.
		if (angle != 0) {
			rectShape = AffineTransform.getRotateInstance(angle * Math.PI / 180).createTransformedShape(rect);
		}

		// The image is sized from the transformed shape, the stroke width and the inherited x, y,
		// width and height values.
		BufferedImage bi = Java2DHelper.getSurroundingImage(rectShape, strokeWidth, getX(), getY(), getWidth(), getHeight());
		Graphics2D g2d = (Graphics2D) bi.getGraphics();
		// Antialiasing is enabled before anything is drawn, so both the background and the shape
		// are smoothed.
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// This must run after the image exists, because it takes the image's actual width and
		// height.
		rectShape = Java2DHelper.getShapeTranslatedToFirstQuadrant(rectShape, strokeWidth, getX(), getY(), getXalign(), getYalign(),
				bi.getWidth(), bi.getHeight());

		// Draw Background
		Java2DHelper.applyStyle(g2d, new Rectangle2D.Double(0, 0, bi.getWidth(), bi.getHeight()), getBgcolor(), getBgfill(), null, null,
				null, getOrder());

		// Draw rectangle.
		Java2DHelper.applyStyle(g2d, rectShape, getColor(), getFill(), getStroke(), getStrokecolor(), getStrokefill(), getOrder());

		// Disposing releases the graphics context; the image keeps what was drawn.
		g2d.dispose();

		return bi;
	}

	public int getAngle() {
		return angle;
	}

	@IpoParam(name = "angle", description = "angle", type = "int", defaultValue = "0", position = 1)
	public void setAngle(int v) {
		this.angle = v;
	}

	public int getCornerHeight() {
		return cornerHeight;
	}

	@IpoParam(name = "cornerHeight", description = "cornerHeight", type = "int", defaultValue = "0", position = 1)
	public void setCornerHeight(int v) {
		this.cornerHeight = v;
	}

	public int getCornerWidth() {
		return cornerWidth;
	}

	@IpoParam(name = "cornerWidth", description = "cornerWidth", type = "int", defaultValue = "0", position = 1)
	public void setCornerWidth(int v) {
		this.cornerWidth = v;
	}

	public int getRectHeight() {
		return rectHeight;
	}

	@IpoParam(name = "rectHeight", description = "rectangles height", type = "int", defaultValue = "100", position = 1)
	public void setRectHeight(int v) {
		this.rectHeight = v;
	}

	public int getRectWidth() {
		return rectWidth;
	}

	@IpoParam(name = "rectWidth", description = "rectangles width", type = "int", defaultValue = "100", position = 1)
	public void setRectWidth(int v) {
		this.rectWidth = v;
	}

	public void setCtx(PlanExecutionContext ctx) {
		// not used
	}
}
