/*
 * Draws a star polygon on a new image and takes no source images. process places 2 × vertices
 * points alternately on an outer and an inner circle around (outer/2, outer/2), and closes the
 * ring by repeating the first point. Java2DHelper then sizes an image around the polygon and
 * translates it by the inherited position and alignment settings. The whole image is painted with
 * the background style before the star gets its fill and stroke, so the star lies on top.
 */
package de.torvivo.ipo.core.ops;

import de.torvivo.ipo.core.IpoOperator;
import de.torvivo.ipo.core.IpoSource;
import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoOp;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.core.util.Java2DHelper;
import de.torvivo.ipo.processing.PlanExecutionContext;

import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.List;

@IpoBean(
		name = "Star", 
		description = "Produces a star polygon.", 
		author = "author@mail.example", 
		version = "0.1",
		releaseDate = "2008-01-22", 
		customizable = true)
@IpoOp(
		minSrc=0, 
		maxSrc=0,
		srcParams={
				})
public class StarOp 
	extends AbstractStyledShapeOp 
	implements IpoOperator {
	
	
	// Java defaults of 0 apply until the setters run; with 0 vertices process gets an infinite
	// angle step and a polygon holding only the closing point.
	int vertices;
	int inner;
	int outer;
	int shift1; //degrees
	int shift2; //degrees
	
	
	public BufferedImage process() {
		
		//on 1st quadrant ... no negativ values
		
		double alpha = 2*Math.PI / getVertices();
		
		// One extra slot holds the closing copy of the first point.
		int[] x = new int[(getVertices()*2)+1];
		int[] y = new int[(getVertices()*2)+1];
		
		int xmid = getOuter()/2;
		int ymid = getOuter()/2;
		
		int radiusO = getOuter()/2;
		int radiusI = getInner()/2;
		
		// Outer point i sits at angle i*alpha plus shift1 degrees, and the inner point after it a
		// further shift2 degrees on; with 20 vertices alpha is 18 degrees and the derived shift2
		// of 9 puts each inner point midway. A shift1 of -90 puts the first outer point straight
		// above the centre, since image y grows downward.
		for (int i=0; i < getVertices(); i++) {
			int yo = (int)Math.round(Math.sin(i*alpha+Math.PI/180*getShift1()) * radiusO);
			int xo = (int)Math.round(Math.cos(i*alpha+Math.PI/180*getShift1()) * radiusO);
			
			int yi = (int)Math.round(Math.sin(i*alpha+Math.PI/180*(getShift2()+getShift1())) * radiusI);
			int xi = (int)Math.round(Math.cos(i*alpha+Math.PI/180*(getShift2()+getShift1())) * radiusI);
		
			x[i*2]   = xmid+xo;
			x[i*2+1] = xmid+xi;
		
			y[i*2]   = ymid+yo;
			y[i*2+1] = ymid+yi;
			
		}
		x[x.length-1] = x[0];
		y[y.length-1] = y[0];
		
		Polygon p = new Polygon(x,y,getVertices()*2+1);
		
		//measure stroke and create surrounding image
		int strokeWidth = Java2DHelper.measureStrokeWidth(getStroke());
		BufferedImage bi = Java2DHelper.getSurroundingImage(p, strokeWidth, getX(), getY(), getWidth(), getHeight());

        Graphics2D g2d = (Graphics2D) bi.getGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        

        Shape pShape = Java2DHelper.getShapeTranslatedToFirstQuadrant(p, strokeWidth, getX(), getY(),
        		getXalign(), getYalign(), bi.getWidth(), bi.getHeight());
        
        Java2DHelper.applyStyle(g2d, new Rectangle2D.Double(0,0,bi.getWidth(), bi.getHeight()), getBgcolor(), getBgfill(), null, null, null, getOrder());
        Java2DHelper.applyStyle(g2d, pShape, getColor(), getFill(), getStroke(), getStrokecolor(), getStrokefill(), getOrder());
        
        g2d.dispose();

		return bi;
	}

	public int getInner() {
		return inner;
	}

	@IpoParam(name = "inner", description = "inner diameter", type = "int", defaultValue = "280", position = 1)
	public void setInner(int inner) {
		this.inner = inner;
	}

	public int getOuter() {
		return outer;
	}

	@IpoParam(name = "outer", description = "outer diameter", type = "int", defaultValue = "300", position = 1)
	public void setOuter(int outer) {
		this.outer = outer;
	}

	public int getShift1() {
		return shift1;
	}

	@IpoParam(name = "shift1", description = "outer shift", type = "int", defaultValue = "-90", position = 1)
	public void setShift1(int shift1) {
		this.shift1 = shift1;
	}

	public int getShift2() {
		return shift2;
	}

	@IpoParam(name = "shift2", description = "inner shift", type = "int", position = 1)
	public void setShift2(int shift2) {
		this.shift2 = shift2;
	}

	public int getVertices() {
		return vertices;
	}

	@IpoParam(name = "vertices", description = "vertices", type = "int", defaultValue = "20", position = 1)
	public void setVertices(int vertices) {
		this.vertices = vertices;
		// Overwrites any earlier shift2, so a custom shift2 must be set after vertices. The
		// integer division truncates: 7 vertices give 360/7 = 51, then 25; 0 vertices throw
		// ArithmeticException.
		setShift2(Math.round(360/getVertices()/2));
	}

	public void setCtx(PlanExecutionContext ctx) {}

	public void setSources(List<IpoSource> sources) {}
}
