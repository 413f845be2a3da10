/*
 * Runs the JHLabs maximum filter on the first source image with library defaults and returns the
 * resulting image; no parameters are exposed.
 */
package de.torvivo.ipo.filters.wrapped.jhlabs;

import com.jhlabs.image.MaximumFilter;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.filters.AbstractSourcesFilter;
import de.torvivo.ipo.filters.IpoFilter;

import java.awt.image.BufferedImage;

@IpoBean(version = "$Revision: 278 $", author = "jdoe", releaseDate = "$Date: 2010-02-27 22:05:36 +0100 (Sa, 27 Feb 2010) $", description = "see com.jhlabs.image.MaximumFilter", name = "Maximum")
public class Maximum extends AbstractSourcesFilter implements IpoFilter {

	@Override
	public BufferedImage doFilter() {
		// A null, empty or null-first source array throws here rather than returning an image.
		if (sources != null && sources.length > 0 && sources[0] != null) {

			MaximumFilter f = new MaximumFilter();
			BufferedImage src = sources[0].getSourceImage();
			return f.filter(src, null);
		} else {
			throw new RuntimeException("no source to operate on.");
		}
	}

}
