/*
 * Wraps ShadowFilter as a configurable bean. The setters store angle, distance, opacity, radius,
 * color and two flags. doFilter copies these onto a new filter on each call and runs it on the
 * first source image, so a setter change takes effect at the next call. The angle is held in
 * degrees and converted only when it is handed over.
 */
package de.torvivo.ipo.filters.wrapped.jhlabs;

import com.jhlabs.image.ShadowFilter;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.filters.AbstractSourcesFilter;
import de.torvivo.ipo.filters.IpoFilter;

import java.awt.Color;
import java.awt.image.BufferedImage;

@IpoBean(
name = "Shadow",
version = "$Revision: 610 $",
releaseDate = "$Date: 2012-02-26 05:31:29 +0100 (So, 26 Feb 2012) $",
description = "see com.jhlabs.image.ShadowFilter",
author = "jdoe")
public class Shadow extends AbstractSourcesFilter implements IpoFilter {

	
	/**
	 * Angle in degrees. These fields have no initializers, so each number is 0 and each flag is
	 * false until its setter runs.
	 */
	float angle;
	float distance;
	float opacity;
	float radius;
	Color shadowColor;
	boolean shadowOnly;
	boolean addMargins;
	
	@Override
	public BufferedImage doFilter() {
		// Requires a non-null, non-empty sources array whose first entry is non-null. Only
		// sources[0] is read and any further sources are ignored.
		if(sources != null && sources.length > 0 && sources[0] != null) {
		  ShadowFilter cf = new ShadowFilter();
		  // Converts degrees to radians, e.g. the default 45 becomes 45 * π / 180 ≈ 0.785.
		  cf.setAngle((float)(angle *Math.PI/180.0));
		  cf.setDistance(distance);
		  cf.setOpacity(opacity);
		  cf.setRadius(radius);
		  // A null color leaves the filter's own shadow color in place instead of failing.
		  if(shadowColor != null)
			cf.setShadowColor(shadowColor.getRGB());
		  cf.setShadowOnly(shadowOnly);
		  cf.setAddMargins(addMargins);
		  BufferedImage src = sources[0].getSourceImage();
		  // A null destination asks the filter to create the output image.
		  return  cf.filter(src, null);
		}else{
		  throw new RuntimeException("no source to operate on.");
		}	
	}

	public float getAngle() {
		return angle;
	}

	@IpoParam(position = 5, defaultValue = "45")
	public void setAngle(float angle) {
		this.angle = angle;
	}

	public float getDistance() {
		return distance;
	}

	@IpoParam(position = 6, defaultValue = "10")
	public void setDistance(float distance) {
		this.distance = distance;
	}

	public float getOpacity() {
		return opacity;
	}

	@IpoParam(position = 7, defaultValue = "1")
	public void setOpacity(float opacity) {
		this.opacity = opacity;
	}

	public float getRadius() {
		return radius;
	}

	@IpoParam(position = 8, defaultValue = "10")
	public void setRadius(float radius) {
		this.radius = radius;
	}

	public boolean isShadowOnly() {
		return shadowOnly;
	}

	@IpoParam(position = 9, defaultValue = "false")
	public void setShadowOnly(boolean shadowOnly) {
		this.shadowOnly = shadowOnly;
	}

	public boolean isAddMargins() {
		return addMargins;
	}

	@IpoParam(position = 10, defaultValue = "false")
	public void setAddMargins(boolean addMargins) {
		this.addMargins = addMargins;
	}
	
	public Color getShadowColor() {
		return shadowColor;
	}

	@IpoParam(position = 11, defaultValue = "black")
	public void setShadowColor(Color shadowColor) {
		this.shadowColor = shadowColor;
	}
}
