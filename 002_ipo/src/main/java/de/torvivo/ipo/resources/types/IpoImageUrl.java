/*
 * Loads an image from a configured URL on each call and returns a copy of type TYPE_INT_ARGB.
 * Callers therefore get an alpha channel whatever the source format.
 */
package de.torvivo.ipo.resources.types;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.imageio.ImageIO;

@IpoBean(name="ImageUrl",description="IpoImage from URL",author="maker",version="1",releaseDate="2012-09-30", customizable = true)
public class IpoImageUrl implements IpoImage{

	private URL url;
	
	@Override
	public BufferedImage getBufferedImage() {
		try {
			// read from a URL and copy into an ARGB image
			BufferedImage bi = ImageIO.read(url);
			// If ImageIO.read returned null, getWidth throws here, and that ends in the catch
			// below.
			BufferedImage newBi = new BufferedImage(bi.getWidth(), bi.getHeight(), BufferedImage.TYPE_INT_ARGB);
	        Graphics g = newBi.getGraphics();
	        g.drawImage(bi, 0, 0, null);
	        g.dispose();
			return newBi;
		} catch (Exception e) {
			// The thrown exception carries only this message, without the underlying cause.
			throw new RuntimeException("Unable to load image from url!");
		}
	}

	public URL getUrl() {
		return url;
	}
	
	@IpoParam(position=1)
	public void setUrl(URL url) {
		this.url = url;
	}

}
