/*
 * Mirrors the first source image horizontally, vertically or both by drawing it through a
 * scale-and-translate transform into a new image of the same size and type.
 */
package de.torvivo.ipo.filters.rastaq;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.filters.AbstractSourcesFilter;
import de.torvivo.ipo.filters.IpoFilter;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

@IpoBean(version = "$Revision: 610 $", author = "jdoe", releaseDate = "$Date: 2012-02-26 05:31:29 +0100 (So, 26 Feb 2012) $", description = "Flips the image on x or y", name = "Flip")
public class Flip extends AbstractSourcesFilter implements IpoFilter {
	boolean flipX;
	boolean flipY;
    /* (non-Javadoc)
	 * @see de.torvivo.ipo.filters.IpoFilter#doFilter()
	 */
    @Override
	public BufferedImage doFilter() {
    	if (sources != null && sources.length >0 && sources[0] != null) {
    		BufferedImage src = sources[0].getSourceImage();
    		// Throws IllegalArgumentException if the source type is TYPE_CUSTOM, since that type
    		// cannot be passed to this constructor.
    		BufferedImage dst = new BufferedImage(src.getWidth(), src.getHeight(), src.getType());
    		Graphics2D g = (Graphics2D)dst.getGraphics();
    		AffineTransform at = AffineTransform.getScaleInstance(flipX?-1:1,flipY?-1:1);
    		// Concatenating applies the translation first, then the scale: with width 100, x
    		// becomes 100 minus x, so column 0 to 1 lands at 99 to 100 and the image stays in
    		// bounds.
    		at.concatenate(AffineTransform.getTranslateInstance(flipX?-src.getWidth():0,flipY?-src.getHeight():0));
    		g.drawImage(src, at, null);
    		g.dispose();
    		return dst;
        } else { 
        	// Also thrown when the array is empty or its first entry is null.
        	throw new RuntimeException("no source to operate on.");
        }
    }

    /**
     * @return the flipX
     */
    public boolean isFlipX() {
        return flipX;
    }

    /**
     * @param flipX the flipX to set
     */
    @IpoParam(position = 1, defaultValue = "true")
    public void setFlipX(boolean flipX) {
        this.flipX = flipX;
    }

    /**
     * @return the flipY
     */
    public boolean isFlipY() {
        return flipY;
    }

    /**
     * @param flipY the flipY to set
     */
    @IpoParam(position = 1, defaultValue = "false")
    public void setFlipY(boolean flipY) {
        this.flipY = flipY;
    }

}
