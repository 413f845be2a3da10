/*
 * Adjusts brightness and contrast of the first source image with a jhlabs ContrastFilter, passing
 * both stored values into a new filter per call. The fields hold 0 until set; the annotations list
 * 1 for both.
 */
package de.torvivo.ipo.filters.wrapped.jhlabs;

import com.jhlabs.image.ContrastFilter;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.filters.AbstractSourcesFilter;
import de.torvivo.ipo.filters.IpoFilter;

import java.awt.image.BufferedImage;

@IpoBean(version = "$Revision: 610 $", author = "jdoe", releaseDate = "$Date: 2012-02-26 05:31:29 +0100 (So, 26 Feb 2012) $", description = "see com.jhlabs.image.ContrastFilter", name = "Contrast")
public class Contrast extends AbstractSourcesFilter implements IpoFilter {
	float brightness;
	float contrast;

    /* (non-Javadoc)
	 * @see de.torvivo.ipo.filters.IpoFilter#doFilter()
	 */
    @Override
	public BufferedImage doFilter() {
    	if (sources != null && sources.length >0 && sources[0] != null) {
    		ContrastFilter cf = new ContrastFilter();
        	// Values go into a fresh filter on every call, so no filter state carries over between
        	// calls.
        	cf.setBrightness(brightness);
        	cf.setContrast(contrast);
        	BufferedImage src = sources[0].getSourceImage();
        	return cf.filter(src, null);
        } else { 
        	// Thrown when there is no first source to read.
        	throw new RuntimeException("no source to operate on.");
        }
    }

	/**
	 * @return the brightness
	 */
	public float getBrightness() {
		return brightness;
	}

	/**
	 * @param brightness the brightness to set
	 */
	@IpoParam(position = 2, defaultValue = "1")
	public void setBrightness(float brightness) {
		this.brightness = brightness;
	}

	/**
	 * @return the contrast
	 */
	public float getContrast() {
		return contrast;
	}

	/**
	 * @param contrast the contrast to set
	 */
	@IpoParam(position = 3, defaultValue="1")
	public void setContrast(float contrast) {
		this.contrast = contrast;
	}

}
