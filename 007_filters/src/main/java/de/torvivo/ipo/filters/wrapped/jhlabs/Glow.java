/*
 * Adds a glow to the first source image with the JHLabs glow filter, using two fields set through
 * annotated setters. The value called softness is handed to the filter as its radius, and amount
 * is passed as the glow amount.
 */
package de.torvivo.ipo.filters.wrapped.jhlabs;

import com.jhlabs.image.GlowFilter;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.filters.AbstractSourcesFilter;
import de.torvivo.ipo.filters.IpoFilter;

import java.awt.image.BufferedImage;

@IpoBean(version = "$Revision: 278 $", author = "jdoe", releaseDate = "$Date: 2010-02-27 22:05:36 +0100 (Sa, 27 Feb 2010) $", description = "see com.jhlabs.image.GlowFilter", name = "Glow")
public class Glow extends AbstractSourcesFilter implements IpoFilter {

	@Override
	public BufferedImage doFilter() {
		if (sources != null && sources.length > 0 && sources[0] != null) {

			GlowFilter gf = new GlowFilter();
			gf.setAmount(getAmount());
			// Softness feeds setRadius; both fields start at 0f, while the annotations declare 20
			// for softness and 0.5 for amount.
			gf.setRadius(getSoftness());

			BufferedImage src = sources[0].getSourceImage();
			return gf.filter(src, null);
		} else {
			throw new RuntimeException("no source to operate on.");
		}
	}

	float softness = 0f;
	float amount = 0f;

	public float getSoftness() {
		return softness;
	}

	@IpoParam(position = 1, defaultValue = "20")
	public void setSoftness(float value) {
		this.softness = value;
	}

	public float getAmount() {
		return amount;
	}

	@IpoParam(position = 2, defaultValue = "0.5")
	public void setAmount(float value) {
		this.amount = value;
	}
}
