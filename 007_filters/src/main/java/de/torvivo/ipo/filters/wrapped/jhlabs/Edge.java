/*
 * Runs the JHLabs edge filter on the first source image with the library's own settings, and
 * exposes no parameters.
 */
package de.torvivo.ipo.filters.wrapped.jhlabs;

import com.jhlabs.image.EdgeFilter;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.filters.AbstractSourcesFilter;
import de.torvivo.ipo.filters.IpoFilter;

import java.awt.image.BufferedImage;

@IpoBean(version = "$Revision: 610 $", author = "jdoe", releaseDate = "$Date: 2012-02-26 05:31:29 +0100 (So, 26 Feb 2012) $", description = "see com.jhlabs.image.EdgeFilter", name = "Edge")
public class Edge extends AbstractSourcesFilter implements IpoFilter {

	@Override
	public BufferedImage doFilter() {
		// A missing first source, whether the array is null, empty or starts with null, ends in a
		// RuntimeException.
		if (sources != null && sources.length > 0 && sources[0] != null) {

			EdgeFilter cf = new EdgeFilter();

			BufferedImage src = sources[0].getSourceImage();
			return cf.filter(src, null);
		} else {
			throw new RuntimeException("no source to operate on.");
		}
	}

}
