/*
 * Shears a shape by x and y factors through Geometry.shearShape. When the shape has internal
 * logical bounds, they are sheared with the same factors.
 */
package de.torvivo.ipo.nora.shapes.ops;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.nora.IpoShape;
import de.torvivo.ipo.nora.shapes.GeneralShape;
import de.torvivo.ipo.nora.util.Geometry;

import java.awt.Shape;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@IpoBean(
		name = "Shear", 
		version = "$Revision: 1.1 $",
		author = "jdoe",
		releaseDate = "2010-01-25", 
		description = "Sheares the shape.",
		customizable = true)
public class Shear extends AbstractShapeOp implements ShapeOp {
	
	Log log = LogFactory.getLog(Shear.class); 
	/**
	 * Unset factors stay 0 as double fields and are passed to shearShape unchanged.
	 */
	double xShear;
	double yShear;

	@Override
	public IpoShape operateOnSource(IpoShape src) {
		Shape s = Geometry.shearShape(src.getShape(), getXShear(), getYShear());
		//Creating the result
		GeneralShape gs = GeneralShape.fromIpoShape(src);
		gs.setShape(s);
		//Shearing of internal boundingbox
		if (gs.getInternalLogicalBoundsShape() != null) {
			// Applying the identical shear to the bounds keeps them aligned with the sheared
			// outline; omitting it would leave the bounds in their original form.
			Shape newBounds = Geometry.shearShape(src.getLogicalBounds(), getXShear(), getYShear());
			gs.setInternalLogicalBoundsShape(newBounds);
		}
		return gs;
	}

	public double getXShear() {
		return xShear;
	}

	@IpoParam(position = 1)
	public void setXShear(double shear) {
		this.xShear = shear;
	}

	public double getYShear() {
		return yShear;
	}

	@IpoParam(position = 2)
	public void setYShear(double shear) {
		this.yShear = shear;
	}
}
