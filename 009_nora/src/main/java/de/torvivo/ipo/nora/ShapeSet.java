/*
 * A common contract for anything that supplies an array of shapes to draw or to transform.
 */
package de.torvivo.ipo.nora;

public interface ShapeSet {

	IpoShape[] getShapes();
	
}
