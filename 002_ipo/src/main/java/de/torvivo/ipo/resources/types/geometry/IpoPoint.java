/*
 * Bean for a 2D point whose coordinates are boxed Doubles, so they stay null until set.
 */
package de.torvivo.ipo.resources.types.geometry;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;

@IpoBean(name = "IpoPoint", version = "0.1", description = "2D Point", releaseDate = "2009/07/04", author = "mmuster")
public class IpoPoint {
	
	Double x;
	
	Double y;
	
	/**
	 * Returns null on a freshly built point; callers that unbox it will throw.
	 */
	public Double getX() {
		return x;
	}
	
	@IpoParam(position = 1, defaultValue = "0")
	public void setX(Double x) {
		this.x = x;
	}
	
	public Double getY() {
		return y;
	}
	@IpoParam(position = 2, defaultValue = "0")
	public void setY(Double y) {
		this.y = y;
	}
}
