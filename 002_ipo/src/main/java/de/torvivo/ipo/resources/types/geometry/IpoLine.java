/*
 * Bean describing a line by two IpoPoint endpoints, each null until its setter is called.
 */
package de.torvivo.ipo.resources.types.geometry;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;

@IpoBean(name = "IpoLine", version = "0.1", description = "2D Line", releaseDate = "2009/07/04", author = "mmuster")
public class IpoLine {
	
	IpoPoint p1;
	
	IpoPoint p2;
	
	public IpoPoint getP1() {
		return p1;
	}
	
	@IpoParam(position = 1)
	public void setP1(IpoPoint p1) {
		// Keeps the passed point object itself, so later changes to that point show up in this
		// line.
		this.p1 = p1;
	}
	
	public IpoPoint getP2() {
		return p2;
	}
	
	@IpoParam(position = 2)
	public void setP2(IpoPoint p2) {
		this.p2 = p2;
	}
}
