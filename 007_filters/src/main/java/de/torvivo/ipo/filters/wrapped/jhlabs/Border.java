/*
 * Adds a border to the first source image through BorderFilterFix, which is built fresh on each
 * call from the four edge widths and the colour. The fields start at zero and null, while the
 * parameter annotations declare 5 per side and black as defaults. Missing sources raise a
 * RuntimeException.
 */
package de.torvivo.ipo.filters.wrapped.jhlabs;

import com.jhlabs.image.BorderFilterFix;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.filters.AbstractSourcesFilter;
import de.torvivo.ipo.filters.IpoFilter;

import java.awt.Color;
import java.awt.image.BufferedImage;

@IpoBean(version = "$Revision: 610 $", author = "jdoe", releaseDate = "$Date: 2012-02-26 05:31:29 +0100 (So, 26 Feb 2012) $", description = "see com.jhlabs.image.BorderFilter", name = "Border")
public class Border extends AbstractSourcesFilter implements IpoFilter {
    private int leftBorder;
    private int rightBorder;
    private int topBorder;
    private int bottomBorder;
    private Color borderColor;
    
    /* (non-Javadoc)
	 * @see de.torvivo.ipo.filters.IpoFilter#doFilter()
	 */
    @Override
	public BufferedImage doFilter() {
    	if (sources != null && sources.length >0 && sources[0] != null) {
    		// The constructor takes left, top, right, bottom, which differs from the field order
    		// here, so keep this argument order when editing.
    		BorderFilterFix cf = new BorderFilterFix(leftBorder, topBorder, rightBorder, bottomBorder, borderColor);
        	BufferedImage src = sources[0].getSourceImage();
        	// A null destination asks the filter to allocate the result image.
        	return cf.filter(src, null);
        } else { 
        	throw new RuntimeException("no source to operate on.");
        }
    }

    /**
     * @return the leftBorder
     */
    public int getLeftBorder() {
        return leftBorder;
    }

    /**
     * @param leftBorder the leftBorder to set
     */
    @IpoParam(position = 1, defaultValue = "5")
    public void setLeftBorder(int leftBorder) {
        this.leftBorder = leftBorder;
    }

    /**
     * @return the rightBorder
     */
    public int getRightBorder() {
        return rightBorder;
    }

    /**
     * @param rightBorder the rightBorder to set
     */
    @IpoParam(position = 2, defaultValue="5")
    public void setRightBorder(int rightBorder) {
        this.rightBorder = rightBorder;
    }

    /**
     * @return the topBorder
     */
    public int getTopBorder() {
        return topBorder;
    }

    /**
     * @param topBorder the topBorder to set
     */
    @IpoParam(position = 3, defaultValue="5")
    public void setTopBorder(int topBorder) {
        this.topBorder = topBorder;
    }

    /**
     * @return the bottomBorder
     */
    public int getBottomBorder() {
        return bottomBorder;
    }

    /**
     * @param bottomBorder the bottomBorder to set
     */
    @IpoParam(position = 4, defaultValue="5")
    public void setBottomBorder(int bottomBorder) {
        this.bottomBorder = bottomBorder;
    }

    /**
     * @return the borderColor
     */
    public Color getBorderColor() {
        return borderColor;
    }

    /**
     * @param borderColor the borderColor to set
     */
    @IpoParam(position = 5, defaultValue="#000000", type="color")
    public void setBorderColor(Color borderColor) {
        // Stored as given, including null, and passed to the filter unchanged on the next
        // doFilter.
        this.borderColor = borderColor;
    }

}
