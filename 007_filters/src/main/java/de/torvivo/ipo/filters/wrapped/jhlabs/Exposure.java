/*
 * Brightens or darkens the first source image through the JHLabs exposure filter, taking the
 * exposure factor from a field set via the annotated setter. The field is 0 until setExposure is
 * called, while the annotation lists 1 as its default at position 2.
 */
package de.torvivo.ipo.filters.wrapped.jhlabs;

import com.jhlabs.image.ExposureFilter;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.filters.AbstractSourcesFilter;
import de.torvivo.ipo.filters.IpoFilter;

import java.awt.image.BufferedImage;

@IpoBean(version = "$Revision: 610 $", author = "jdoe",
		releaseDate = "$Date: 2012-02-26 05:31:29 +0100 (So, 26 Feb 2012) $",
		description = "see com.jhlabs.image.ExposureFilter",
		name = "Exposure")
public class Exposure extends AbstractSourcesFilter implements IpoFilter {

	@Override
	public BufferedImage doFilter() {
		// Without a non-null first source the method throws; extra sources are never read.
		if (sources != null && sources.length > 0 && sources[0] != null) {

			ExposureFilter cf = new ExposureFilter();
			cf.setExposure(exposure);
			BufferedImage src = sources[0].getSourceImage();
			return cf.filter(src, null);
		} else {
			throw new RuntimeException("no source to operate on.");
		}
	}

	float exposure;

	public float getExposure() {
		return exposure;
	}

	@IpoParam(position = 2, defaultValue = "1")
	public void setExposure(float exposure) {
		this.exposure = exposure;
	}
}
