/*
 * Shears the single source image: process takes the first entry of the sources list and passes it
 * through Java2DHelper.copyBufferedImage. It then returns what Java2DHelper.doAt yields for a
 * shear transform built from shearX and shearY. Both factors and the sources list are set through
 * setters before process runs, and setCtx does nothing.
 */
package de.torvivo.ipo.core.ops;

import de.torvivo.ipo.core.IpoOperator;
import de.torvivo.ipo.core.IpoSource;
import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoOp;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.core.util.Java2DHelper;
import de.torvivo.ipo.processing.PlanExecutionContext;

import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

@IpoBean(
		name = "Shear", 
		description = "Will shear an image.", 
		author = "author@mail.example", 
		version = "0.1",
		releaseDate = "2008-01-22", 
		customizable = true)
@IpoOp(
		minSrc = 1, 
		maxSrc = 1, 
		srcParams = {
		})
public class ShearOp implements IpoOperator{

	float shearX;
	float shearY;
	
	// Replaced wholesale by setSources; process reads only index 0, so an empty list makes process
	// throw IndexOutOfBoundsException.
	List<IpoSource> sources = new ArrayList<IpoSource>();
	
	
	public BufferedImage process() {
		
		BufferedImage srcbi = this.getSources().get(0).getSourceImage();
		BufferedImage bi = Java2DHelper.copyBufferedImage(srcbi);
		
		// The shear maps (x, y) to (x + shearX*y, shearY*x + y); with shearX 0.5 and shearY 0,
		// point (0, 100) moves to (50, 100).
		return Java2DHelper.doAt(AffineTransform.getShearInstance(getShearX(), getShearY()), bi);
	}

	public void setCtx(PlanExecutionContext ctx) {
		
	}

	public float getShearX() {
		return shearX;
	}


	@IpoParam(
			name = "shearX", 
			description = "shearX",
			type = "decimal",
			defaultValue = "0.5",
			position = 1
			)
	public void setShearX(float shearX) {
		this.shearX = shearX;
	}


	public float getShearY() {
		return shearY;
	}


	@IpoParam(
			name = "shearY", 
			description = "shearY",
			type = "decimal",
			defaultValue = "0.5",
			position = 1
			)
	public void setShearY(float shearY) {
		this.shearY = shearY;
	}


	public List<IpoSource> getSources() {
		return sources;
	}


	public void setSources(List<IpoSource> sources) {
		this.sources = sources;
	}


}
