/*
 * Wraps a multi-stop java.awt.LinearGradientPaint as a configurable Paint. The setters store the
 * start and end points, parallel arrays of colors and stop fractions, and a cycle mode name. Both
 * Paint methods delegate to a LinearGradientPaint that is built from these values on first use and
 * cached. Properties changed after that first call therefore don't affect painting.
 */
package de.torvivo.ipo.resources.types;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.core.annotation.IpoParamArray;

import java.awt.Color;
import java.awt.LinearGradientPaint;
import java.awt.MultipleGradientPaint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;

@IpoBean(name="LinearGradientPaint",description="Wrapper for java.awt.LinearGradientPaint",author="mmuster",version="0.1",releaseDate="2009/07/04")
public class IpoLinearGradientPaint extends IpoPaint {
	 float x1, y1, x2, y2;
	 Color[] colors;
	 /**
	  * Stop positions, one per color, boxed so they can be edited as an array parameter; they are
	  * unboxed when the paint is built.
	  */
	 Float[] dists;
	 String cycleMode;

	@Override
	public PaintContext createContext(ColorModel cm, Rectangle deviceBounds,
			Rectangle2D userBounds, AffineTransform xform, RenderingHints hints) {
		return getPaint().createContext(cm,deviceBounds,userBounds,xform,hints);
	}

	@Override
	public int getTransparency() {
		return getPaint().getTransparency();
	}
	LinearGradientPaint gradientPaint;
	private LinearGradientPaint getPaint(){
		// LinearGradientPaint throws IllegalArgumentException when the points coincide, when there
		// are fewer than two colors, or when the fractions differ in count from the colors or
		// don't rise strictly within 0 to 1.
		if(gradientPaint==null)
			gradientPaint = new LinearGradientPaint(x1,y1,x2,y2,getDistsAsSimpleFloats(),colors,getCycleMethod());
		return gradientPaint;
	}

	public Color[] getColors() {
		return colors;
	}
	@IpoParamArray(displayStyle = "inline")
	@IpoParam(position = 1)
	public void setColors(Color[] colors) {
		this.colors = colors;
	}

	public Float[] getDists() {
		return dists;
	}

	public float[] getDistsAsSimpleFloats(){
		// Unboxes each fraction, so {0.0, 0.5, 1.0} becomes the primitive array 0, 0.5, 1; a null
		// array or element throws NullPointerException.
		float[] sdists = new float[dists.length]; 
		for(int i = 0; i < dists.length;i++){
			sdists[i]=dists[i].floatValue();
		}
		return sdists; 
	}
	@IpoParamArray(displayStyle = "inline")
	@IpoParam(position = 2)
	public void setDists(Float[] dists) {
		this.dists = dists;
	}

	public float getX1() {
		return x1;
	}

	@IpoParam(position = 3)
	public void setX1(float x1) {
		this.x1 = x1;
	}

	public float getY1() {
		return y1;
	}

	@IpoParam(position = 4)
	public void setY1(float y1) {
		this.y1 = y1;
	}

	public float getX2() {
		return x2;
	}

	@IpoParam(position = 5)
	public void setX2(float x2) {
		this.x2 = x2;
	}

	public float getY2() {
		return y2;
	}

	@IpoParam(position = 6)
	public void setY2(float y2) {
		this.y2 = y2;
	}
	
	public String getCycleMode() {
		return cycleMode;
	}
	@IpoParam(position = 7,enumbase="[{text: 'repeat', value: 'repeat'},{text: 'reflect', value: 'reflect'}, {text: 'nocycle', value: 'nocycle'}]")
	public void setCycleMode(String cycleMode) {
		this.cycleMode = cycleMode;
	}

	/**
	 * Only the exact texts repeat and reflect select those methods; any other value, null
	 * included, gives NO_CYCLE.
	 */
	MultipleGradientPaint.CycleMethod getCycleMethod(){
		if("repeat".equals(cycleMode))
			return MultipleGradientPaint.CycleMethod.REPEAT;
		else if("reflect".equals(cycleMode))
			return MultipleGradientPaint.CycleMethod.REFLECT;
		else
			return MultipleGradientPaint.CycleMethod.NO_CYCLE;
	}
}
