/*
 * Presents the result of the inherited process call as an IpoImage. Any exception it raises
 * becomes a RuntimeException with a fixed message.
 */
package de.torvivo.ipo.resources.types;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.ops.UrlOp;

import java.awt.image.BufferedImage;

@IpoBean(name="ImageUrl2",description="IpoImage from URL",author="maker",version="1",releaseDate="2012-09-30", customizable = true)
public class IpoImageUrl2 extends UrlOp implements IpoImage {

	@Override
	public BufferedImage getBufferedImage() {
		try{
			return process();
		}catch(Exception ex){
			throw new RuntimeException("Unable to load image from url!");			
		}
	}

}
