/*
 * Box-blurs the first source image with a jhlabs BoxBlurFilter, copying horizontal radius,
 * vertical radius and iteration count into a new filter on every call. The fields start at zero;
 * the annotations declare defaults of 5, 5 and 2.
 */
package de.torvivo.ipo.filters.wrapped.jhlabs;

import com.jhlabs.image.BoxBlurFilter;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.filters.AbstractSourcesFilter;
import de.torvivo.ipo.filters.IpoFilter;

import java.awt.image.BufferedImage;

@IpoBean(version = "$Revision: 742 $", author = "jdoe", releaseDate = "$Date: 2012-12-24 02:48:57 +0100 (Mon, 24 Dec 2012) $", description = "see com.jhlabs.image.BoxBlurFilter", name = "BoxBlur")
public class BoxBlur extends AbstractSourcesFilter implements IpoFilter {
	int hRadius;
	int vRadius;
	int iterations;

    /* (non-Javadoc)
	 * @see de.torvivo.ipo.filters.IpoFilter#doFilter()
	 */
    @Override
	public BufferedImage doFilter() {
    	if (sources != null && sources.length >0 && sources[0] != null) {
        	BoxBlurFilter bbf = new BoxBlurFilter();
        	// Reads through the getters, so an override of them changes what the filter receives.
        	bbf.setHRadius(getHRadius());
        	bbf.setVRadius(getVRadius());
        	bbf.setIterations(getIterations());
        	BufferedImage src = sources[0].getSourceImage();
        	// The null destination lets the filter allocate the returned image.
        	return bbf.filter(src, null);
        } else { 
        	// Thrown for a null or empty source array or a null first entry.
        	throw new RuntimeException("no source to operate on.");
        }
    }

	/**
	 * @return the hRadius
	 */
	public int getHRadius() {
		return hRadius;
	}

	/**
	 * @param radius the hRadius to set
	 */
	@IpoParam(position = 1, defaultValue="5")
	public void setHRadius(int radius) {
		hRadius = radius;
	}

	/**
	 * @return the vRadius
	 */
	public int getVRadius() {
		return vRadius;
	}

	/**
	 * @param radius the vRadius to set
	 */
	@IpoParam(position = 2, defaultValue="5")
	public void setVRadius(int radius) {
		vRadius = radius;
	}

	/**
	 * @return the iterations
	 */
	public int getIterations() {
		return iterations;
	}

	/**
	 * @param iterations the iterations to set
	 */
	@IpoParam(position = 3, defaultValue="2")
	public void setIterations(int iterations) {
		this.iterations = iterations;
	}

}
