/*
 * Applies a WaterFilter to the first source image. Six float settings sit in private fields and
 * are copied onto a new filter at every doFilter call. A setter change therefore affects only
 * later calls, and no filter state is kept between calls.
 */
package de.torvivo.ipo.filters.wrapped.jhlabs;

import com.jhlabs.image.WaterFilter;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.filters.AbstractSourcesFilter;
import de.torvivo.ipo.filters.IpoFilter;

import java.awt.image.BufferedImage;

@IpoBean(
name = "Water",
version = "$Revision: 610 $",
releaseDate = "$Date: 2012-02-26 05:31:29 +0100 (So, 26 Feb 2012) $",
description = "see com.jhlabs.image.WaterFilter",
author = "jdoe")
public class Water extends AbstractSourcesFilter implements IpoFilter {

	private float wavelength = 16f;
    private float amplitude = 10f;
    private float phase = 0f;
    private float centreX = 0.5f;
    private float centreY = 0.5f;
    private float radius = 50f;
    
	@Override
	public BufferedImage doFilter() {
		// A null or empty sources array, or a null first entry, leads to the RuntimeException
		// below. Sources after the first are ignored.
		if(sources != null && sources.length > 0 && sources[0] != null) {
			WaterFilter cf = new WaterFilter();
			cf.setWavelength(wavelength);
	        cf.setAmplitude(amplitude);
	        cf.setPhase(phase);
	        cf.setCentreX(centreX);
	        cf.setCentreY(centreY);
	        cf.setRadius(radius);
			BufferedImage src = sources[0].getSourceImage();
			// A null destination asks the filter to create the output image.
			return cf.filter(src, null);
		} else {
			throw new RuntimeException("no source to operate on.");
		}
	}

	public float getWavelength() {
		return wavelength;
	}

	@IpoParam(position = 1, defaultValue = "16")
	public void setWavelength(float wavelength) {
		this.wavelength = wavelength;
	}

	public float getAmplitude() {
		return amplitude;
	}

	@IpoParam(position = 2, defaultValue = "10")
	public void setAmplitude(float amplitude) {
		this.amplitude = amplitude;
	}

	public float getPhase() {
		return phase;
	}

	@IpoParam(position = 3, defaultValue = "0")
	public void setPhase(float phase) {
		this.phase = phase;
	}

	public float getCentreX() {
		return centreX;
	}

	@IpoParam(position = 4, defaultValue = "0.5")
	public void setCentreX(float centreX) {
		this.centreX = centreX;
	}

	public float getCentreY() {
		return centreY;
	}

	@IpoParam(position = 5, defaultValue = "0.5")
	public void setCentreY(float centreY) {
		this.centreY = centreY;
	}

	public float getRadius() {
		return radius;
	}

	@IpoParam(position = 6, defaultValue = "50")
	public void setRadius(float radius) {
		this.radius = radius;
	}

}
