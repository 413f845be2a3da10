/*
 * Converts the first source image with the JHLabs grayscale filter and returns the new image; no
 * parameters are exposed.
 */
package de.torvivo.ipo.filters.wrapped.jhlabs;

import com.jhlabs.image.GrayscaleFilter;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.filters.AbstractSourcesFilter;
import de.torvivo.ipo.filters.IpoFilter;

import java.awt.image.BufferedImage;

@IpoBean(version = "$Revision: 610 $", author = "jdoe",
		releaseDate = "$Date: 2012-02-26 05:31:29 +0100 (So, 26 Feb 2012) $",
		description = "see com.jhlabs.image.GrayscaleFilter",
		name = "Grayscale")
public class GrayScale extends AbstractSourcesFilter implements IpoFilter {

	@Override
	public BufferedImage doFilter() {
		// Only sources[0] is used; a null array, an empty array or a null first entry throws a
		// RuntimeException instead.
		if (sources != null && sources.length > 0 && sources[0] != null) {

			GrayscaleFilter cf = new GrayscaleFilter();
			BufferedImage src = sources[0].getSourceImage();
			return cf.filter(src, null);
		} else {
			throw new RuntimeException("no source to operate on.");
		}
	}
}
