/*
 * Pixelates the first source with a jhlabs BlockFilter using the configured block size; other
 * sources are ignored, and a missing source raises a RuntimeException.
 */
package de.torvivo.ipo.filters.wrapped.jhlabs;

import com.jhlabs.image.BlockFilter;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.filters.AbstractSourcesFilter;
import de.torvivo.ipo.filters.IpoFilter;

import java.awt.image.BufferedImage;

@IpoBean(version = "$Revision: 610 $", author = "jdoe", releaseDate = "$Date: 2012-02-26 05:31:29 +0100 (So, 26 Feb 2012) $", description = "see com.jhlabs.image.BlockFilter", name = "Block")
public class Block extends AbstractSourcesFilter implements IpoFilter {
    /**
     * Starts at 2, matching the parameter default.
     */
    private int blockSize = 2;

    /* (non-Javadoc)
	 * @see de.torvivo.ipo.filters.IpoFilter#doFilter()
	 */
    @Override
	public BufferedImage doFilter() {
    	if (sources != null && sources.length >0 && sources[0] != null) {
    		BlockFilter cf = new BlockFilter();
        	cf.setBlockSize(blockSize);
        	BufferedImage src = sources[0].getSourceImage();
        	// A null destination makes the BufferedImageOp allocate a compatible image, so a new
        	// image is returned.
        	return cf.filter(src, null);
        } else { 
        	throw new RuntimeException("no source to operate on.");
        }
    }

    /**
     * @return the blockSize
     */
    public int getBlockSize() {
        return blockSize;
    }

    /**
     * @param blockSize the blockSize to set
     */
    @IpoParam(position = 1, defaultValue = "2")
    public void setBlockSize(int blockSize) {
        this.blockSize = blockSize;
    }

}
