/*
 * Runs a jhlabs BumpFilter with its default settings on the first source image and returns the
 * filter's result; no parameters are exposed.
 */
package de.torvivo.ipo.filters.wrapped.jhlabs;

import com.jhlabs.image.BumpFilter;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.filters.AbstractSourcesFilter;
import de.torvivo.ipo.filters.IpoFilter;

import java.awt.image.BufferedImage;

@IpoBean(version = "$Revision: 278 $", author = "jdoe", releaseDate = "$Date: 2010-02-27 22:05:36 +0100 (Sa, 27 Feb 2010) $", description = "see com.jhlabs.image.BumpFilter", name = "Bump")
public class Bump extends AbstractSourcesFilter implements IpoFilter {

    /* (non-Javadoc)
	 * @see de.torvivo.ipo.filters.IpoFilter#doFilter()
	 */
    @Override
	public BufferedImage doFilter() {
    	if (sources != null && sources.length >0 && sources[0] != null) {
        	BumpFilter f = new BumpFilter();
        	BufferedImage src = sources[0].getSourceImage();
        	return f.filter(src, null);
        } else { 
        	// Reached when sources is null, empty or starts with null.
        	throw new RuntimeException("no source to operate on.");
        }
    }

}
