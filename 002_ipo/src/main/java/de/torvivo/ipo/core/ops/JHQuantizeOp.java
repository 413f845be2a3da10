/*
 * Reduces one source image to a limited colour palette with the JH Labs QuantizeFilter, whose
 * octree method the bean description names. process() copies the dither, serpentine and numColors
 * settings onto a new filter and returns the filtered first source. The three parameters all carry
 * annotation position 1.
 */
package de.torvivo.ipo.core.ops;

import com.jhlabs.image.QuantizeFilter;

import de.torvivo.ipo.core.IpoOperator;
import de.torvivo.ipo.core.IpoSource;
import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoOp;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.processing.PlanExecutionContext;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * Exactly one source is declared, matching process(), which reads only element 0.
 */
@IpoOp(maxSrc = 1, minSrc = 1, srcParams = {})
@IpoBean(name = "Quantize", description = "Quantizes an image to a specified number of colors" +
		" using an octtree algorithm.", author = "dev@ops.example", version = "0.1", 
		releaseDate = "2008-09-14", customizable = true)
public class JHQuantizeOp implements IpoOperator {

	// The annotations give defaults of true, true and 128. The fields themselves start as false,
	// false and 0 until their setters are called.
	boolean dither;
	boolean serpentine;
	int numColors;	
	/**
	 * Possible source(input).
	 */
	List<IpoSource> sources = new ArrayList<IpoSource>();

	public JHQuantizeOp() {
	}

	/**
	 * Getter for: sources.
	 */
	public List<IpoSource> getSources() {
		return sources;
	}

	/**
	 * Setter for: sources.
	 */
	public void setSources(List<IpoSource> v) {
		this.sources = v;
	}

	/**
	 * Process the IpoBean.
	 */
	public BufferedImage process() {
		// An empty source list makes get(0) throw IndexOutOfBoundsException here.
		BufferedImage srcbi = getSources().get(0).getSourceImage();
		QuantizeFilter qf = new QuantizeFilter();
		qf.setDither(isDither());
		qf.setSerpentine(isSerpentine());
		qf.setNumColors(getNumColors());
		// With a null destination the filter allocates the result image.
		return qf.filter(srcbi, null);
	}

	/**
	 * Determines whether the image should be dithered
	 */
	public boolean isDither() {
		return dither;
	}

	@IpoParam(
	name = "dither", 
	description = "dither", 
	type = "boolean", 
	defaultValue = "true", 
	position = 1
	)
	public void setDither(boolean v) {
		dither = v;
	}

	public int getNumColors() {
		return numColors;
	}

	@IpoParam(name = "numColors", 
	description = "numColors", 
	type = "int", 
	defaultValue = "128", 
	position = 1)
	public void setNumColors(int v) {
		numColors = v;
	}

	public boolean isSerpentine() {
		return serpentine;
	}

	@IpoParam(
	name = "serpentine", 
	description = "serpentine", 
	type = "boolean", 
	defaultValue = "true", 
	position = 1
	)
	public void setSerpentine(boolean v) {
		serpentine = v;
	}

	/**
	 * Sets the current PlanExecutionContext.
	 */
	public void setCtx(PlanExecutionContext ctx) {
	}
}
