/*
 * Applies a jhlabs ChromeFilter to the first source image, setting amount and exposure on a fresh
 * filter each call. The field initialisers 0.5 and 1 match the annotation defaults, so the output
 * is the same whether or not the setters run with those defaults.
 */
package de.torvivo.ipo.filters.wrapped.jhlabs;

import com.jhlabs.image.ChromeFilter;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.filters.AbstractSourcesFilter;
import de.torvivo.ipo.filters.IpoFilter;

import java.awt.image.BufferedImage;

@IpoBean(version = "$Revision: 610 $", author = "jdoe", releaseDate = "$Date: 2012-02-26 05:31:29 +0100 (So, 26 Feb 2012) $", description = "see com.jhlabs.image.ChromeFilter", name = "Chrome")
public class Chrome extends AbstractSourcesFilter implements IpoFilter {
    private float amount = 0.5f;
    private float exposure = 1;
    /* (non-Javadoc)
	 * @see de.torvivo.ipo.filters.IpoFilter#doFilter()
	 */
    @Override
	public BufferedImage doFilter() {
    	if (sources != null && sources.length >0 && sources[0] != null) {
        	ChromeFilter cf = new ChromeFilter();
        	// Both values are read at call time, so setter changes take effect on the next
        	// doFilter.
        	cf.setAmount(amount);
        	cf.setExposure(exposure);
        	BufferedImage src = sources[0].getSourceImage();
        	return cf.filter(src, null);
        } else { 
        	// No source, an empty array or a null first entry ends here.
        	throw new RuntimeException("no source to operate on.");
        }
    }

	/**
	 * @return the amount
	 */
	public float getAmount() {
		return amount;
	}

	/**
	 * @param amount the amount to set
	 */
	@IpoParam(position = 1, defaultValue="0.5")
	public void setAmount(float amount) {
		this.amount = amount;
	}

	/**
	 * @return the exposure
	 */
	public float getExposure() {
		return exposure;
	}

	/**
	 * @param exposure the exposure to set
	 */
	@IpoParam(position = 2, defaultValue="1")
	public void setExposure(float exposure) {
		this.exposure = exposure;
	}

}
