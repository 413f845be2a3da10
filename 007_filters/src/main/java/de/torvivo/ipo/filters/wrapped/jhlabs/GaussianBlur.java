/*
 * Blurs the first source image with the JHLabs Gaussian filter, its radius read through getRadius
 * from a field set by setRadius. The field is initialised to 0f, and the setter's annotation
 * declares 5 as default at position 1.
 */
package de.torvivo.ipo.filters.wrapped.jhlabs;

import com.jhlabs.image.GaussianFilter;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.filters.AbstractSourcesFilter;
import de.torvivo.ipo.filters.IpoFilter;

import java.awt.image.BufferedImage;

@IpoBean(version = "$Revision: 278 $", author = "jdoe", releaseDate = "$Date: 2010-02-27 22:05:36 +0100 (Sa, 27 Feb 2010) $", description = "see com.jhlabs.image.GaussianFilter", name = "GaussianBlur")
public class GaussianBlur extends AbstractSourcesFilter implements IpoFilter {

	@Override
	public BufferedImage doFilter() {
		if (sources != null && sources.length > 0 && sources[0] != null) {

			GaussianFilter gf = new GaussianFilter();
			gf.setRadius(getRadius());

			BufferedImage src = sources[0].getSourceImage();
			// The null destination makes the filter return a freshly created image rather than
			// writing into src.
			return gf.filter(src, null);
		} else {
			throw new RuntimeException("no source to operate on.");
		}
	}

	float radius = 0f;

	public float getRadius() {
		return radius;
	}

	@IpoParam(position = 1, defaultValue = "5")
	public void setRadius(float value) {
		this.radius = value;
	}
}
