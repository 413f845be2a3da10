/*
 * Rotates one source image by a whole number of degrees about its centre. The output image is
 * sized to the bounding box of the rotated picture, so none of it is cropped. process() copies the
 * source and builds a rotation about the centre. It measures where the rotated frame lands and
 * prepends a translation that moves that box to the origin. It then fills the frame with a texture
 * of the copy through the combined transform.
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
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * Rotates an image.
 * 
 */
@IpoOp(maxSrc = 1, minSrc = 1, srcParams = {})
@IpoBean(name = "Rotate", description = "Will rotate an image.",
		author = "dev@ops.example", version = "0.1", releaseDate = "2008-01-22", customizable = true)
public class RotateOp implements IpoOperator {
	
	// Degrees, where positive values follow Java2D's rotation direction. The annotation default is
	// 90, but the field is 0 until setAngle is called.
	int angle;

	/**
	 * Possible source(input).
	 */
	List<IpoSource> sources = new ArrayList<IpoSource>();

	public RotateOp() {
	}

	/**
	 * Getter for: sources.
	 */
	public List<IpoSource> getSources() {
		return sources;
	}

	/**
	 * Setter for: sources.
	 */
	public void setSources(List<IpoSource> v) {
		this.sources = v;
	}

	/**
	 * Process the IpoBean.
	 */
	public BufferedImage process() {
		BufferedImage srcbi = getSources().get(0).getSourceImage();
		// The rotation works on a copy of the source image and paints from that copy.
		BufferedImage bi = Java2DHelper.copyBufferedImage(srcbi);
		
		AffineTransform xform = new AffineTransform();
		xform.setToIdentity();
		// The centre uses integer division, so an odd width or height rounds the pivot down by
		// half a pixel.
		xform.rotate(Math.PI / 180 * getAngle(), bi.getWidth()/2, bi.getHeight()/2);
		
		Rectangle2D r = new Rectangle2D.Double(0,0,bi.getWidth(),bi.getHeight());
		Shape r2 = xform.createTransformedShape(r);
		// These shifts move the rotated bounds so that they start at (0,0). For example, a 100x50
		// image turned 90 degrees about (50,25) has bounds x 25..75 and y -25..75. That gives a
		// shift of (-25, 25) and a 50x100 canvas.
		double shiftX = -r2.getBounds().getMinX();
		double shiftY = -r2.getBounds().getMinY();
		// preConcatenate applies the translation after the rotation, so the shift acts on
		// already-rotated coordinates.
		xform.preConcatenate(AffineTransform.getTranslateInstance(shiftX, shiftY));
		
		// The canvas takes the integer size of the rotated bounds; the background outside the
		// rotated picture stays transparent.
		BufferedImage bi2 = new BufferedImage((int) r2.getBounds().getWidth(), (int) r2.getBounds().getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = bi2.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		// The texture is anchored on the copy's own rectangle, so one tile lines up with the
		// source pixels in untransformed space.
		g.setPaint(new TexturePaint(bi, new Rectangle2D.Float(0,0,bi.getWidth(),bi.getHeight())));
		g.transform(xform);
		// Filling the source-sized rectangle under the rotation transform paints the image once,
		// rotated and shifted into the canvas.
		g.fillRect(0, 0, bi.getWidth(), bi.getHeight());
		g.dispose();
		
		return bi2;
	}

	/**
	 * Getter for: angle.
	 */
	public int getAngle() {
		return angle;
	}

	/**
	 * Setter for: angle.
	 */
	@IpoParam(name = "angle",
			description = "angle",
			type = "int",
			defaultValue = "90",
			position = 1
			)
	public void setAngle(int v) {
		this.angle = v;
	}

	/**
	 * Sets the current PlanExecutionContext.
	 */
	public void setCtx(PlanExecutionContext ctx) {
	}

}
