/*
 * Runs a jhlabs OilFilter over the first source image, using a neighbourhood range and a number of
 * intensity levels held on this bean. Both settings are copied into a fresh filter on each call,
 * so changing them between runs takes effect on the next doFilter.
 */
package de.torvivo.ipo.filters.wrapped.jhlabs;

import com.jhlabs.image.OilFilter;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.filters.AbstractSourcesFilter;
import de.torvivo.ipo.filters.IpoFilter;

import java.awt.image.BufferedImage;

/**
 * see com.jhlabs.image.OilFilter.
 * 
 *   
 */
@IpoBean(name = "Oil", 
		 description = "see com.jhlabs.image.OilFilter", 
		 version = "$Revision: 278 $",
		 author = "mmuster", 
		 releaseDate = "$Date: 2010-02-27 22:05:36 +0100 (Sa, 27 Feb 2010) $") 
public class Oil extends AbstractSourcesFilter implements IpoFilter
{

	/**
	 * These initial values match the annotated defaults, so a bean whose setters are never called
	 * still runs with range 3 and 256 levels.
	 */
	int range = 3;
	int levels = 256;
	
	@Override
	public BufferedImage doFilter() {
        if(this.sources==null||this.sources.length<=0||this.sources[0]==null){
            throw new RuntimeException("no source to operate on.");
        }
        OilFilter f = new OilFilter();
        f.setRange(this.getRange());
        f.setLevels(this.getLevels());
        BufferedImage src = sources[0].getSourceImage();
        return f.filter(src, null);
	}

	public int getRange() {
		return range;
	}

	@IpoParam(position = 1, defaultValue = "3")
	public void setRange(int range) {
		this.range = range;
	}

	public int getLevels() {
		return levels;
	}

	@IpoParam(position = 1, defaultValue = "256")
	public void setLevels(int levels) {
		this.levels = levels;
	}	
	
}
