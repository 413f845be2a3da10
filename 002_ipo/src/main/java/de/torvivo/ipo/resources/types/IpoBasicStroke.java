/*
 * Outlines shapes with a java.awt.BasicStroke assembled from bean properties that mostly arrive as
 * strings. The setters only store values. Each createStrokedShape call starts from a stroke of the
 * configured width and takes its cap, join, miter limit, dash array and phase as defaults. It then
 * replaces each default whose property holds a usable value and builds a fresh stroke.
 * setParameter fills properties by name from strings, so they can be set in any order before
 * shapes are stroked.
 */
package de.torvivo.ipo.resources.types;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;

import java.awt.BasicStroke;
import java.awt.Shape;

import org.apache.commons.beanutils.BeanUtils;

@IpoBean(name="IpoBasicStroke",description="Bean Wrapper for java.awt.BasicStroke",author="dev@maker.example",version="0.1",releaseDate="2008-01-22",customizable=true)

public class IpoBasicStroke extends IpoStroke{
	
	//Parameter: width
	int width;
	public int getWidth() {
		return width;
	}
	/**
	 * Whole-unit stroke width; it also multiplies the lengths of P-prefixed dash patterns.
	 */
	@IpoParam(name="width",description="width",type="int",defaultValue="1",position=1)
	public void setWidth(int width) {
		this.width = width;
	}

	//Parameter: endCaps
	String endCaps;
	public String getEndCaps() {
		return endCaps;
	}
	/**
	 * Expects CAP_BUTT, CAP_ROUND or CAP_SQUARE; createStrokedShape keeps the default cap for
	 * null, blank or any other text.
	 */
	@IpoParam(
			name="endCaps",
			description="endCaps",
			type="text",
			enumbase="[{text: 'butt', value: 'CAP_BUTT'},{text: 'round', value: 'CAP_ROUND'},{text: 'square', value: 'CAP_SQUARE'}]",
			defaultValue="CAP_ROUND",
			position=2)
	public void setEndCaps(String endCaps) {
		this.endCaps = endCaps;
	}
	

	//Parameter: lineJoins
	String lineJoins;
	public String getLineJoins() {
		return lineJoins;
	}
	/**
	 * Expects JOIN_BEVEL, JOIN_MITER or JOIN_ROUND; any other value leaves the default join in
	 * place.
	 */
	@IpoParam(
			name="lineJoins",
			description="lineJoins",
			type="text",
			enumbase="[{text: 'bevel', value: 'JOIN_BEVEL'},{text: 'round', value: 'JOIN_ROUND'},{text: 'miter', value: 'JOIN_MITER'}]",
			defaultValue="JOIN_ROUND",
			position=3)
	public void setLineJoins(String lineJoins) {
		this.lineJoins = lineJoins;
	}


	//Parameter: dashPattern
	String dashPattern;
	public String getDashPattern() {
		return dashPattern;
	}
	/**
	 * Underscore-separated dash lengths with an optional A (absolute) or P (multiples of width)
	 * prefix; for example, A10_10 gives dashes of 10 and 10, and P2_1 at width 3 gives 6 and 3.
	 */
	@IpoParam(name="dashPattern",
			description="dashPattern",
			type="text",
			defaultValue="A10_10",
			position=4)
	public void setDashPattern(String dashPattern) {
		this.dashPattern = dashPattern;
	}

	
	//Parameter: dashPhase
	int dashPhase;
	public int getDashPhase() {
		return dashPhase;
	}
	@IpoParam(name="dashPhase",description="dashPhase",type="int",defaultValue="0",position=5)
	public void setDashPhase(int dashPhase) {
		this.dashPhase = dashPhase;
	}


	//Parameter: miterLimit
	int miterLimit;
	public int getMiterLimit() {
		return miterLimit;
	}
	@IpoParam(name="miterLimit",description="miterLimit",type="int",defaultValue="20",position=6)
	public void setMiterLimit(int miterLimit) {
		this.miterLimit = miterLimit;
	}

	
	/**
	 * Configure the BasicStroke with some Defaults.
	 * These get overwritten by the configured parameters.
	 */
	@Override
	public Shape createStrokedShape(Shape s) {
		// A stroke with only the width set supplies the fallback for every other parameter.
		BasicStroke defaultInstance = new BasicStroke(getWidth());
		int     paramWidth     = getWidth();
		int     paramEndcap    = defaultInstance.getEndCap();
		int     paramLineJoin  = defaultInstance.getLineJoin();
		float   paramMiterlim  = defaultInstance.getMiterLimit();
		float[] paramDashpatt  = defaultInstance.getDashArray();
		float   paramDashphase = defaultInstance.getDashPhase();

		String endCaps = getEndCaps();
		if(endCaps!=null&&endCaps.trim().length()>0){
			if(endCaps.equals("CAP_BUTT")  )		paramEndcap=BasicStroke.CAP_BUTT;
			if(endCaps.equals("CAP_ROUND") )		paramEndcap=BasicStroke.CAP_ROUND;
			if(endCaps.equals("CAP_SQUARE") )		paramEndcap=BasicStroke.CAP_SQUARE;
		}
		
		String lineJoins = getLineJoins();
		if(lineJoins!=null&&lineJoins.trim().length()>0){
			if(lineJoins.equals("JOIN_BEVEL") )		paramLineJoin=BasicStroke.JOIN_BEVEL;
			if(lineJoins.equals("JOIN_MITER") )		paramLineJoin=BasicStroke.JOIN_MITER;
			if(lineJoins.equals("JOIN_ROUND") )		paramLineJoin=BasicStroke.JOIN_ROUND;
		}

		// Zero counts as unset, so an explicit miter limit of 0 keeps the default.
		if(getMiterLimit()!=0) paramMiterlim = getMiterLimit();
		
		String dashPattern = getDashPattern();
		if(dashPattern!=null&& dashPattern.trim().length()>0){
			boolean absolute = true;//default to absolute
			if(dashPattern.startsWith("A")) {absolute=true;dashPattern = dashPattern.substring(1);}
			if(dashPattern.startsWith("P")) {absolute=false;dashPattern = dashPattern.substring(1);}
			String[] parts = dashPattern.split("_");
			float[] dp = new float[parts.length];
			for(int pi = 0;pi<parts.length;pi++){
				// Each part must parse as a number: a doubled underscore yields an empty part, and
				// new Float then throws NumberFormatException.
				dp[pi] = new Float(parts[pi])*(absolute?1:paramWidth);
			}
			paramDashpatt = dp;
		}
		
		if(getDashPhase()!=0) paramDashphase = getDashPhase();
		
		// A new stroke is built on each call, so property changes apply to the next shape stroked.
		BasicStroke bs = new BasicStroke(paramWidth,paramEndcap,paramLineJoin,paramMiterlim,paramDashpatt,paramDashphase);

		return bs.createStrokedShape(s);
	}
	
	
	/**
	 * Sets a property by name through BeanUtils, which converts the string value. Exceptions are
	 * rethrown unchecked.
	 */
	public void setParameter(String name, String value) {
		try{
			BeanUtils.setProperty(this,name, value);
		}catch(Exception ex){
			throw new RuntimeException(ex);
		}
	}
}
