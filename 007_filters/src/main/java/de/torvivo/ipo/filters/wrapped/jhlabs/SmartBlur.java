/*
 * Applies SmartBlurFilter to the first source image, copying three integer settings onto a new
 * filter at every doFilter call. The field initializers match the @IpoParam defaults, so an
 * instance whose setters never run filters with both radii at 5 and threshold 10.
 */
package de.torvivo.ipo.filters.wrapped.jhlabs;

import com.jhlabs.image.SmartBlurFilter;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.filters.AbstractSourcesFilter;
import de.torvivo.ipo.filters.IpoFilter;

import java.awt.image.BufferedImage;

@IpoBean(
name = "SmartBlur",
version = "$Revision: 278 $",
releaseDate = "$Date: 2010-02-27 22:05:36 +0100 (Sa, 27 Feb 2010) $",
description = "see com.jhlabs.image.SmartBlurFilter",
author = "jdoe")
public class SmartBlur extends AbstractSourcesFilter  implements IpoFilter{

    int hRadius = 5;
    int vRadius = 5;
    int threshold = 10;
	
	@Override
	public BufferedImage doFilter() {
		if(sources != null && sources.length > 0 && sources[0] != null) {
		  SmartBlurFilter f = new SmartBlurFilter();
		  // Values are read through the getters rather than the fields, so a subclass that
		  // overrides a getter changes what the filter receives.
		  f.setHRadius(getHRadius());
		  f.setVRadius(getVRadius());
		  f.setThreshold(getThreshold());
		  BufferedImage src = sources[0].getSourceImage();
		  // A null destination lets the filter create the output image.
		  return  f.filter(src, null);
		}else{
		  throw new RuntimeException("no source to operate on.");
		}
	}

	public int getHRadius() {
		return hRadius;
	}

	@IpoParam(position = 1, defaultValue = "5")
	public void setHRadius(int radius) {
		hRadius = radius;
	}

	public int getVRadius() {
		return vRadius;
	}

	@IpoParam(position = 2, defaultValue = "5")
	public void setVRadius(int radius) {
		vRadius = radius;
	}

	public int getThreshold() {
		return threshold;
	}

	@IpoParam(position = 3, defaultValue = "10")
	public void setThreshold(int threshold) {
		this.threshold = threshold;
	}
	
}
