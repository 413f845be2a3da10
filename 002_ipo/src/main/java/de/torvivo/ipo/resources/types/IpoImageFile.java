/*
 * Decodes an image via ImageIO from the bytes of a configured file resource, anew on each call.
 * Any failure, including a file that was never set, is wrapped in a RuntimeException. ImageIO.read
 * returns null when no reader recognizes the format, and that null goes back to the caller.
 */
package de.torvivo.ipo.resources.types;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.resources.I_IpoFileResource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

@IpoBean(name="IpoImageFile",description="Bean Wrapper for stored images", author="dev@maker.example", version="0.1",releaseDate="2012-10-17", customizable = false)
public class IpoImageFile implements IpoImage {
	I_IpoFileResource file;
	
	public I_IpoFileResource getFile() {
		return file;
	}
	@IpoParam(position = 2,type="file")
	public void setFile(I_IpoFileResource file) {
		this.file = file;
	}
	
	String name;
	
	public String getName() {
		return name;
	}
	@IpoParam(position = 1)
	public void setName(String name) {
		this.name = name;
	}
	
	@Override
	public BufferedImage getBufferedImage(){
		try{
			// If no file was set, this throws NullPointerException, which the catch below wraps.
			ByteArrayInputStream bis = new ByteArrayInputStream(getFile().getContent());
			return ImageIO.read(bis);
		}catch(Exception e){
			throw new RuntimeException("Unable to load image from file!", e);
		}
	}
}
