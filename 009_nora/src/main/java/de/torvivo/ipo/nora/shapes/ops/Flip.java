/*
 * Mirrors the source shape across a line given by two points. When the shape has internal logical
 * bounds, they are mirrored too, so the result's bounds match its outline.
 */
package de.torvivo.ipo.nora.shapes.ops;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.nora.IpoShape;
import de.torvivo.ipo.nora.shapes.GeneralShape;
import de.torvivo.ipo.nora.util.Geometry;
import de.torvivo.ipo.resources.types.geometry.IpoLine;

import java.awt.Shape;
import java.awt.geom.Line2D;

@IpoBean(
		name = "Flip", 
		version = "$Revision: 1.1 $",
		author = "jdoe",
		releaseDate = "2010-01-25", 
		description = "Flips the shape across a line.",
		customizable = true)
public class Flip extends AbstractShapeOp implements ShapeOp {
	
	IpoLine flipAcross;

	@Override
	public IpoShape operateOnSource(IpoShape src) {
		// Converts the IpoLine's point coordinates to a Line2D; flipAcross must be set, because
		// its endpoints are read without a null check.
		Line2D flipAcross = new Line2D.Double(
				getFlipAcross().getP1().getX().doubleValue(),
				getFlipAcross().getP1().getY().doubleValue(),
				getFlipAcross().getP2().getX().doubleValue(),
				getFlipAcross().getP2().getY().doubleValue()
				);
		Shape flipRotBack = Geometry.flipShape(src.getShape(), flipAcross);
		//Creating the result
		GeneralShape gs = GeneralShape.fromIpoShape(src);
		gs.setShape(flipRotBack);
		//Flipping internal boundingbox
		if (gs.getInternalLogicalBoundsShape() != null) {
			// The bounds are flipped across the same line as the shape; without this they would
			// stay at the unflipped position.
			Shape newBounds = Geometry.flipShape(src.getLogicalBounds(), flipAcross);
			gs.setInternalLogicalBoundsShape(newBounds);
		}
		return gs;
	}

	public IpoLine getFlipAcross() {
		return flipAcross;
	}

	@IpoParam(position = 1)
	public void setFlipAcross(IpoLine flipAcross) {
		this.flipAcross = flipAcross;
	}
}
