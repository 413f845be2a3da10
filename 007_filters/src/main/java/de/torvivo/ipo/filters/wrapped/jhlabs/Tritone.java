/*
 * Maps the first source image onto three tones with a TritoneFilter. On each doFilter call the
 * low, mid and high Colors are copied onto a fresh filter as packed ARGB ints. A missing first
 * source raises a RuntimeException.
 */
package de.torvivo.ipo.filters.wrapped.jhlabs;

import com.jhlabs.image.TritoneFilter;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.filters.AbstractSourcesFilter;
import de.torvivo.ipo.filters.IpoFilter;

import java.awt.Color;
import java.awt.image.BufferedImage;

@IpoBean(
name = "Tritone",
version = "$Revision: 610 $",
releaseDate = "$Date: 2012-02-26 05:31:29 +0100 (So, 26 Feb 2012) $",
description = "see com.jhlabs.image.TritoneFilter",
author = "jdoe")
public class Tritone extends AbstractSourcesFilter implements IpoFilter {

	/**
	 * Each tone is null until its setter runs. doFilter calls getRGB on each, so any tone left
	 * null ends the call with a NullPointerException before filtering starts.
	 */
	Color lowTone, midTone, highTone;
	
	@Override
	public BufferedImage doFilter() {
		if(sources != null && sources.length > 0 && sources[0] != null) {
		  TritoneFilter cf = new TritoneFilter();
		  // The low tone is what the filter calls its shadow color.
		  cf.setShadowColor(lowTone.getRGB());
		  cf.setMidColor(midTone.getRGB());
		  cf.setHighColor(highTone.getRGB());
		  BufferedImage src = sources[0].getSourceImage();
		  // A null destination asks the filter to create the output image.
		  return  cf.filter(src, null);
		}else{
		  throw new RuntimeException("no source to operate on.");
		}
	}
	public Color getLowTone() {
		return lowTone;
	}
	@IpoParam(position = 2, defaultValue = "#333333")
	public void setLowTone(Color lowTone) {
		this.lowTone = lowTone;
	}
	public Color getMidTone() {
		return midTone;
	}
	@IpoParam(position = 3, defaultValue = "#ff8888")
	public void setMidTone(Color midTone) {
		this.midTone = midTone;
	}
	public Color getHighTone() {
		return highTone;
	}
	@IpoParam(position = 5, defaultValue = "#ffffff")
	public void setHighTone(Color highTone) {
		this.highTone = highTone;
	}

}
