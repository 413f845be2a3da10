/*
 * Applies a jhlabs MotionBlurOp to the first source image, after translating this bean's settings
 * into the op's units. An optional pixel centre becomes fractions of the image size, and angle and
 * rotation are converted from degrees to radians. Distance and zoom pass through unchanged. The
 * setters only store values, so they must all be called before doFilter reads them.
 */
package de.torvivo.ipo.filters.wrapped.jhlabs;

import com.jhlabs.image.MotionBlurOp;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.filters.AbstractSourcesFilter;
import de.torvivo.ipo.filters.IpoFilter;
import de.torvivo.ipo.resources.types.geometry.IpoPoint;

import java.awt.image.BufferedImage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * see com.jhlabs.image.MotionBlurFilter.
 * 
 *   
 */
@IpoBean(name = "MotionBlur", 
		 description = "see com.jhlabs.image.MotionBlurFilter", 
		 version = "$Revision: 278 $",
		 author = "mmuster", 
		 releaseDate = "$Date: 2010-02-27 22:05:36 +0100 (Sa, 27 Feb 2010) $") 
public class MotionBlur extends AbstractSourcesFilter implements IpoFilter
{
	Log log = LogFactory.getLog(MotionBlur.class);

	IpoPoint center = null;
	float angle;
	float distance;
	float rotation;
	float zoom;
	
	@Override
	public BufferedImage doFilter() {
        if(this.sources==null||this.sources.length<=0||this.sources[0]==null){
            throw new RuntimeException("no source to operate on.");
        }
        BufferedImage src = sources[0].getSourceImage();
        MotionBlurOp mbf = new MotionBlurOp();
        // With no centre set, the op keeps the centre it was created with. An exception while
        // reading the point's coordinates, such as a null X or Y, is logged and the blur still
        // runs.
        if(this.getCenter() != null){
        	try{
        		// Pixel to fraction: a centre of (150, 50) on a 300×100 image becomes 0.5 and 0.5.
        		mbf.setCentreX(this.getCenter().getX().floatValue() / src.getWidth());
        		mbf.setCentreY(this.getCenter().getY().floatValue() / src.getHeight());
        	}catch(Exception e){
                log.warn("Unable to set center.");
        	}
        }
        // Degrees to radians, so 90 becomes about 1.5708.
        mbf.setAngle((float)(this.getAngle()*Math.PI/180));
		mbf.setDistance(this.getDistance());
		mbf.setRotation((float)(this.getRotation()*Math.PI/180));
		mbf.setZoom(this.getZoom());
        return mbf.filter(src, null);
	}

	public IpoPoint getCenter() {
		return center;
	}

	@IpoParam(position=1)
	public void setCenter(IpoPoint center) {
		this.center = center;
	}

	public float getAngle() {
		return angle;
	}

	@IpoParam(position=2)
	public void setAngle(float angle) {
		this.angle = angle;
	}

	public float getDistance() {
		return distance;
	}

	@IpoParam(position=3)
	public void setDistance(float distance) {
		this.distance = distance;
	}

	public float getRotation() {
		return rotation;
	}

	@IpoParam(position=4)
	public void setRotation(float rotation) {
		this.rotation = rotation;
	}

	public float getZoom() {
		return zoom;
	}

	/**
	 * The field itself starts at 0, not at this default.
	 */
	@IpoParam(position=5,defaultValue="1")
	public void setZoom(float zoom) {
		this.zoom = zoom;
	}

}
