/*
 * Applies a jhlabs PinchFilter to the first source image, forwarding angle, amount, centre and
 * radius exactly as stored. Unlike MotionBlur, nothing is converted: the angle is not turned from
 * degrees into radians, and the centre is not divided by the image size.
 */
package de.torvivo.ipo.filters.wrapped.jhlabs;

import com.jhlabs.image.PinchFilter;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.filters.AbstractSourcesFilter;
import de.torvivo.ipo.filters.IpoFilter;

import java.awt.image.BufferedImage;

/**
 * Pinches the image.
 * 
 */
@IpoBean(name = "Pinch", 
		 description = "see com.jhlabs.image.PinchFilter", 
		 version = "$Revision: 610 $",
		 author = "mmuster", 
		 releaseDate = "$Date: 2012-02-26 05:31:29 +0100 (So, 26 Feb 2012) $") 
public class Pinch extends AbstractSourcesFilter implements IpoFilter
{

	/**
	 * All five fields start at 0, not at the annotated defaults of 0, 0.5, 0.5, 100 and 0.5. A
	 * bean built without its setters therefore hands the filter zero radius and zero amount.
	 */
	private float angle;
	private float centreX;
	private float centreY;
	private float radius;
	private float amount;

	@Override
	public BufferedImage doFilter() {
		if(this.sources==null||this.sources.length<=0||this.sources[0]==null){
			throw new RuntimeException("no source to operate on.");
		}
		// A new filter is built on every call, so no settings carry over between runs.
		PinchFilter cf = new PinchFilter();
		cf.setAngle(angle);
		cf.setAmount(amount);
		cf.setCentreX(centreX);
		cf.setCentreY(centreY);
		cf.setRadius(radius);
		BufferedImage src = sources[0].getSourceImage();
		return cf.filter(src, null);
	}

	public float getAngle() {
		return angle;
	}

	@IpoParam(position = 1, defaultValue = "0")
	public void setAngle(float angle) {
		this.angle = angle;
	}

	public float getCentreX() {
		return centreX;
	}

	@IpoParam(position = 2, defaultValue = "0.5")
	public void setCentreX(float centreX) {
		this.centreX = centreX;
	}

	public float getCentreY() {
		return centreY;
	}

	@IpoParam(position = 3, defaultValue = "0.5")
	public void setCentreY(float centreY) {
		this.centreY = centreY;
	}

	public float getRadius() {
		return radius;
	}

	@IpoParam(position = 4, defaultValue = "100")
	public void setRadius(float radius) {
		this.radius = radius;
	}

	public float getAmount() {
		return amount;
	}

	@IpoParam(position = 5, defaultValue = "0.5")
	public void setAmount(float amount) {
		this.amount = amount;
	}
}
