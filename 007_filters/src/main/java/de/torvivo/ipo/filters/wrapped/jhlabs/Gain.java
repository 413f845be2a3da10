/*
 * Applies the JHLabs gain filter to the first source image using gain and bias values held in
 * private fields. Both setters carry annotations with 0.5 as default, at positions 2 and 3, and
 * both fields stay 0 until those setters run.
 */
package de.torvivo.ipo.filters.wrapped.jhlabs;

import com.jhlabs.image.GainFilter;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.filters.AbstractSourcesFilter;
import de.torvivo.ipo.filters.IpoFilter;

import java.awt.image.BufferedImage;

@IpoBean(version = "$Revision: 610 $", author = "jdoe",
		releaseDate = "$Date: 2012-02-26 05:31:29 +0100 (So, 26 Feb 2012) $",
		description = "see com.jhlabs.image.GainFilter",
		name = "Gain")
public class Gain extends AbstractSourcesFilter implements IpoFilter {

	@Override
	public BufferedImage doFilter() {
		if (sources != null && sources.length > 0 && sources[0] != null) {

			GainFilter cf = new GainFilter();
			// Bias and gain are copied into a new filter on every call, so later setter calls
			// affect only later doFilter runs.
			cf.setBias(bias);
			cf.setGain(gain);

			BufferedImage src = sources[0].getSourceImage();
			return cf.filter(src, null);
		} else {
			throw new RuntimeException("no source to operate on.");
		}
	}

	private float gain;

	public float getGain() {
		return gain;
	}

	@IpoParam(position = 2, defaultValue = "0.5")
	public void setGain(float gain) {
		this.gain = gain;
	}

	private float bias;

	public float getBias() {
		return bias;
	}

	@IpoParam(position = 3, defaultValue = "0.5")
	public void setBias(float bias) {
		this.bias = bias;
	}
}
