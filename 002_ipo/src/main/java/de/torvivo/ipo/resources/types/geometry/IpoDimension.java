/*
 * Bean holding an integer width and height, both 0 until set, with no check against negative
 * values.
 */
package de.torvivo.ipo.resources.types.geometry;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;

@IpoBean(name = "IpoDimension", version = "0.1", description = "2D Dimension", releaseDate = "2012/04/27", author = "mmuster")
public class IpoDimension {
	
	int width;
	
	int height;
	
	public int getWidth() {
		return width;
	}
	
	/**
	 * Stores the value as given, so zero or negative widths pass through unchanged.
	 */
	@IpoParam(position = 1)
	public void setWidth(int width) {
		this.width = width;
	}
	
	public int getHeight() {
		return height;
	}
	
	@IpoParam(position = 2)
	public void setHeight(int height) {
		this.height = height;
	}
}
