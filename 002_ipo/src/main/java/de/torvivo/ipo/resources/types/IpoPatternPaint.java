/*
 * Tiles an image from a configured IpoImage source as a java.awt.TexturePaint. The paint is built
 * once, on first use. The image is fetched at that point, and the tile rectangle comes from the
 * anchor bean if one is set. Image and anchor must be set before that first call; later changes
 * are not picked up.
 */
package de.torvivo.ipo.resources.types;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.resources.types.geometry.IpoRectangle;

import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;

@IpoBean(name="PatternPaint",description="Wrapper for java.awt.TexturePaint",author="dev@maker.example",version="0.1", releaseDate="2012-10-17")
public class IpoPatternPaint extends IpoPaint {
	 IpoImage image;
	 IpoRectangle anchor;
	
	
	@Override
	public PaintContext createContext(ColorModel cm, Rectangle deviceBounds,
			Rectangle2D userBounds, AffineTransform xform, RenderingHints hints) {
		return getPaint().createContext(cm,deviceBounds,userBounds,xform,hints);
	}

	@Override
	public int getTransparency() {
		return getPaint().getTransparency();
	}
	
	private TexturePaint _paint = null;
	private TexturePaint getPaint(){
		if(_paint==null){
			
			// The image is fetched here only once, and getImage must not be null at this point.
			BufferedImage img = getImage().getBufferedImage();
			
			// Without an anchor, the tile is the image's own size at the origin; for example, a
			// 40x20 image repeats in 40x20 cells starting at 0,0.
			_paint = new TexturePaint(img,
					getAnchor()!=null?getAnchor().asRectangle():new Rectangle(img.getWidth(),img.getHeight()));
		}
		return _paint;
	}

	
	public IpoImage getImage() {
		return image;
	}
	
	@IpoParam(position=1,type="bean")
	public void setImage(IpoImage image) {
		this.image = image;
	}
	
	public IpoRectangle getAnchor() {
		return anchor;
	}
	
	@IpoParam(position=2,type="bean")
	public void setAnchor(IpoRectangle anchor) {
		this.anchor = anchor;
	}
	
	

}
