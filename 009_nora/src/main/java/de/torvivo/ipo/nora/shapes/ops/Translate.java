/*
 * Moves a shape by fixed x and y offsets, and moves its internal logical bounds by the same
 * offsets when they are present.
 */
package de.torvivo.ipo.nora.shapes.ops;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.nora.IpoShape;
import de.torvivo.ipo.nora.shapes.GeneralShape;

import java.awt.Shape;
import java.awt.geom.AffineTransform;

@IpoBean(
		name = "Translate", 
		version = "$Revision: 1.1 $",
		author = "jdoe",
		releaseDate = "2010-01-25", 
		description = "Translate the shape.",
		customizable = true)
public class Translate extends AbstractShapeOp implements ShapeOp {
	private double transX;
	private double transY;

	@Override
	public IpoShape operateOnSource(IpoShape src) {
		//Translating the shape
		AffineTransform trans = AffineTransform.getTranslateInstance(getTransX(), getTransY());
		// With transX 10 and transY -5, a point at (3,4) lands at (13,-1); offsets default to 0,
		// which leaves the shape in place.
		Shape result = trans.createTransformedShape(src.getShape());
		//Creating the result
		GeneralShape gs = GeneralShape.fromIpoShape(src);
		gs.setShape(result);
		//Translating internal boundingbox
		if (gs.getInternalLogicalBoundsShape() != null) {
			// Reusing the same transform offsets the bounds and the outline identically; without
			// it the bounds would stay at the old position.
			Shape newBounds = trans.createTransformedShape(src.getLogicalBounds());
			gs.setInternalLogicalBoundsShape(newBounds);
		}
				
		return gs;
	}

	public double getTransX() {
		return transX;
	}

	@IpoParam(position = 1)
	public void setTransX(double transX) {
		this.transX = transX;
	}

	public double getTransY() {
		return transY;
	}

	@IpoParam(position = 2)
	public void setTransY(double transY) {
		this.transY = transY;
	}

}
