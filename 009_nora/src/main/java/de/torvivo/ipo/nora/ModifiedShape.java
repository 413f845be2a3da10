/*
 * A shape that runs its input shape through a chain of shape operators. Each op gets the previous
 * step's shape as source, and its result is wrapped in a GeneralShape for the next step. The shape
 * query and the three bounds queries run the chain on first use and then read from the cached end
 * result. Style, z and visibility are always taken from the unmodified input, so the ops change
 * only geometry.
 */
package de.torvivo.ipo.nora;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.nora.shapes.GeneralShape;
import de.torvivo.ipo.nora.shapes.ops.ShapeOp;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

@IpoBean(name= "ModifiedShape",
description = "Applies operators given in ops to a shape in",
version = "1",
author = "jdoe",
releaseDate = "@releaseDate@")
public class ModifiedShape implements IpoShape {

	/**
	 * Null until the first geometry query. After that it holds the final shape of the chain.
	 */
	IpoShape cached = null;
	IpoShape in;
	ShapeOp[] ops;

	public IpoShape getIn() {
		return in;
	}

	@IpoParam(position=1)
	public void setIn(IpoShape in) {
		this.in = in;
	}

	public ShapeOp[] getOps() {
		return ops;
	}

	@IpoParam(position = 2)
	public void setOps(ShapeOp[] ops) {
		this.ops = ops;
	}

	@Override
	public Shape getShape() {
		compute();
		return cached.getShape();
	}

	/**
	 * The result is computed once. Later changes to in or ops are not seen. With no ops, none set
	 * included, the cached shape is "in" itself.
	 */
	private void compute() {
		if(cached != null) {
			return;
		}
		IpoShape input = getIn();
		for (ShapeOp op : getOps() != null ? getOps() : new ShapeOp[0]) {
			// With ops A then B, B's source is the GeneralShape built from A's result, not the
			// original input.
			op.setSrc(input);
			input = new GeneralShape(op.getResult().getShape());
		}
		this.cached = input;
	}

	/**
	 * Style comes from the input, because a GeneralShape built from the op result carries only
	 * geometry.
	 */
	@Override
	public ShapeStyle getStyle() {
		return getIn().getStyle();
	}

	@Override
	public int getZ() {
		return getIn().getZ();
	}

	@Override
	public boolean isVisible() {
		return getIn().isVisible();
	}

	@Override
	public Rectangle2D getLogicalBounds() {
		compute();
		return cached.getLogicalBounds();
	}

	@Override
	public Rectangle2D getBounds() {
		compute();
		return cached.getBounds();
	}

	@Override
	public Rectangle2D getMarginedBounds() {
		compute();
		return cached.getMarginedBounds();
	}
	
	
	
}
