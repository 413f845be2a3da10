/*
 * Rotates a shape by an angle in degrees about a center point, which defaults to the center of the
 * shape's bounds. The internal logical bounds are rotated with the same transform.
 */
package de.torvivo.ipo.nora.shapes.ops;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.nora.IpoShape;
import de.torvivo.ipo.nora.shapes.GeneralShape;
import de.torvivo.ipo.resources.types.geometry.IpoPoint;

import java.awt.Shape;
import java.awt.geom.AffineTransform;

@IpoBean(
		name = "Rotate", 
		version = "$Revision: 1.1 $",
		author = "jdoe",
		releaseDate = "2010-01-25", 
		description = "Rotate the shape across a point.",
		customizable = true)
public class Rotate extends AbstractShapeOp implements ShapeOp {
	/**
	 * Angle in degrees; 0 leaves the shape unrotated.
	 */
	private double degrees;
	private IpoPoint center;

	@Override
	public IpoShape operateOnSource(IpoShape src) {
		//Determine rotation center
		IpoPoint c = getCenter();
		// Without a center, the midpoint of src.getBounds() is used, so a shape with bounds from
		// (0,0) to (10,20) turns about (5,10).
		if(c == null) {
			c = new IpoPoint();
			c.setX(src.getBounds().getCenterX());
			c.setY(src.getBounds().getCenterY());
		}
		//Rotating the shape
		AffineTransform rot = AffineTransform.getRotateInstance(getDegrees()*Math.PI/180.0, c.getX().doubleValue(), c.getY().doubleValue());
		// The transform above converts degrees to radians (90 becomes PI/2) and turns about c,
		// with positive angles turning from +x toward +y.
		Shape result = rot.createTransformedShape(src.getShape());
		//Creating the result
		GeneralShape gs = GeneralShape.fromIpoShape(src);
		gs.setShape(result);
		//Rotating internal boundingbox
		if (gs.getInternalLogicalBoundsShape() != null) {
			// The bounds reuse rot so they turn about the same center as the outline.
			Shape newBounds = rot.createTransformedShape(src.getLogicalBounds());
			gs.setInternalLogicalBoundsShape(newBounds);
		}
		return gs;
	}

	public double getDegrees() {
		return degrees;
	}

	@IpoParam(position = 1)
	public void setDegrees(double degrees) {
		this.degrees = degrees;
	}

	public IpoPoint getCenter() {
		return center;
	}

	@IpoParam(position = 2)
	public void setCenter(IpoPoint center) {
		this.center = center;
	}

}
