package de.torvivo.ipo.filters.wrapped.jhlabs;

import com.jhlabs.image.MirrorFilter;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.filters.AbstractSourcesFilter;
import de.torvivo.ipo.filters.IpoFilter;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * see com.jhlabs.image.MirrorFilter.
 *   
 */
@IpoBean(name = "Mirror", 
		 description = "see com.jhlabs.image.MirrorFilter", 
		 version = "$Revision: 610 $",
		 author = "mmuster", 
		 releaseDate = "$Date: 2012-02-26 05:31:29 +0100 (So, 26 Feb 2012) $") 
public class Mirror extends AbstractSourcesFilter implements IpoFilter
{

	private float opacity = 1;
	private float centreY = 0.5f;
	private float gap = 0;
	private boolean extendSize = true;

	/**
	 * Works on the first source only. A null or empty source array, or a null first entry, throws
	 * a RuntimeException before any filter is built.
	 */
	@Override
	public BufferedImage doFilter() {
		if(this.sources==null||this.sources.length<=0||this.sources[0]==null){
			throw new RuntimeException("no source to operate on.");
		}
		MirrorFilter cf = new MirrorFilter();
		cf.setCentreY(centreY);
		cf.setGap(gap);
		cf.setOpacity(opacity);
		BufferedImage src = sources[0].getSourceImage();
		float factor = 1;
		// The canvas grows by max(2*centreY+gap, 1). With centreY 0.75 and gap 0.5 the factor is
		// 2.0, so a 100 pixel high image gets a 200 pixel canvas. The factor never drops below 1,
		// so the canvas never shrinks.
		if(extendSize){
			// enlarge the canvas so the reflection fits below the image
			factor = Math.max(2*centreY+gap,1);
			// Dividing by the factor keeps the mirror line and the gap at the same pixel rows on
			// the taller canvas. In the example, the filter gets centreY 0.375 and gap 0.25; the
			// settings themselves stay, so a second run gives the same image.
			cf.setGap(gap/factor);
			cf.setCentreY(centreY/factor);
			// The new ARGB canvas starts fully transparent. The source is drawn at its top,
			// leaving the added rows free for the reflection.
			BufferedImage src2 = new BufferedImage(src.getWidth(), (int) Math.ceil(src.getHeight()*factor), BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = (Graphics2D)src2.getGraphics();
	        g.drawImage(src, 0, 0, null);
	        g.dispose();
	        src=src2;
		}
		return cf.filter(src, null);
	}

	public float getOpacity() {
		return opacity;
	}

	@IpoParam(position = 1, defaultValue = "1")
	public void setOpacity(float opacity) {
		this.opacity = opacity;
	}

	public float getCentreY() {
		return centreY;
	}

	@IpoParam(position = 2, defaultValue = "0.5")
	public void setCentreY(float centreY) {
		this.centreY = centreY;
	}

	public float getGap() {
		return gap;
	}

	@IpoParam(position = 3, defaultValue = "0")
	public void setGap(float gap) {
		this.gap = gap;
	}

	public boolean isExtendSize() {
		return extendSize;
	}

	@IpoParam(position = 3, defaultValue = "true")
	public void setExtendSize(boolean extendSize) {
		this.extendSize = extendSize;
	}
	
}
