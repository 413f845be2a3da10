/*
 * Runs a jhlabs ReduceNoiseFilter over the first source image with the filter's built-in settings;
 * the bean has no parameters of its own.
 */
package de.torvivo.ipo.filters.wrapped.jhlabs;

import com.jhlabs.image.ReduceNoiseFilter;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.filters.AbstractSourcesFilter;
import de.torvivo.ipo.filters.IpoFilter;

import java.awt.image.BufferedImage;

/**
 * see com.jhlabs.image.ReduceNoiseFilter.
 * 
 *   
 */
@IpoBean(name = "ReduceNoise", 
		 description = "see com.jhlabs.image.ReduceNoiseFilter", 
		 version = "$Revision: 278 $",
		 author = "mmuster", 
		 releaseDate = "$Date: 2010-02-27 22:05:36 +0100 (Sa, 27 Feb 2010) $") 
public class ReduceNoise extends AbstractSourcesFilter implements IpoFilter
{

	@Override
	public BufferedImage doFilter() {
        if(this.sources==null||this.sources.length<=0||this.sources[0]==null){
            throw new RuntimeException("no source to operate on.");
        }
        // A fresh filter is built on each call. Passing null as the destination makes filter
        // return a newly created image rather than writing into the source.
        ReduceNoiseFilter f = new ReduceNoiseFilter();
        BufferedImage src = sources[0].getSourceImage();
        return f.filter(src, null);
	}

}
