/*
 * Runs the JHLabs diffuse filter on the first source image and returns the filtered copy. The
 * scale comes from the field set through setScale, so the setter must be called before doFilter
 * for any value other than 0.
 */
package de.torvivo.ipo.filters.wrapped.jhlabs;

import com.jhlabs.image.DiffuseFilter;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.filters.AbstractSourcesFilter;
import de.torvivo.ipo.filters.IpoFilter;

import java.awt.image.BufferedImage;

@IpoBean(version = "$Revision: 610 $", author = "jdoe",
		releaseDate = "$Date: 2012-02-26 05:31:29 +0100 (So, 26 Feb 2012) $",
		description = "see com.jhlabs.image.DiffuseFilter",
		name = "Diffuse")
public class Diffuse extends AbstractSourcesFilter implements IpoFilter {

	@Override
	public BufferedImage doFilter() {
		if (sources != null && sources.length > 0 && sources[0] != null) {

			DiffuseFilter cf = new DiffuseFilter();
			cf.setScale(scale);

			BufferedImage src = sources[0].getSourceImage();
			// A null destination makes the filter create a new image of matching size.
			return cf.filter(src, null);
		} else {
			throw new RuntimeException("no source to operate on.");
		}
	}

	float scale;

	public float getScale() {
		return scale;
	}

	@IpoParam(position = 2, defaultValue = "4")
	public void setScale(float scale) {
		this.scale = scale;
	}
}
