package de.torvivo.ipo.nora.shapes.ops;

import de.torvivo.ipo.nora.IpoShape;

/**
 * Callers set the source first, then read the result derived from it.
 */
public interface ShapeOp {
	
	public void setSrc(IpoShape shp);

	public IpoShape getResult();

}
