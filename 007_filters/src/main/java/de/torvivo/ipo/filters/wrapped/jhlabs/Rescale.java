/*
 * Applies a jhlabs RescaleFilter with one stored scale factor to the first source image, building
 * a new filter on each call.
 */
package de.torvivo.ipo.filters.wrapped.jhlabs;

import com.jhlabs.image.RescaleFilter;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.filters.AbstractSourcesFilter;
import de.torvivo.ipo.filters.IpoFilter;

import java.awt.image.BufferedImage;

/**
 * Rescales (exposes) the image.
 * 
 */
@IpoBean(name = "Rescale", 
		 description = "see com.jhlabs.image.RescaleFilter", 
		 version = "$Revision: 610 $",
		 author = "mmuster", 
		 releaseDate = "$Date: 2012-02-26 05:31:29 +0100 (So, 26 Feb 2012) $") 
public class Rescale extends AbstractSourcesFilter implements IpoFilter
{

	/**
	 * Starts at 0, not at the annotated default of 1, so a bean used before setScaleFactor hands
	 * the filter a scale of 0.
	 */
	float scaleFactor;

	@Override
	public BufferedImage doFilter() {
		if(this.sources==null||this.sources.length<=0||this.sources[0]==null){
			throw new RuntimeException("no source to operate on.");
		}
		RescaleFilter cf = new RescaleFilter();
		cf.setScale(scaleFactor);
		BufferedImage src = sources[0].getSourceImage();
		return cf.filter(src, null);
	}

	public float getScaleFactor() {
		return scaleFactor;
	}

	@IpoParam(position = 2, defaultValue = "1")
	public void setScaleFactor(float scaleFactor) {
		this.scaleFactor = scaleFactor;
	}



}
