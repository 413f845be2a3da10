/*
 * Produces an image from no sources by returning the BufferedImage of its IpoImage parameter; the
 * given sources and context are ignored.
 */
package de.torvivo.ipo.core.ops;

import de.torvivo.ipo.core.IpoOperator;
import de.torvivo.ipo.core.IpoSource;
import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoOp;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.processing.PlanExecutionContext;
import de.torvivo.ipo.resources.types.IpoImage;

import java.awt.image.BufferedImage;
import java.util.List;

@IpoOp(minSrc = 0, maxSrc = 0, srcParams = {})
@IpoBean(
    name = "Image", 
    description = "Loads an image from IpoImage",  
    author = "author@ipo.example", 
    version = "0.1", 
    releaseDate = "2012-09-30",
    customizable = true
)
/**
 * Loads an image from a url-supplied IpoImage
 */
public class ImageOp implements IpoOperator {

    // Must be set before process; a null image throws inside the try and ends up as the same
    // RuntimeException.
    IpoImage image;
	public BufferedImage process() {
        try {
            return image.getBufferedImage();
        }
        catch (Exception ex) {
            // Any failure surfaces with this one message, and the original exception is not
            // attached as its cause.
            throw new RuntimeException("Unable to load image from url!");
        }
	}

	public void setSources(List<IpoSource> sources) {

	}

	public void setCtx(PlanExecutionContext ctx) {
	}
    public IpoImage getImage() {
        return image;
    }
    @IpoParam(position = 1)
    public void setImage(IpoImage image) {
        this.image = image;
    }
}
