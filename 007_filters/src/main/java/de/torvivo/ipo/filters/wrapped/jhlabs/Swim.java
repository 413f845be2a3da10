/*
 * Runs SwimFilter on the first source image. Six float settings live in private fields whose
 * initializers equal the @IpoParam defaults. doFilter copies all six onto a new SwimFilter before
 * filtering, so each call uses the latest setter values. Without a usable first source it throws a
 * RuntimeException.
 */
package de.torvivo.ipo.filters.wrapped.jhlabs;

import com.jhlabs.image.SwimFilter;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.filters.AbstractSourcesFilter;
import de.torvivo.ipo.filters.IpoFilter;

import java.awt.image.BufferedImage;

@IpoBean(
name = "Swim",
version = "$Revision: 610 $",
releaseDate = "$Date: 2012-02-26 05:31:29 +0100 (So, 26 Feb 2012) $",
description = "see com.jhlabs.image.SwimFilter",
author = "jdoe")
public class Swim extends AbstractSourcesFilter implements IpoFilter {

	private float scale = 32.0f;
    private float stretch = 1.0f;
    private float angle = 0.0f;
    private float amount = 1.0f;
    private float turbulence = 1.0f;
    private float time = 0.0f;
	
	@Override
	public BufferedImage doFilter() {
		// This check covers a null array, an empty array and a null first entry. Any sources after
		// the first are ignored.
		if(sources != null && sources.length > 0 && sources[0] != null) {
			SwimFilter cf = new SwimFilter();
			cf.setScale(scale);
	        cf.setStretch(stretch);
	        // The angle is passed as stored, without the degree-to-radian conversion that Shadow
	        // applies.
	        cf.setAngle(angle);
	        cf.setAmount(amount);
	        cf.setTurbulence(turbulence);
	        cf.setTime(time);
			BufferedImage src = sources[0].getSourceImage();
			// A null destination asks the filter to create the result image.
			return cf.filter(src, null);
		} else {
			throw new RuntimeException("no source to operate on.");
		}
	}

	public float getScale() {
		return scale;
	}

	@IpoParam(position = 1, defaultValue = "32")
	public void setScale(float scale) {
		this.scale = scale;
	}

	public float getStretch() {
		return stretch;
	}

	@IpoParam(position = 2, defaultValue = "1")
	public void setStretch(float stretch) {
		this.stretch = stretch;
	}

	public float getAngle() {
		return angle;
	}

	@IpoParam(position = 3, defaultValue = "0")
	public void setAngle(float angle) {
		this.angle = angle;
	}

	public float getAmount() {
		return amount;
	}

	@IpoParam(position = 4, defaultValue = "1")
	public void setAmount(float amount) {
		this.amount = amount;
	}

	public float getTurbulence() {
		return turbulence;
	}

	@IpoParam(position = 5, defaultValue = "1")
	public void setTurbulence(float turbulence) {
		this.turbulence = turbulence;
	}

	public float getTime() {
		return time;
	}

	@IpoParam(position = 6, defaultValue = "0")
	public void setTime(float time) {
		this.time = time;
	}

}
