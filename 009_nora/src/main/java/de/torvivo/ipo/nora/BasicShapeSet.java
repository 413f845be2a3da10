/*
 * Holds a fixed array of shapes, given as its first bean parameter, and returns that same array
 * whenever the set is asked for its shapes.
 */
package de.torvivo.ipo.nora;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;

@IpoBean(name = "BasicShapeSet", description = "Simple set of Shapes",releaseDate="@releaseDate@",version="1",author="jdoe")
public class BasicShapeSet implements ShapeSet {

	IpoShape[] shapes;

	@Override
	public IpoShape[] getShapes() {
		return shapes;
	}

	@IpoParam(position = 1)
	public void setShapes(IpoShape[] shapes) {
		this.shapes = shapes;
	}

}
