/*
 * Replaces a shape with the area the configured IpoStroke covers when drawn along the shape's
 * outline.
 */
package de.torvivo.ipo.nora.shapes.ops;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.nora.IpoShape;
import de.torvivo.ipo.nora.shapes.GeneralShape;
import de.torvivo.ipo.resources.types.IpoStroke;

import java.awt.Shape;

@IpoBean(
		name = "Stroke", 
		version = "$Revision: 1.1 $",
		author = "jdoe",
		releaseDate = "2010-09-10",
		description = "Creates a stroked shape with stroke.",
		customizable = true)
public class Stroke extends AbstractShapeOp implements ShapeOp {
	
	IpoStroke stroke;

	@Override
	public IpoShape operateOnSource(IpoShape src) {
		// The stroke must be set before getResult, because it is dereferenced here.
		Shape result = getStroke().createStrokedShape(src.getShape());
		// Internal logical bounds are not adjusted for the stroke width here.
		GeneralShape gs = GeneralShape.fromIpoShape(src);
		gs.setShape(result);
		return gs;
	}

	public IpoStroke getStroke() {
		return stroke;
	}

	@IpoParam(position = 1)
	public void setStroke(IpoStroke stroke) {
		this.stroke = stroke;
	}

}
