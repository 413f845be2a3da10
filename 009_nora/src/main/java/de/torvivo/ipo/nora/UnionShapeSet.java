/*
 * A shape set that joins the shapes of several shape sets, set by set and in each set's own order.
 * The merged array is cached until a new array of sets is given.
 */
package de.torvivo.ipo.nora;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;

import java.util.ArrayList;
import java.util.List;

@IpoBean(name = "UnionShapeSet", description = "Shape set build from shapes of given shapesets.",releaseDate="@releaseDate@",version="1",author="jdoe")
public class UnionShapeSet implements ShapeSet {
	boolean dirty = true;
	
	IpoShape[] cached;
	ShapeSet[] shapeSets;
	
	

	
	@Override
	public IpoShape[] getShapes() {
		// Once cached, changes inside the member sets are not seen. Only setShapeSets clears the
		// cache by setting dirty. A shape present in two sets appears twice in the result.
		if(!dirty && cached != null) {
			return cached;
		}
		List<IpoShape> all = new ArrayList<>();
		for(ShapeSet s:getShapeSets()) {
			for(IpoShape shape:s.getShapes()) {
				all.add(shape);
			}
		}
		dirty = false;
		cached = all.toArray(new IpoShape[0]);
		return cached;
	}

	public ShapeSet[] getShapeSets() {
		return shapeSets;
	}

	@IpoParam(position = 1)
	public void setShapeSets(ShapeSet[] shapeSets) {
		dirty = true;
		this.shapeSets = shapeSets;
	}
	
	
	

}
