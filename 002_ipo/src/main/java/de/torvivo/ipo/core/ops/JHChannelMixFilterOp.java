/*
 * Wraps the JH Labs ChannelMixFilter as an operator that takes one source image. The six int
 * mixing values are set through annotated setters. process() copies them onto a new filter, runs
 * it on the first source and returns the result. The annotation positions list the parameters in
 * the order BG, GR, RB, intoR, intoG, intoB, which differs from the order the setters appear in
 * the class.
 */
package de.torvivo.ipo.core.ops;

import com.jhlabs.image.ChannelMixFilter;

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
 * Minimum and maximum of one source each; process() depends on this because it always reads
 * element 0 of the source list.
 */
@IpoOp(maxSrc = 1, minSrc = 1, srcParams = {})
@IpoBean(name = "ChannelMixerFilter", description = "", author = "filters@imaging.example", version = "", releaseDate = "", customizable = true)
public class JHChannelMixFilterOp implements IpoOperator {

	// The six mixing values are stored unchanged and passed straight to the filter. Until their
	// setters are called they are 0, which matches the annotated defaults.
	int BG;
	int GR;
	int RB;
	int intoR;
	int intoG;
	int intoB;
	/**
	 * Possible source(input).
	 */
	List<IpoSource> sources = new ArrayList<IpoSource>();

	public JHChannelMixFilterOp() {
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
		// The reference is replaced, not copied. An empty list makes process() fail with
		// IndexOutOfBoundsException on get(0).
		this.sources = v;
	}

	public int getBG() {
		return BG;
	}

	@IpoParam(
	name = "BG", 
	description = "BG", 
	type = "int", 
	defaultValue = "0", 
	position = 1
	)
	public void setBG(int v) {
		BG = v;
	}

	public int getGR() {
		return GR;
	}

	@IpoParam(
	name = "GR", 
	description = "GR", 
	type = "int", 
	defaultValue = "0", 
	position = 2
	)
	public void setGR(int v) {
		GR = v;
	}

	public int getIntoB() {
		return intoB;
	}

	@IpoParam(
	name = "intoB", 
	description = "intoB", 
	type = "int", 
	defaultValue = "0", 
	position = 6
	)
	public void setIntoB(int v) {
		intoB = v;
	}

	public int getIntoG() {
		return intoG;
	}

	@IpoParam(
	name = "intoG", 
	description = "intoG", 
	type = "int", 
	defaultValue = "0", 
	position = 5
	)
	public void setIntoG(int v) {
		intoG = v;
	}

	public int getIntoR() {
		return intoR;
	}

	@IpoParam(
	name = "intoR", 
	description = "intoR", 
	type = "int", 
	defaultValue = "0", 
	position = 4
	)
	public void setIntoR(int v) {
		intoR = v;
	}

	public int getRB() {
		return RB;
	}

	@IpoParam(
	name = "RB", 
	description = "RB", 
	type = "int", 
	defaultValue = "0", 
	position = 3
	)
	public void setRB(int v) {
		RB = v;
	}


	/**
	 * Process the IpoBean.
	 */
	public BufferedImage process() {
		// A new filter is built on every call, so no filter settings carry over from one run to
		// the next.
		ChannelMixFilter cmf = new ChannelMixFilter();
		BufferedImage src = getSources().get(0).getSourceImage();
		cmf.setBlueGreen(getBG());
		cmf.setGreenRed(getGR());
		cmf.setIntoB(getIntoB());
		cmf.setIntoG(getIntoG());
		cmf.setIntoR(getIntoR());
		cmf.setRedBlue(getRB());
		
		// Passing null as the destination lets the filter allocate the output image itself.
		return cmf.filter(src, null);
	}

	/**
	 * Sets the current PlanExecutionContext.
	 */
	public void setCtx(PlanExecutionContext ctx) {
	}
}
