/*
 * Warps one source image onto a four-corner quadrilateral with the JH Labs PerspectiveFilter.
 * process() reads the eight corner coordinates and treats them as pixels by default. When unit is
 * "%", it first rescales them against the source width and height. It then builds the filter from
 * the corners and maps the edge string to one of the filter's edge actions before filtering. Both
 * unit and edge have field initialisers, "%" and "wrap", that match their annotated defaults. So a
 * bean that never has those setters called still behaves as the annotations describe.
 */
package de.torvivo.ipo.core.ops;

import com.jhlabs.image.PerspectiveFilter;

import de.torvivo.ipo.core.IpoOperator;
import de.torvivo.ipo.core.IpoSource;
import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoOp;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.processing.PlanExecutionContext;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

@IpoOp(maxSrc = 1, minSrc = 1, srcParams = {})
@IpoBean(name = "PerspectiveFilter", description = "", author = "filters@imaging.example", version = "", releaseDate = "", customizable = true)
public class JHPerspectiveFilterOp implements IpoOperator {

	// Corner points in call order (x1,y1) to (x4,y4). Each x is scaled by the source width and
	// each y by the source height. The annotated defaults are (0,0), (10,0), (10,10) and (0,10).
	int		x1			;
	int		y1			;
	int		x2			;
	int		y2			;
	int		x3			;
	int		y3			;
	int		x4			;
	int		y4			;
	// Only the exact string "%" switches to percent scaling; "px", any other value or null leaves
	// the coordinates as pixels.
	String unit = "%";
	// A value other than "0", "clamp" or "wrap", or null, sets no edge action, so the filter keeps
	// its own default.
	String edge = "wrap";
	
	
	/**
	 * Possible source(input).
	 */
	List<IpoSource> sources = new ArrayList<IpoSource>();

	public JHPerspectiveFilterOp() {
	}

	/**
	 * Getter for: sources.
	 */
	public List<IpoSource> getSources() {
		return sources;
	}

	/**
	 * Setter for: sources.
	 */
	public void setSources(List<IpoSource> v) {
		this.sources = v;
	}

	/**
	 * Process the IpoBean.
	 */
	public BufferedImage process() {
		BufferedImage bi = getSources().get(0).getSourceImage();
		// These pixel-mode values are used unless the percent branch below overwrites all eight of
		// them.
		int new_x1 = Math.round(getX1());	
		int new_y1 = Math.round(getY1());	
		int new_x2 = Math.round(getX2());	
		int new_y2 = Math.round(getY2());	
		int new_x3 = Math.round(getX3());	
		int new_y3 = Math.round(getY3());	
		int new_x4 = Math.round(getX4());	
		int new_y4 = Math.round(getY4());	
		
		if (unit != null && unit.equals("%")) {
			int srcWidth = bi.getWidth();
			int srcHeight = bi.getHeight();

			// Each x is multiplied by the width and each y by the height, then divided by 100 as a
			// float and rounded. For example, a width of 200 with x2 = 10 gives 20, and a height
			// of 150 with y3 = 10 gives 15.
			new_x1 = Math.round(srcWidth * getX1() / 100.0F);	
			new_y1 = Math.round(srcHeight * getY1() / 100.0F);	
			new_x2 = Math.round(srcWidth * getX2() / 100.0F);	
			new_y2 = Math.round(srcHeight * getY2() / 100.0F);	
			new_x3 = Math.round(srcWidth * getX3() / 100.0F);	
			new_y3 = Math.round(srcHeight * getY3() / 100.0F);	
			new_x4 = Math.round(srcWidth * getX4() / 100.0F);	
			new_y4 = Math.round(srcHeight * getY4() / 100.0F);	
		}
		
		// The constructor takes the corners in the same order as the parameter positions, x1
		// through y4.
		PerspectiveFilter pf = new PerspectiveFilter(new_x1, new_y1, new_x2, new_y2, new_x3, new_y3, new_x4, new_y4);		
		// The string "0" selects ZERO, "clamp" selects CLAMP and "wrap" selects WRAP; the
		// comparison is case-sensitive.
		if (edge != null) {
			if (edge.equals("0")) {
				pf.setEdgeAction(PerspectiveFilter.ZERO);
			}
			else if (edge.equals("clamp")) {
				pf.setEdgeAction(PerspectiveFilter.CLAMP);
			}
			else if (edge.equals("wrap")) {
				pf.setEdgeAction(PerspectiveFilter.WRAP);
			}
		}
		// A null destination lets the filter create the output image.
		return pf.filter(bi, null);
	}

	public String getUnit() {
		return unit;
	}
	@IpoParam(
			name = "unit", 
			description = "unit", 
			type = "text",
			enumbase = "[{text: '%', value: '%'},{text: 'px', value: 'px'}]",
			defaultValue = "%", 
			position = 9
			)
	public void setUnit(String v) {
		unit = v;
	}

	public int getX1() {
		return x1;
	}
	@IpoParam(
			name = "x1", 
			description = "x1", 
			type = "int", 
			defaultValue = "0", 
			position = 1
			)
	public void setX1(int v) {
		x1 = v;
	}

	public int getX2() {
		return x2;
	}
	@IpoParam(
			name = "x2", 
			description = "x2", 
			type = "int", 
			defaultValue = "10", 
			position = 3
			)
	public void setX2(int v) {
		x2 = v;
	}

	public int getX3() {
		return x3;
	}
	@IpoParam(
			name = "x3", 
			description = "x3", 
			type = "int", 
			defaultValue = "10", 
			position = 5
			)
	public void setX3(int v) {
		x3 = v;
	}

	public int getX4() {
		return x4;
	}
	@IpoParam(
			name = "x4", 
			description = "x4", 
			type = "int", 
			defaultValue = "0", 
			position = 7
			)
	public void setX4(int v) {
		x4 = v;
	}

	public int getY1() {
		return y1;
	}
	@IpoParam(
			name = "y1", 
			description = "y1", 
			type = "int", 
			defaultValue = "0", 
			position = 2
			)
	public void setY1(int v) {
		y1 = v;
	}

	public int getY2() {
		return y2;
	}
	@IpoParam(
			name = "y2", 
			description = "y2", 
			type = "int", 
			defaultValue = "0", 
			position = 4
			)
	public void setY2(int v) {
		y2 = v;
	}

	public int getY3() {
		return y3;
	}
	@IpoParam(
			name = "y3", 
			description = "y3", 
			type = "int", 
			defaultValue = "10", 
			position = 6
			)
	public void setY3(int v) {
		y3 = v;
	}

	public int getY4() {
		return y4;
	}
	@IpoParam(
			name = "y4", 
			description = "y4", 
			type = "int", 
			defaultValue = "10", 
			position = 8
			)
	public void setY4(int v) {
		y4 = v;
	}

	public String getEdge() {
		return edge;
	}
	@IpoParam(
			name = "edge", 
			description = "edge", 
			type = "text",
			enumbase = "[{text: '0', value: '0'},{text: 'clamp', value: 'clamp'},{text: 'wrap', value: 'wrap'}]",
			defaultValue = "wrap", 
			position = 10
			)
	public void setEdge(String v) {
		edge = v;
	}

	
	/**
	 * Sets the current PlanExecutionContext.
	 */
	public void setCtx(PlanExecutionContext ctx) {
	}
}
