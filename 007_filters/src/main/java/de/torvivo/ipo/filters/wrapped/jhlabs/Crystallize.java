/*
 * Applies a jhlabs CrystallizeFilter to the first source image, configured from edge colour, edge
 * fading, edge thickness and scale. A new filter is built per call, and the colour is handed over
 * as a packed ARGB int. Edge thickness starts at 0.4 and fading starts off, matching their
 * annotation defaults, while the colour starts null and the scale at 0.
 */
package de.torvivo.ipo.filters.wrapped.jhlabs;

import com.jhlabs.image.CrystallizeFilter;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.filters.AbstractSourcesFilter;
import de.torvivo.ipo.filters.IpoFilter;

import java.awt.Color;
import java.awt.image.BufferedImage;

@IpoBean(version = "$Revision: 610 $", author = "jdoe", releaseDate = "$Date: 2012-02-26 05:31:29 +0100 (So, 26 Feb 2012) $", description = "see com.jhlabs.image.CrystallizeFilter", name = "Crystallize")
public class Crystallize extends AbstractSourcesFilter implements IpoFilter {

    private float edgeThickness = 0.4f;

    private boolean fadeEdges = false;

    private Color edgeColor;
    /**
     * Read at filter time; 0 until set, with 32 declared as the annotation default.
     */
    private float scale;

    /* (non-Javadoc)
	 * @see de.torvivo.ipo.filters.IpoFilter#doFilter()
	 */
    @Override
	public BufferedImage doFilter() {
        if (sources != null && sources.length >0 && sources[0] != null) {
        	CrystallizeFilter cf = new CrystallizeFilter();            
        	// Precondition: edgeColor must be set, since getRGB is called on it; a null colour
        	// throws NullPointerException here before any pixel work. getRGB packs alpha, red,
        	// green and blue into one int, e.g. opaque black gives 0xFF000000.
        	cf.setEdgeColor(edgeColor.getRGB());
        	cf.setFadeEdges(fadeEdges);
        	cf.setEdgeThickness(edgeThickness);
        	cf.setScale(scale);
        	BufferedImage src = sources[0].getSourceImage();
        	return cf.filter(src, null);
        } else { 
        	throw new RuntimeException("no source to operate on.");
        }
    }

	/**
	 * @return the edgeThickness
	 */
	public float getEdgeThickness() {
		return edgeThickness;
	}

	/**
	 * @param edgeThickness the edgeThickness to set
	 */
    @IpoParam(position = 1, defaultValue = "0.4")
	public void setEdgeThickness(float edgeThickness) {
		this.edgeThickness = edgeThickness;
	}

	/**
	 * @return the fadeEdges
	 */
	public boolean isFadeEdges() {
		return fadeEdges;
	}

	/**
	 * @param fadeEdges the fadeEdges to set
	 */
    @IpoParam(position = 2, defaultValue = "false")
	public void setFadeEdges(boolean fadeEdges) {
		this.fadeEdges = fadeEdges;
	}

	/**
	 * @return the edgeColor
	 */
	public Color getEdgeColor() {
		return edgeColor;
	}

	/**
	 * @param edgeColor the edgeColor to set
	 */
    @IpoParam(position = 3, defaultValue = "black")
	public void setEdgeColor(Color edgeColor) {
		this.edgeColor = edgeColor;
	}

	/**
	 * @return the scale
	 */
	public float getScale() {
		return scale;
	}

	/**
	 * @param scale the scale to set
	 */
    @IpoParam(position = 4, defaultValue="32")
	public void setScale(float scale) {
		this.scale = scale;
	}

}
