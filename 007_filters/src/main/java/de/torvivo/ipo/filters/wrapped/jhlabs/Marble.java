/*
 * Distorts the first source image with the JHLabs marble filter, using four values held in fields
 * set by annotated setters. The x and y scales, amount and turbulence are copied into a new filter
 * in that order on each doFilter call, so the filter keeps no state between runs.
 */
package de.torvivo.ipo.filters.wrapped.jhlabs;

import com.jhlabs.image.MarbleFilter;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.filters.AbstractSourcesFilter;
import de.torvivo.ipo.filters.IpoFilter;

import java.awt.image.BufferedImage;

@IpoBean(version = "$Revision: 610 $", author = "jdoe",
		releaseDate = "$Date: 2012-02-26 05:31:29 +0100 (So, 26 Feb 2012) $",
		description = "see com.jhlabs.image.MarbleFilter",
		name = "Marble")
public class Marble extends AbstractSourcesFilter implements IpoFilter {

	@Override
	public BufferedImage doFilter() {
		if (sources != null && sources.length > 0 && sources[0] != null) {

			MarbleFilter cf = new MarbleFilter();
			cf.setXScale(xScale);
			cf.setYScale(yScale);
			cf.setAmount(amount);
			cf.setTurbulence(turbulence);

			BufferedImage src = sources[0].getSourceImage();
			return cf.filter(src, null);
		} else {
			throw new RuntimeException("no source to operate on.");
		}
	}

	/**
	 * These fields are public as well as having setters; all four start at 0 until set, while the
	 * annotations declare 4, 4, 1 and 1 as defaults at positions 1 to 4.
	 */
	public float xScale;

	public float getxScale() {
		return xScale;
	}

	@IpoParam(position = 1, defaultValue = "4")
	public void setxScale(float xScale) {
		this.xScale = xScale;
	}

	public float yScale;

	public float getyScale() {
		return yScale;
	}

	@IpoParam(position = 2, defaultValue = "4")
	public void setyScale(float yScale) {
		this.yScale = yScale;
	}

	public float amount;

	public float getAmount() {
		return amount;
	}

	@IpoParam(position = 3, defaultValue = "1")
	public void setAmount(float amount) {
		this.amount = amount;
	}

	public float turbulence;

	public float getTurbulence() {
		return turbulence;
	}

	@IpoParam(position = 4, defaultValue = "1")
	public void setTurbulence(float turbulence) {
		this.turbulence = turbulence;
	}

}
