/*
 * Wraps a java.awt.RadialGradientPaint as a configurable Paint, centred at x1,y1 with a radius.
 * Colors sit at fractional distances from the centre, with a cycle mode and an optional focus
 * point. Both Paint methods delegate to a single RadialGradientPaint built on first use and then
 * cached. All properties therefore need to be set before painting starts.
 */
package de.torvivo.ipo.resources.types;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;

import java.awt.Color;
import java.awt.MultipleGradientPaint;
import java.awt.PaintContext;
import java.awt.RadialGradientPaint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;

@IpoBean(name="RadialGradientPaint",description="Wrapper for java.awt.RadialGradientPaint",author="mmuster",version="0.1",releaseDate="2009/07/04")
public class IpoRadialGradientPaint extends IpoPaint{
	float x1, y1, radius;
	Color[] colors;
	Float[] dists;
	String cycleMode;
	/**
	 * Boxed so that null can mean unset; an unset coordinate makes the focus fall back to the
	 * centre coordinate.
	 */
	Float fx, fy;


	public String getCycleMode() {
		return cycleMode;
	}
	@IpoParam(position = 1,defaultValue="repeat",enumbase="[{text: 'repeat', value: 'repeat'},{text: 'reflect', value: 'reflect'}, {text: 'nocycle', value: 'nocycle'}]")
	public void setCycleMode(String cycleMode) {
		this.cycleMode = cycleMode;
	}
	/**
	 * Only repeat and reflect select those methods; anything else, null included, yields NO_CYCLE.
	 */
	MultipleGradientPaint.CycleMethod getCycleMethod(){
		if("repeat".equals(cycleMode))
			return MultipleGradientPaint.CycleMethod.REPEAT;
		else if("reflect".equals(cycleMode))
			return MultipleGradientPaint.CycleMethod.REFLECT;
		else
			return MultipleGradientPaint.CycleMethod.NO_CYCLE;
	}
	
	public float getX1() {
		return x1;
	}
	@IpoParam(position = 2,defaultValue="0")
	public void setX1(float x1) {
		this.x1 = x1;
	}
	public float getY1() {
		return y1;
	}
	@IpoParam(position = 3,defaultValue="0")
	public void setY1(float y1) {
		this.y1 = y1;
	}
	public float getRadius() {
		return radius;
	}
	@IpoParam(position = 4,defaultValue="100")
	public void setRadius(float radius) {
		this.radius = radius;
	}
	public Color[] getColors() {
		return colors;
	}
	@IpoParam(position = 4)
	public void setColors(Color[] colors) {
		this.colors = colors;
	}
	public Float[] getDists() {
		return dists;
	}
	@IpoParam(position = 5)
	public void setDists(Float[] dists) {
		this.dists = dists;
	}

	public float[] getDistsAsSimpleFloats(){
		// Unboxes each fraction for the paint constructor; a null array or element throws
		// NullPointerException.
		float[] sdists = new float[dists.length]; 
		for(int i = 0; i < dists.length;i++){
			sdists[i]=dists[i].floatValue();
		}
		return sdists; 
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
	RadialGradientPaint gradientPaint;
	private RadialGradientPaint getPaint(){
		// RadialGradientPaint throws IllegalArgumentException for a non-positive radius, fewer
		// than two colors, or fractions that don't match the colors in count or don't rise
		// strictly within 0 to 1. If the focus lies outside the circle, the library moves it onto
		// the circle.
		if(gradientPaint==null){
			//prepare focuspoint
			float fx = getX1();
			// These locals shadow the boxed fields. Each takes the field value when it is set and
			// the centre coordinate otherwise; for example, centre 50,50 with fx 60 and fy unset
			// gives a focus of 60,50.
			float fy = getY1();

			//set focuspoint from parameter
			if(getFx() != null){
				fx = getFx();
			}else{
				fx = getX1();
			}
			if(getFy() != null){
				fy = getFy();
			}else{
				fy = getY1();
			}			
			
			//initialize paint
			gradientPaint = new RadialGradientPaint(x1,y1,radius,fx,fy,getDistsAsSimpleFloats(),colors,getCycleMethod());
			}
		return gradientPaint;
	}

	public Float getFx() {
		return fx;
	}
	@IpoParam(position = 6)
	public void setFx(Float fx) {
		this.fx = fx;
	}
	public Float getFy() {
		return fy;
	}
	@IpoParam(position = 7)
	public void setFy(Float fy) {
		this.fy = fy;
	}



}
