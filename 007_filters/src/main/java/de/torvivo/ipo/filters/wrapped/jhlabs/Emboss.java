/*
 * Applies the JHLabs emboss filter with its default settings to the first source image and returns
 * the new image; no parameters are exposed.
 */
package de.torvivo.ipo.filters.wrapped.jhlabs;

import com.jhlabs.image.EmbossFilter;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.filters.AbstractSourcesFilter;
import de.torvivo.ipo.filters.IpoFilter;

import java.awt.image.BufferedImage;

@IpoBean(version = "$Revision: 278 $", author = "jdoe", releaseDate = "$Date: 2010-02-27 22:05:36 +0100 (Sa, 27 Feb 2010) $", description = "see com.jhlabs.image.EmbossFilter", name = "Emboss")
public class Emboss extends AbstractSourcesFilter implements IpoFilter {

	@Override
	public BufferedImage doFilter() {
		if (sources != null && sources.length > 0 && sources[0] != null) {

			EmbossFilter ef = new EmbossFilter();

			BufferedImage src = sources[0].getSourceImage();
			// Passing null as destination has the filter allocate the result, leaving the source
			// image unchanged.
			return ef.filter(src, null);
		} else {
			throw new RuntimeException("no source to operate on.");
		}
	}

}
