/*
 * Shape set that takes one layer of a MultiLineText, may replace chosen shapes with the results of
 * chains of shape operations, and then keeps only the shapes whose 1-based positions fall in the
 * selected ranges. Element ranges, each a type name and an expression, are translated by the
 * text's address range translator into integer range expressions over the layer's list. The result
 * is cached until one of the setters marks it dirty.
 */
package de.torvivo.ipo.labs.text;

import de.torvivo.ipo.common.ire.IntegerRangeExpression;
import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.labs.text.ranges.AddressRangeTranslator;
import de.torvivo.ipo.nora.IpoShape;
import de.torvivo.ipo.nora.ShapeSet;
import de.torvivo.ipo.nora.shapes.GeneralShape;
import de.torvivo.ipo.nora.shapes.ops.ShapeOp;

import java.awt.Shape;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@IpoBean(version = "1", //
		description = "TextView selects shapes of a given type in a given list of ranges.", //
		author = "jdoe", //
		name = "TextView", //
		releaseDate = "@releaseDate@")
public class TextView implements ShapeSet {

	boolean isDirty = true;
	IpoShape[] cached;

	MultiLineText on;
	String viewType;
	ElementRange[] selectElements;
	ApplyOpsToElements[] applyOps;

	public TextView() {
	}

	public IpoShape[] getShapes() {

		// Only setOn, setViewType, setSelectElements and setApplyOps mark the cache dirty.
		if (!isDirty && cached != null) {
			return cached;
		}

		// Changing the MultiLineText itself does not mark this view dirty, so a cached array can
		// be stale.
		MultiLineText mlt = getOn();

		// getLayers must run before the address range translator is read below and in executeOps,
		// because it sets the lines.
		Map<MultiLineText.ShapesetType, List<Shape>> m = mlt.getLayers();
		// valueOf throws when the view type is null or is not a ShapesetType name.
		List<Shape> pickedByViewLayer = m.get(MultiLineText.ShapesetType.valueOf(getViewType()));
		List<IpoShape> pickedByViewLayerIpoShapes = asIpoShapes(pickedByViewLayer);
		// Ops run before selection and address positions in the full layer, so the selection below
		// still uses the same indices.
		if (getApplyOps() != null) {
			for (ApplyOpsToElements aote : getApplyOps()) {
				executeOps(pickedByViewLayerIpoShapes, aote);
			}
		}

		StringBuffer allRanges = new StringBuffer();
		AddressRangeTranslator art = mlt.getAddressRangeTranslator();
		// No selections, or none that translate to anything, return the whole layer.
		for (ElementRange range : getSelectElements() != null ? getSelectElements() : new ElementRange[0]) {
			String rangeExpr = art.translateToRange(range.getType().getName(), range.getRangeExpression());
			if ((rangeExpr != null) && (rangeExpr.trim().length() > 0)) {
				// Translated ranges are joined by commas.
				allRanges.append(allRanges.length() > 0 ? "," : "").append(rangeExpr);
			}
		}

		List<IpoShape> selectedByRangeExpr = pickedByViewLayerIpoShapes;
		if (allRanges.toString().trim().length() > 0) {
			selectedByRangeExpr = new ArrayList<IpoShape>();

			IntegerRangeExpression ire = new IntegerRangeExpression(allRanges.toString());
			for (int idx = 0; (pickedByViewLayerIpoShapes != null) && (idx < pickedByViewLayerIpoShapes.size()); idx++) {
				// Range positions are 1-based: a range covering 1 selects the first shape.
				if (ire.isInRange(idx + 1)) {
					selectedByRangeExpr.add(pickedByViewLayerIpoShapes.get(idx));
				}
			}
		}

		cached = selectedByRangeExpr.toArray(new IpoShape[0]);
		isDirty = false;
		return cached;
	}

	/**
	 * Replaces the selected shapes in the list with the results of the ops. Unlike getShapes, an
	 * empty translated selection applies nothing.
	 */
	private void executeOps(List<IpoShape> pickedByViewLayerIpoShapes, ApplyOpsToElements aote) {
		StringBuffer allRanges = new StringBuffer();
		MultiLineText mlt = getOn();
		AddressRangeTranslator art = mlt.getAddressRangeTranslator();
		for (ElementRange range : aote.getSelection()) {
			String rangeExpr = art.translateToRange(range.getType().getName(), range.getRangeExpression());
			if ((rangeExpr != null) && (rangeExpr.trim().length() > 0)) {
				allRanges.append(allRanges.length() > 0 ? "," : "").append(rangeExpr);
			}
		}

		if (allRanges.toString().trim().length() > 0) {
			IntegerRangeExpression ire = new IntegerRangeExpression(allRanges.toString());
			for (int idx = 0; (pickedByViewLayerIpoShapes != null) && (idx < pickedByViewLayerIpoShapes.size()); idx++) {
				if (ire.isInRange(idx + 1)) {
					// chain the ops, each working on the previous result
					IpoShape opOn = pickedByViewLayerIpoShapes.get(idx);
					for (ShapeOp op : aote.getOps()) {
						// The same op objects are reused for every selected shape; each call
						// resets their source.
						op.setSrc(opOn);
						opOn = op.getResult();
					}
					pickedByViewLayerIpoShapes.set(idx, opOn);
				}
			}
		}
	}

	public String getViewType() {
		return viewType;
	}

	@IpoParam(position = 2, // 
			enumbase = "[{text: 'Text', value: 'Text'},{text: 'LogicalBounds', value: 'LogicalBounds'},{text: 'AscentBounds', value: 'AscentBounds'},{text: 'DescentBounds', value: 'DescentBounds'},{text: 'BlackBoxBounds', value: 'BlackBoxBounds'},{text: 'LineBounds', value: 'LineBounds'}]", //
			defaultValue = "Text")
	public void setViewType(String viewType) {
		markMeDirty();
		this.viewType = viewType;
	}

	public ElementRange[] getSelectElements() {
		return selectElements;
	}

	@IpoParam(position = 3)
	public void setSelectElements(ElementRange[] selectElements) {
		markMeDirty();
		this.selectElements = selectElements;
	}

	public ApplyOpsToElements[] getApplyOps() {
		return applyOps;
	}

	@IpoParam(position = 4)
	public void setApplyOps(ApplyOpsToElements[] applyOps) {
		markMeDirty();
		this.applyOps = applyOps;
	}

	public MultiLineText getOn() {
		return on;
	}

	@IpoParam(position = 1)
	public void setOn(MultiLineText on) {
		markMeDirty();
		this.on = on;
	}

	private void markMeDirty() {
		isDirty = true;
	}

	private List<IpoShape> asIpoShapes(List<Shape> input) {
		List<IpoShape> o = new ArrayList<IpoShape>();
		for (Shape s : input) {
			// GeneralShape starts invisible; these shapes are to be drawn.
			GeneralShape gs = new GeneralShape(s);
			gs.setVisible(true);
			o.add(gs);
		}
		return o;
	}

}
