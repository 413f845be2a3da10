/*
 * Scales a shape by separate x and y factors through Geometry.scaleShape. When the shape has
 * internal logical bounds, they are scaled the same way.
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
		name = "Scale", 
		version = "$Revision: 1.1 $",
		author = "jdoe",
		releaseDate = "2010-01-25", 
		description = "Scales the shape.",
		customizable = true)
public class Scale extends AbstractShapeOp implements ShapeOp {
	
	Log log = LogFactory.getLog(Scale.class); 
	/**
	 * Both factors start at 0 as unset double fields, so a parameter that is never set passes 0 to
	 * scaleShape.
	 */
	double xScale;
	double yScale;

	@Override
	public IpoShape operateOnSource(IpoShape src) {
		Shape result = Geometry.scaleShape(src.getShape(), getXScale(), getYScale());
		//Creating the result
		GeneralShape gs = GeneralShape.fromIpoShape(src);
		gs.setShape(result);
		//Scale internal boundingbox
		if (gs.getInternalLogicalBoundsShape() != null) {
			// The bounds go through the same scaleShape call as the outline, so the two stay
			// consistent; without it the bounds would keep the unscaled size.
			Shape newBounds = Geometry.scaleShape(src.getLogicalBounds(), getXScale(), getYScale());
			gs.setInternalLogicalBoundsShape(newBounds);
		}
		return gs;
	}

	public double getXScale() {
		return xScale;
	}
	@IpoParam(position = 1)
	public void setXScale(double scale) {
		this.xScale = scale;
	}

	public double getYScale() {
		return yScale;
	}
	@IpoParam(position = 2)
	public void setYScale(double scale) {
		this.yScale = scale;
	}
}
