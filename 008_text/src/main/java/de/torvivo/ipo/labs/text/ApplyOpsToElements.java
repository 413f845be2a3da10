/*
 * Holds a list of text element ranges and a chain of shape operations as bean parameters 1 and 2.
 * It only stores and returns the arrays it is given, with no checks and no copies.
 */
package de.torvivo.ipo.labs.text;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.nora.shapes.ops.ShapeOp;

/**
 * Shape operations, chained, applied to the selected text elements.
 */
@IpoBean(version = "1", //
		description = "Applies shape operations to the selected text elements.", //
		author = "jdoe", //
		name = "ApplyOpsToElements", //
		releaseDate = "@releaseDate@")
public class ApplyOpsToElements {

	ElementRange[] selection;
	ShapeOp[] ops;

	public ApplyOpsToElements() {
	}

	public ElementRange[] getSelection() {
		return selection;
	}

	@IpoParam(position = 1)
	public void setSelection(ElementRange[] selection) {
		this.selection = selection;
	}

	public ShapeOp[] getOps() {
		return ops;
	}

	@IpoParam(position = 2)
	public void setOps(ShapeOp[] ops) {
		this.ops = ops;
	}
}
