/*
 * Turns the first source image into a two-color image with a ThresholdFilter. All four settings
 * are Colors. Two give the output colors, and two give threshold levels, each reduced to one
 * brightness value when doFilter runs. A new filter is configured on every call, and a missing
 * first source raises a RuntimeException.
 */
package de.torvivo.ipo.filters.wrapped.jhlabs;

import com.jhlabs.image.PixelUtils;
import com.jhlabs.image.ThresholdFilter;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.filters.AbstractSourcesFilter;
import de.torvivo.ipo.filters.IpoFilter;

import java.awt.Color;
import java.awt.image.BufferedImage;

@IpoBean(
name = "Threshold",
version = "$Revision: 610 $",
releaseDate = "$Date: 2012-02-26 05:31:29 +0100 (So, 26 Feb 2012) $",
description = "see com.jhlabs.image.ThresholdFilter",
author = "jdoe")
public class ThresholdBlackAndWhite extends AbstractSourcesFilter implements IpoFilter {

	/**
	 * There are no initializers, so each Color is null until its setter runs, and doFilter needs
	 * all four to be set.
	 */
	Color black, white, lowerThreshold, upperThreshold;
	@Override
	public BufferedImage doFilter() {
		if(sources != null && sources.length > 0 && sources[0] != null) {
		  ThresholdFilter cf = new ThresholdFilter();
		  // Every color must be non-null here, because a null one throws NullPointerException at
		  // getRGB before any filtering. The thresholds are the colors' brightness levels (0-255),
		  // measured as the filter measures each pixel; black and white are packed ARGB ints.
		  cf.setLowerThreshold(PixelUtils.brightness(lowerThreshold.getRGB()));
		  // The default greys have equal channels: every channel of #222222 is 34 and every
		  // channel of #DDDDDD is 221, so those are the levels the defaults yield.
		  cf.setUpperThreshold(PixelUtils.brightness(upperThreshold.getRGB()));
		  cf.setBlack(black.getRGB());
		  cf.setWhite(white.getRGB());
		  BufferedImage src = sources[0].getSourceImage();
		  // With a null destination, the filter allocates the output image.
		  return  cf.filter(src, null);
		}else{
		  throw new RuntimeException("no source to operate on.");
		}
	}
	public Color getBlack() {
		return black;
	}
	@IpoParam(position = 2, defaultValue = "#000000")
	public void setBlack(Color black) {
		this.black = black;
	}
	public Color getWhite() {
		return white;
	}
	@IpoParam(position = 3, defaultValue = "#FFFFFF")
	public void setWhite(Color white) {
		this.white = white;
	}
	public Color getLowerThreshold() {
		return lowerThreshold;
	}
	@IpoParam(position = 4, defaultValue = "#222222")
	public void setLowerThreshold(Color lowerThreshold) {
		this.lowerThreshold = lowerThreshold;
	}
	public Color getUpperThreshold() {
		return upperThreshold;
	}
	@IpoParam(position = 5, defaultValue = "#DDDDDD")
	public void setUpperThreshold(Color upperThreshold) {
		this.upperThreshold = upperThreshold;
	}
	
}
