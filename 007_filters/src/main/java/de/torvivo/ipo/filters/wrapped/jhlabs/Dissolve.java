/*
 * Dissolves the first source image with the JHLabs dissolve filter, passing density and softness
 * from fields filled by their annotated setters. Both fields start at 0 until set, while the
 * annotations declare 1 and 0 as defaults at positions 1 and 2.
 */
package de.torvivo.ipo.filters.wrapped.jhlabs;

import com.jhlabs.image.DissolveFilter;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.filters.AbstractSourcesFilter;
import de.torvivo.ipo.filters.IpoFilter;

import java.awt.image.BufferedImage;

@IpoBean(version = "$Revision: 610 $", author = "jdoe",
		releaseDate = "$Date: 2012-02-26 05:31:29 +0100 (So, 26 Feb 2012) $",
		description = "see com.jhlabs.image.DissolveFilter",
		name = "Dissolve")
public class Dissolve extends AbstractSourcesFilter implements IpoFilter {

	@Override
	public BufferedImage doFilter() {
		// Only the first source is read; a missing array, an empty array or a null first entry
		// throws instead of returning an image.
		if (sources != null && sources.length > 0 && sources[0] != null) {

			DissolveFilter cf = new DissolveFilter();
			cf.setDensity(density);
			cf.setSoftness(softness);
			BufferedImage src = sources[0].getSourceImage();
			return cf.filter(src, null);
		} else {
			throw new RuntimeException("no source to operate on.");
		}
	}

	float density;

	public float getDensity() {
		return density;
	}

	@IpoParam(position = 1, defaultValue = "1")
	public void setDensity(float density) {
		this.density = density;
	}

	float softness;

	public float getSoftness() {
		return softness;
	}

	@IpoParam(position = 2, defaultValue = "0")
	public void setSoftness(float softness) {
		this.softness = softness;
	}

}
