/*
 * Renders the first source image as a colour halftone through a jhlabs ColorHalftoneFilter. Dot
 * radius and the cyan, magenta and yellow screen angles are kept in degrees on this bean. They are
 * copied into a new filter on each call, with the angles converted to radians first. The field
 * initialisers match the annotation defaults.
 */
package de.torvivo.ipo.filters.wrapped.jhlabs;

import com.jhlabs.image.ColorHalftoneFilter;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.filters.AbstractSourcesFilter;
import de.torvivo.ipo.filters.IpoFilter;

import java.awt.image.BufferedImage;

@IpoBean(version = "$Revision: 610 $", author = "jdoe", releaseDate = "$Date: 2012-02-26 05:31:29 +0100 (So, 26 Feb 2012) $", description = "see com.jhlabs.image.ColorHalftoneFilter", name = "ColorHalftone")
public class ColorHalftone extends AbstractSourcesFilter implements IpoFilter {
	private float dotRadius = 2;
	/**
	 * Stored in degrees, as the setters receive them; only doFilter does the conversion.
	 */
	private float cyanScreenAngle=108;
	private float magentaScreenAngle=162;
	private float yellowScreenAngle=90;

    /* (non-Javadoc)
	 * @see de.torvivo.ipo.filters.IpoFilter#doFilter()
	 */
    @Override
	public BufferedImage doFilter() {
    	if (sources != null && sources.length >0 && sources[0] != null) {
    		ColorHalftoneFilter cf = new ColorHalftoneFilter();
        	cf.setdotRadius(dotRadius);
        	// Math.toRadians returns a double that is narrowed to float: 108, 162 and 90 degrees
        	// become about 1.885, 2.827 and 1.571.
        	cf.setCyanScreenAngle((float)Math.toRadians(cyanScreenAngle));
        	cf.setMagentaScreenAngle((float)Math.toRadians(magentaScreenAngle));
        	cf.setYellowScreenAngle((float)Math.toRadians(yellowScreenAngle));
        	BufferedImage src = sources[0].getSourceImage();
        	// Null destination: the filter allocates the output image.
        	return cf.filter(src, null);
        } else { 
        	throw new RuntimeException("no source to operate on.");
        }
    }

    /**
     * @return the dotRadius
     */
    public float getDotRadius() {
        return dotRadius;
    }

    /**
     * @param dotRadius the dotRadius to set
     */
    @IpoParam(position = 1, defaultValue = "2")
    public void setDotRadius(float dotRadius) {
        // Any value is accepted and reaches the filter unchanged.
        this.dotRadius = dotRadius;
    }

    /**
     * @return the cyanScreenAngle
     */
    public float getCyanScreenAngle() {
        return cyanScreenAngle;
    }

    /**
     * @param cyanScreenAngle the cyanScreenAngle to set
     */
    @IpoParam(position = 2, defaultValue="108")
    public void setCyanScreenAngle(float cyanScreenAngle) {
        this.cyanScreenAngle = cyanScreenAngle;
    }

    /**
     * @return the magentaScreenAngle
     */
    public float getMagentaScreenAngle() {
        return magentaScreenAngle;
    }

    /**
     * @param magentaScreenAngle the magentaScreenAngle to set
     */
    @IpoParam(position = 3, defaultValue="162")
    public void setMagentaScreenAngle(float magentaScreenAngle) {
        this.magentaScreenAngle = magentaScreenAngle;
    }

    /**
     * @return the yellowScreenAngle
     */
    public float getYellowScreenAngle() {
        return yellowScreenAngle;
    }

    /**
     * @param yellowScreenAngle the yellowScreenAngle to set
     */
    @IpoParam(position = 4, defaultValue="90")
    public void setYellowScreenAngle(float yellowScreenAngle) {
        this.yellowScreenAngle = yellowScreenAngle;
    }

}
