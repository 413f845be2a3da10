/*
 * Runs the JHLabs minimum filter on the first source image with library defaults and returns the
 * new image; no parameters are exposed.
 */
package de.torvivo.ipo.filters.wrapped.jhlabs;

import com.jhlabs.image.MinimumFilter;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.filters.AbstractSourcesFilter;
import de.torvivo.ipo.filters.IpoFilter;

import java.awt.image.BufferedImage;

@IpoBean(version = "$Revision: 278 $", author = "jdoe", releaseDate = "$Date: 2010-02-27 22:05:36 +0100 (Sa, 27 Feb 2010) $", description = "see com.jhlabs.image.MinimumFilter", name = "Minimum")
public class Minimum extends AbstractSourcesFilter implements IpoFilter {

	@Override
	public BufferedImage doFilter() {
		if (sources != null && sources.length > 0 && sources[0] != null) {

			MinimumFilter f = new MinimumFilter();
			BufferedImage src = sources[0].getSourceImage();
			// A null destination lets the filter create the output image instead of writing into
			// the source.
			return f.filter(src, null);
		} else {
			throw new RuntimeException("no source to operate on.");
		}
	}

}
