/*
 * Exposes a two-point java.awt.GradientPaint as a configurable Paint. The setters store the
 * points, their colors and the cyclic flag. Both Paint methods delegate to a GradientPaint that
 * getPaint builds on first use and then keeps. The setters never clear that cached instance, so
 * every property must be set before the first createContext or getTransparency call; changes made
 * after that are not reflected in painting.
 */
package de.torvivo.ipo.resources.types;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;

@IpoBean(name="IpoGradientPaint",description="Bean Wrapper for java.awt.GradientPaint",author="dev@maker.example",version="0.1",releaseDate="2008-01-22",customizable=true)
public class IpoGradientPaint extends IpoPaint{
	/**
	 * Built lazily by getPaint and reused for the life of this object.
	 */
	GradientPaint gradientPaint;
	boolean modified = false;

	 /**
	  * Start and end points of the gradient axis in user space.
	  */
	 float x1, y1, x2, y2;
	 Color color1, color2;
	 /**
	  * When true, the colors repeat beyond the two points; when false, the end colors extend
	  * outward.
	  */
	 boolean cyclic;
	
	 public boolean isCyclic() {
		return cyclic;
	}
	@IpoParam(name="cyclic",description="cyclic",type="boolean",defaultValue="true",position=7)
	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}
	public float getX1() {
		return x1;
	}
	@IpoParam(name="x1",description="P1.x",type="int",defaultValue="0",position=1)
	public void setX1(float x1) {
		this.x1 = x1;
	}
	public float getX2() {
		return x2;
	}
	@IpoParam(name="x2",description="P2.x",type="int",defaultValue="10",position=3)
	public void setX2(float x2) {
		this.x2 = x2;
	}
	public float getY1() {
		return y1;
	}
	@IpoParam(name="y1",description="P1.y",type="int",defaultValue="0",position=2)
	public void setY1(float y1) {
		this.y1 = y1;
	}
	public float getY2() {
		return y2;
	}
	@IpoParam(name="y2",description="P2.y",type="int",defaultValue="10",position=4)
	public void setY2(float y2) {
		this.y2 = y2;
	}
	
	@Override
	public PaintContext createContext(ColorModel cm, Rectangle deviceBounds,
			Rectangle2D userBounds, AffineTransform xform, RenderingHints hints) {
		return getPaint().createContext(cm,deviceBounds,userBounds,xform,hints);
	}

	@Override
	public int getTransparency() {
		return getPaint().getTransparency();
	}
	private GradientPaint getPaint(){
		// GradientPaint's constructor throws NullPointerException if either color is null, so both
		// colors must be set by the first paint call.
		if(gradientPaint==null)
			gradientPaint = new GradientPaint(x1,y1,color1,x2,y2,color2,cyclic);
		return gradientPaint;
	}
	public Color getColor1() {
		return color1;
	}
	@IpoParam(name="color1",description="P1.color",type="color",defaultValue="#000000",position=5)
	public void setColor1(Color color1) {
		this.color1 = color1;
	}
	public Color getColor2() {
		return color2;
	}
	@IpoParam(name="color2",description="P2.color",type="color",defaultValue="#ffffff",position=6)
	public void setColor2(Color color2) {
		this.color2 = color2;
	}


}
