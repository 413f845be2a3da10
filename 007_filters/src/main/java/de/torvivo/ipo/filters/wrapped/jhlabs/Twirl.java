/*
 * Twirls the first source image with a TwirlFilter. Angle, centre and radius are stored in private
 * fields and copied onto a new filter on every doFilter call. A missing first source raises a
 * RuntimeException.
 */
package de.torvivo.ipo.filters.wrapped.jhlabs;

import com.jhlabs.image.TwirlFilter;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.filters.AbstractSourcesFilter;
import de.torvivo.ipo.filters.IpoFilter;

import java.awt.image.BufferedImage;

@IpoBean(
name = "Twirl",
version = "$Revision: 610 $",
releaseDate = "$Date: 2012-02-26 05:31:29 +0100 (So, 26 Feb 2012) $",
description = "see com.jhlabs.image.TwirlFilter",
author = "jdoe")
public class Twirl extends AbstractSourcesFilter implements IpoFilter {

	private float angle;
    private float centreX;
    private float centreY;
    private float radius;
	
	@Override
	public BufferedImage doFilter() {
		if(sources != null && sources.length > 0 && sources[0] != null) {
		  TwirlFilter cf = new TwirlFilter();
		  // The angle is passed as stored, without the degree-to-radian conversion that Shadow
		  // performs.
		  cf.setAngle(angle);
		  cf.setCentreX(centreX);
		  cf.setCentreY(centreY);
		  cf.setRadius(radius);
		  BufferedImage src = sources[0].getSourceImage();
		  // A null destination lets the filter create the result image.
		  return  cf.filter(src, null);
		}else{
		  throw new RuntimeException("no source to operate on.");
		}
	}
	public float getAngle() {
		return angle;
	}
	@IpoParam(position = 1, defaultValue = "0")
	public void setAngle(float angle) {
		this.angle = angle;
	}
	public float getCentreX() {
		return centreX;
	}
	@IpoParam(position = 1, defaultValue = "0.5")
	public void setCentreX(float centreX) {
		this.centreX = centreX;
	}
	public float getCentreY() {
		return centreY;
	}
	@IpoParam(position = 1, defaultValue = "0.5")
	public void setCentreY(float centreY) {
		this.centreY = centreY;
	}
	public float getRadius() {
		return radius;
	}
	@IpoParam(position = 1, defaultValue = "100")
	public void setRadius(float radius) {
		this.radius = radius;
	}
	
}
