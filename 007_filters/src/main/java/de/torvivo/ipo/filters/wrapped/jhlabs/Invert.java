/*
 * Inverts the colours of the first source image with the JHLabs invert filter and returns the new
 * image; there are no parameters.
 */
package de.torvivo.ipo.filters.wrapped.jhlabs;

import com.jhlabs.image.InvertFilter;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.filters.AbstractSourcesFilter;
import de.torvivo.ipo.filters.IpoFilter;

import java.awt.image.BufferedImage;

@IpoBean(version = "$Revision: 610 $", author = "jdoe",
		releaseDate = "$Date: 2012-02-26 05:31:29 +0100 (So, 26 Feb 2012) $",
		description = "see com.jhlabs.image.InvertFilter",
		name = "Invert")
public class Invert extends AbstractSourcesFilter implements IpoFilter {

	@Override
	public BufferedImage doFilter() {
		// With no usable first source, because the array is null, empty or starts with null, the
		// method throws.
		if (sources != null && sources.length > 0 && sources[0] != null) {

			InvertFilter cf = new InvertFilter();

			BufferedImage src = sources[0].getSourceImage();
			return cf.filter(src, null);
		} else {
			throw new RuntimeException("no source to operate on.");
		}
	}

}
