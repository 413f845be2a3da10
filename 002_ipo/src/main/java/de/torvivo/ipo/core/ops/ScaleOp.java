/*
 * Scales the single source image: process takes the first entry of the sources list and passes it
 * through Java2DHelper.copyBufferedImage. It then returns what Java2DHelper.doAt yields for a
 * scale transform built from scaleX and scaleY. The factors and the sources list must be set
 * through their setters before process is called, and the execution context is ignored.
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
		name = "Scale", 
		description = "Will scale an image.", 
		author = "author@mail.example", 
		version = "0.1",
		releaseDate = "2008-01-22", 
		customizable = true)
@IpoOp(
		minSrc = 1, 
		maxSrc = 1, 
		srcParams = {
		})
public class ScaleOp implements IpoOperator{

	float scaleX;
	float scaleY;
	
	// Replaced wholesale by setSources; process reads only index 0, so an empty list makes process
	// throw IndexOutOfBoundsException.
	List<IpoSource> sources = new ArrayList<IpoSource>();
	
	
	public BufferedImage process() {
		
		BufferedImage srcbi = this.getSources().get(0).getSourceImage();
		BufferedImage bi = Java2DHelper.copyBufferedImage(srcbi);
		
		// Example: scaleX 2 and scaleY 0.5 map point (10, 40) to (20, 20).
		return Java2DHelper.doAt(AffineTransform.getScaleInstance(getScaleX(), getScaleY()), bi);
	}


	public float getScaleX() {
		return scaleX;
	}


	@IpoParam(
			name = "scaleX", 
			description = "scaleX",
			type = "decimal",
			defaultValue = "0.5",
			position = 1
			)
	public void setScaleX(float scaleX) {
		this.scaleX = scaleX;
	}


	public float getScaleY() {
		return scaleY;
	}


	@IpoParam(
			name = "scaleY", 
			description = "scaleY",
			type = "decimal",
			defaultValue = "0.5",
			position = 1
			)
	public void setScaleY(float scaleY) {
		this.scaleY = scaleY;
	}


	public List<IpoSource> getSources() {
		return sources;
	}


	public void setSources(List<IpoSource> sources) {
		this.sources = sources;
	}


	public void setCtx(PlanExecutionContext ctx) {}
}
