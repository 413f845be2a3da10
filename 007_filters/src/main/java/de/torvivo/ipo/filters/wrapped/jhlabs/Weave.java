/*
 * Runs a WeaveFilter with its own settings on the first source image, building a new filter on
 * every call. A null or empty sources array, or a null first entry, raises a RuntimeException.
 */
package de.torvivo.ipo.filters.wrapped.jhlabs;

import com.jhlabs.image.WeaveFilter;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.filters.AbstractSourcesFilter;
import de.torvivo.ipo.filters.IpoFilter;

import java.awt.image.BufferedImage;

@IpoBean(
name = "Weave",
version = "$Revision: 610 $",
releaseDate = "$Date: 2012-02-26 05:31:29 +0100 (So, 26 Feb 2012) $",
description = "see com.jhlabs.image.WeaveFilter",
author = "jdoe")
public class Weave extends AbstractSourcesFilter implements IpoFilter {

	@Override
	public BufferedImage doFilter() {
		if(sources != null && sources.length > 0 && sources[0] != null) {
		  WeaveFilter cf = new WeaveFilter();
		  BufferedImage src = sources[0].getSourceImage();
		  // With a null destination, the filter creates the output image itself.
		  return  cf.filter(src, null);
		}else{
		  throw new RuntimeException("no source to operate on.");
		}
	}
	
}
