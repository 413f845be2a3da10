/*
 * Reduces the first source image to a given number of levels per channel through a jhlabs
 * PosterizeFilter. The stored level count is copied into a new filter on each call.
 */
package de.torvivo.ipo.filters.wrapped.jhlabs;

import com.jhlabs.image.PosterizeFilter;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.filters.AbstractSourcesFilter;
import de.torvivo.ipo.filters.IpoFilter;

import java.awt.image.BufferedImage;

/**
 * Reduces the number of levels of each color channel.
 * 
 */
@IpoBean(name = "Posterize", 
		 description = "see com.jhlabs.image.PosterizeFilter", 
		 version = "$Revision: 610 $",
		 author = "mmuster", 
		 releaseDate = "$Date: 2012-02-26 05:31:29 +0100 (So, 26 Feb 2012) $") 
public class Posterize extends AbstractSourcesFilter implements IpoFilter
{

	/**
	 * Starts at 0 rather than the annotated default of 12 until setLevels is called.
	 */
	private int levels;

	@Override
	public BufferedImage doFilter() {
		if(this.sources==null||this.sources.length<=0||this.sources[0]==null){
			throw new RuntimeException("no source to operate on.");
		}
		PosterizeFilter cf = new PosterizeFilter();
		cf.setNumLevels(levels);
		BufferedImage src = sources[0].getSourceImage();
		return cf.filter(src, null);
	}

	public int getLevels() {
		return levels;
	}

	/**
	 * Position 2 is the only parameter position this bean declares.
	 */
	@IpoParam(position = 2, defaultValue = "12")
	public void setLevels(int levels) {
		this.levels = levels;
	}

}
