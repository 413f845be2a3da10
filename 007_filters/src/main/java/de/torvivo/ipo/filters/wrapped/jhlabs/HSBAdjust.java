/*
 * Adjusts hue, saturation and brightness of the first source image with the JHLabs HSB adjust
 * filter. The three factors sit in private fields, each set through an annotated setter whose
 * declared default is 1, and each is copied into a fresh filter on every doFilter call.
 */
package de.torvivo.ipo.filters.wrapped.jhlabs;

import com.jhlabs.image.HSBAdjustFilter;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.filters.AbstractSourcesFilter;
import de.torvivo.ipo.filters.IpoFilter;

import java.awt.image.BufferedImage;

@IpoBean(version = "$Revision: 610 $", author = "jdoe",
		releaseDate = "$Date: 2012-02-26 05:31:29 +0100 (So, 26 Feb 2012) $",
		description = "see com.jhlabs.image.HSBAdjustFilter",
		name = "HSBAdjust")
public class HSBAdjust extends AbstractSourcesFilter implements IpoFilter {

	@Override
	public BufferedImage doFilter() {
		if (sources != null && sources.length > 0 && sources[0] != null) {

			HSBAdjustFilter cf = new HSBAdjustFilter();
			cf.setHFactor(hFactor);
			cf.setSFactor(sFactor);
			cf.setBFactor(bFactor);
			BufferedImage src = sources[0].getSourceImage();
			// A null destination lets the filter allocate the output image.
			return cf.filter(src, null);
		} else {
			throw new RuntimeException("no source to operate on.");
		}
	}

	/**
	 * All three factors start at 0 until their setters run, not at the annotated default of 1.
	 */
	private float hFactor;
	private float sFactor;
	private float bFactor;

	public float gethFactor() {
		return hFactor;
	}

	@IpoParam(position = 3, defaultValue = "1")
	public void sethFactor(float hFactor) {
		this.hFactor = hFactor;
	}

	public float getsFactor() {
		return sFactor;
	}

	@IpoParam(position = 4, defaultValue = "1")
	public void setsFactor(float sFactor) {
		this.sFactor = sFactor;
	}

	public float getbFactor() {
		return bFactor;
	}

	@IpoParam(position = 4, defaultValue = "1")
	public void setbFactor(float bFactor) {
		this.bFactor = bFactor;
	}
}
