/*
 * A shape set that passes its input set through an ordered chain of set operators. Each op's
 * result becomes the next op's source, and the final set's shapes are cached on the first request.
 */
package de.torvivo.ipo.nora;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.nora.shapeset.ops.ShapeSetOp;

@IpoBean(name= "ModifiedShapeSet",
description = "Applies operators given in ops to a shapeset in",
version = "1",
author = "jdoe",
releaseDate = "@releaseDate@")
public class ModifiedShapeSet implements ShapeSet {

	ShapeSet in;
	ShapeSetOp[] ops;
	IpoShape[] results;

	public ShapeSet getIn() {
		return in;
	}

	@IpoParam(position = 1)
	public void setIn(ShapeSet in) {
		this.in = in;
	}

	public ShapeSetOp[] getOps() {
		return ops;
	}

	@IpoParam(position = 2)
	public void setOps(ShapeSetOp[] ops) {
		this.ops = ops;
	}

	@Override
	public IpoShape[] getShapes() {
		// This runs once. Later changes to in or ops are not seen while results is set. If the
		// final set yields null, the chain runs again on the next call.
		if (results == null) {
			ShapeSet input = getIn();
			for (ShapeSetOp op : getOps()) {
				op.setSrc(input);
				input = op.getResult();
			}
			results = input.getShapes();
		}
		return results;
	}

	/**
	 * This always throws, because the shapes come only from the op chain.
	 */
	public void setShapes(IpoShape[] shapes) {
		throw new UnsupportedOperationException();
	}

}
