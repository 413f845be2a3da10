/*
 * Corrects the first source image with the JHLabs gamma filter, using the gamma value from the
 * field below. The field begins at 0, and the annotation on setGamma declares 1 as its default at
 * position 2.
 */
package de.torvivo.ipo.filters.wrapped.jhlabs;

import com.jhlabs.image.GammaFilter;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.filters.AbstractSourcesFilter;
import de.torvivo.ipo.filters.IpoFilter;

import java.awt.image.BufferedImage;

@IpoBean(version = "$Revision: 610 $", author = "jdoe",
		releaseDate = "$Date: 2012-02-26 05:31:29 +0100 (So, 26 Feb 2012) $",
		description = "see com.jhlabs.image.GammaFilter",
		name = "Gamma")
public class Gamma extends AbstractSourcesFilter implements IpoFilter {
	@Override
	public BufferedImage doFilter() {
		// A null, empty or null-headed source array throws rather than returning an image.
		if (sources != null && sources.length > 0 && sources[0] != null) {

			GammaFilter cf = new GammaFilter();
			cf.setGamma(gamma);
			BufferedImage src = sources[0].getSourceImage();
			return cf.filter(src, null);
		} else {
			throw new RuntimeException("no source to operate on.");
		}
	}

	float gamma;

	public float getGamma() {
		return gamma;
	}

	@IpoParam(position = 2, defaultValue = "1")
	public void setGamma(float gamma) {
		this.gamma = gamma;
	}

}
