/*
 * Applies the JHLabs median filter to the first source image with its built-in settings and
 * returns the new image.
 */
package de.torvivo.ipo.filters.wrapped.jhlabs;

import com.jhlabs.image.MedianFilter;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.filters.AbstractSourcesFilter;
import de.torvivo.ipo.filters.IpoFilter;

import java.awt.image.BufferedImage;

@IpoBean(version = "$Revision: 278 $", author = "jdoe", releaseDate = "$Date: 2010-02-27 22:05:36 +0100 (Sa, 27 Feb 2010) $", description = "see com.jhlabs.image.MedianFilter", name = "Median")
public class Median extends AbstractSourcesFilter implements IpoFilter {

	@Override
	public BufferedImage doFilter() {
		// Only the first source is used; when it is absent the method throws a RuntimeException.
		if (sources != null && sources.length > 0 && sources[0] != null) {

			MedianFilter f = new MedianFilter();
			BufferedImage src = sources[0].getSourceImage();
			return f.filter(src, null);
		} else {
			throw new RuntimeException("no source to operate on.");
		}
	}

}
