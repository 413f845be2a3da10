/*
 * Runs a jhlabs PointillizeFilter over the first source image with the filter's own default
 * settings. The bean exposes no parameters, so every run of the same image is configured
 * identically.
 */
package de.torvivo.ipo.filters.wrapped.jhlabs;

import com.jhlabs.image.PointillizeFilter;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.filters.AbstractSourcesFilter;
import de.torvivo.ipo.filters.IpoFilter;

import java.awt.image.BufferedImage;

/**
 * see com.jhlabs.image.PointillizeFilter.
 * 
 */
@IpoBean(name = "Pointillize", 
		 description = "see com.jhlabs.image.PointillizeFilter", 
		 version = "$Revision: 610 $",
		 author = "mmuster", 
		 releaseDate = "$Date: 2012-02-26 05:31:29 +0100 (So, 26 Feb 2012) $") 
public class Pointillize extends AbstractSourcesFilter implements IpoFilter
{

	@Override
	public BufferedImage doFilter() {
        // An absent, empty or null-first source list ends the run with a RuntimeException before
        // any filter is built.
        if(this.sources==null||this.sources.length<=0||this.sources[0]==null){
            throw new RuntimeException("no source to operate on.");
        }
        PointillizeFilter cf = new PointillizeFilter();
        BufferedImage src = sources[0].getSourceImage();
        return cf.filter(src, null);
	}

}
