/*
 * Cuts the first source image down to a fixed number of colours through a jhlabs QuantizeFilter,
 * forwarding the colour count and the dither and serpentine flags. Each call builds a new filter
 * from the current fields, so the three setters must run before doFilter.
 */
package de.torvivo.ipo.filters.wrapped.jhlabs;

import com.jhlabs.image.QuantizeFilter;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.filters.AbstractSourcesFilter;
import de.torvivo.ipo.filters.IpoFilter;

import java.awt.image.BufferedImage;

/**
 * Algorithmically reduces the number of colors of the image.
 * 
 */
@IpoBean(name = "Quantize", 
		 description = "see com.jhlabs.image.QuantizeFilter", 
		 version = "$Revision: 610 $",
		 author = "mmuster", 
		 releaseDate = "$Date: 2012-02-26 05:31:29 +0100 (So, 26 Feb 2012) $") 
public class Quantize extends AbstractSourcesFilter implements IpoFilter
{

	/**
	 * All three fields start at Java defaults (0, false, false). Until the setters run, the
	 * serpentine flag differs from its annotated default of true, and the colour count differs
	 * from its default of 40.
	 */
	private int numColors;
	boolean dither;
	boolean serpentine;
	
	@Override
	public BufferedImage doFilter() {
        if(this.sources==null||this.sources.length<=0||this.sources[0]==null){
            throw new RuntimeException("no source to operate on.");
        }
        QuantizeFilter cf = new QuantizeFilter();
        cf.setNumColors(numColors);
        cf.setDither(dither);
        cf.setSerpentine(serpentine);
        BufferedImage src = sources[0].getSourceImage();
        return cf.filter(src, null);
	}

	public int getNumColors() {
		return numColors;
	}

	@IpoParam(position = 2, defaultValue = "40")
	public void setNumColors(int numColors) {
		this.numColors = numColors;
	}

	public boolean isDither() {
		return dither;
	}

	@IpoParam(position = 3, defaultValue = "false" )
	public void setDither(boolean dither) {
		this.dither = dither;
	}

	public boolean isSerpentine() {
		return serpentine;
	}

	@IpoParam(position = 4, defaultValue = "true" )
	public void setSerpentine(boolean serpentine) {
		this.serpentine = serpentine;
	}
	
}
