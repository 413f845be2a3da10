/*
 * Sharpens the first source image with a SharpenFilter that takes no settings here. A new filter
 * is built on each doFilter call. A missing first source raises a RuntimeException instead of
 * returning an image.
 */
package de.torvivo.ipo.filters.wrapped.jhlabs;

import com.jhlabs.image.SharpenFilter;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.filters.AbstractSourcesFilter;
import de.torvivo.ipo.filters.IpoFilter;

import java.awt.image.BufferedImage;

@IpoBean(
name = "Sharpen",
version = "$Revision: 278 $",
releaseDate = "$Date: 2010-02-27 22:05:36 +0100 (Sa, 27 Feb 2010) $",
description = "see com.jhlabs.image.SharpenFilter",
author = "jdoe")
public class Sharpen extends AbstractSourcesFilter implements IpoFilter {

	@Override
	public BufferedImage doFilter() {
		if(sources != null && sources.length > 0 && sources[0] != null) {
		  SharpenFilter f = new SharpenFilter();
		  BufferedImage src = sources[0].getSourceImage();
		  return  f.filter(src, null);
		}else{
		  throw new RuntimeException("no source to operate on.");
		}
	}
	
}
