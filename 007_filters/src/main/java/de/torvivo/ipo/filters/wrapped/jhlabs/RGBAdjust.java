/*
 * Adjusts the red, green and blue channels of the first source image by passing three stored
 * factors, one per channel, to a new jhlabs RGBAdjustFilter on each call.
 */
package de.torvivo.ipo.filters.wrapped.jhlabs;

import com.jhlabs.image.RGBAdjustFilter;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.filters.AbstractSourcesFilter;
import de.torvivo.ipo.filters.IpoFilter;

import java.awt.image.BufferedImage;

@IpoBean(name = "RGBAdjust", 
		 description = "see com.jhlabs.image.RGBAdjustFilter", 
		 version = "$Revision: 610 $",
		 author = "mmuster", 
		 releaseDate = "$Date: 2012-02-26 05:31:29 +0100 (So, 26 Feb 2012) $") 
public class RGBAdjust extends AbstractSourcesFilter implements IpoFilter
{

	/**
	 * The factors start at 0 until their setters run, while each annotated default is 1.
	 */
	private float rFactor;
	private float gFactor;
	private float bFactor;

	@Override
	public BufferedImage doFilter() {
		if(this.sources==null||this.sources.length<=0||this.sources[0]==null){
			throw new RuntimeException("no source to operate on.");
		}
		RGBAdjustFilter cf = new RGBAdjustFilter();
		cf.setRFactor(rFactor);
		cf.setGFactor(gFactor);
		cf.setBFactor(bFactor);
		BufferedImage src = sources[0].getSourceImage();
		return cf.filter(src, null);
	}

	/**
	 * Under JavaBeans naming, getrFactor and setrFactor describe a property named rFactor;
	 * renaming them to getRFactor would yield a property named RFactor instead.
	 */
	public float getrFactor() {
		return rFactor;
	}

	@IpoParam(position = 3, defaultValue = "1")
	public void setrFactor(float rFactor) {
		this.rFactor = rFactor;
	}

	public float getgFactor() {
		return gFactor;
	}

	@IpoParam(position = 4, defaultValue = "1")
	public void setgFactor(float gFactor) {
		this.gFactor = gFactor;
	}

	public float getbFactor() {
		return bFactor;
	}

	@IpoParam(position = 4, defaultValue = "1")
	public void setbFactor(float bFactor) {
		this.bFactor = bFactor;
	}

}
