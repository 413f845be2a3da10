/*
 * Despeckles the first source image by running one jhlabs DespeckleFilter repeatedly, with each
 * pass taking the previous pass's output.
 */
package de.torvivo.ipo.filters.wrapped.jhlabs;

import com.jhlabs.image.DespeckleFilter;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.filters.AbstractSourcesFilter;
import de.torvivo.ipo.filters.IpoFilter;

import java.awt.image.BufferedImage;

@IpoBean(version = "$Revision: 278 $", author = "jdoe", releaseDate = "$Date: 2010-02-27 22:05:36 +0100 (Sa, 27 Feb 2010) $", description = "see com.jhlabs.image.DespeckleFilter", name = "Despeckle")
public class Despeckle extends AbstractSourcesFilter implements IpoFilter {
    /**
     * Starts at 0; the annotation declares 1 as default.
     */
    int iterations;
    /* (non-Javadoc)
	 * @see de.torvivo.ipo.filters.IpoFilter#doFilter()
	 */
    @Override
	public BufferedImage doFilter() {
    	if (sources != null && sources.length >0 && sources[0] != null) {
        	DespeckleFilter df = new DespeckleFilter();
        	BufferedImage src = sources[0].getSourceImage();
        	BufferedImage bi = src;
        	// Clamps the pass count: -3 becomes 1, 50 becomes 20, and 0 stays 0, so the loop does
        	// not run and the source image itself is returned.
        	int cnt = getIterations();
        	if(cnt < 0)
        		cnt = 1;
        	if(cnt > 20)
        		cnt = 20;
        	
        	for (int i = 0; i<cnt; i++){
        		// With a null destination, each pass gets a newly allocated output image.
        		bi = df.filter(bi, null);
        	}
        	return bi;
        } else { 
        	throw new RuntimeException("no source to operate on.");
        }
    }

    
    
	/**
	 * @return the iterations
	 */
	public int getIterations() {
		return iterations;
	}


	/**
	 * @param iterations the iterations to set
	 */
    @IpoParam(position = 1, defaultValue="1")
	public void setIterations(int iterations) {
		this.iterations = iterations;
	}

}
