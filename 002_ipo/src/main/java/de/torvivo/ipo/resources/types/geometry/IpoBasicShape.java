package de.torvivo.ipo.resources.types.geometry;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * Describes a geometric object by its Java 2D shape and three bounding rectangles: plain, logical
 * and margined.
 */
public interface IpoBasicShape {

	public Shape getShape();
	
	public Rectangle2D getBounds();
	
	public Rectangle2D getLogicalBounds();
	
	public Rectangle2D getMarginedBounds();
	
}
