/*
 * Extends the basic shape with a drawing layer (z), a visibility flag and a style.
 */
package de.torvivo.ipo.nora;

import de.torvivo.ipo.resources.types.geometry.IpoBasicShape;

public interface IpoShape extends IpoBasicShape {

	int getZ();
	boolean isVisible();
	ShapeStyle getStyle();
	
}
