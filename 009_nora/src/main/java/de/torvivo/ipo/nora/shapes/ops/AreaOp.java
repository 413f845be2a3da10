/*
 * Combines the source shape with a second shape (rhs) by a constructive area operation chosen by
 * name. It returns a GeneralShape derived from the source that carries the combined outline.
 */
package de.torvivo.ipo.nora.shapes.ops;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.nora.IpoShape;
import de.torvivo.ipo.nora.shapes.GeneralShape;

import java.awt.geom.Area;

@IpoBean(
		name = "AreaOp", 
		version = "$Revision: 1.1 $",
		author = "jdoe",
		releaseDate = "2010-09-10",
		description = "Performs an area operation (union,substract,xor,intersect).",
		customizable = true)
public class AreaOp extends AbstractShapeOp implements ShapeOp {
	
	public enum AreaOps {
		add,
		subtract,
		xor,
		intersect
	};
	
	/**
	 * Second operand; it must be set before getResult, since getShape is called on it directly.
	 */
	IpoShape rhs;
	String areaOperation;

	@Override
	public IpoShape operateOnSource(IpoShape src) {
		Area srcArea = new Area(src.getShape());
		Area rhsArea = new Area(rhs.getShape());
		// The name must match an AreaOps constant exactly. Enum.valueOf throws
		// IllegalArgumentException for any other string, so "Add" or "union" fails.
		switch(AreaOps.valueOf(getAreaOperation())) {
		case add:			srcArea.add(rhsArea); 			break;
		case subtract:		srcArea.subtract(rhsArea);		break;
		case xor:			srcArea.exclusiveOr(rhsArea);	break;
		case intersect:		srcArea.intersect(rhsArea);		break;
		default:			srcArea.add(rhsArea);			break;
		}
		// Logical bounds are not recomputed here, unlike in the affine operations.
		GeneralShape gs = GeneralShape.fromIpoShape(src);
		gs.setShape(srcArea);
		return gs;
	}


	public IpoShape getRhs() {
		return rhs;
	}

	@IpoParam(position = 1)
	public void setRhs(IpoShape rhs) {
		this.rhs = rhs;
	}

	public String getAreaOperation() {
		return areaOperation;
	}

	@IpoParam(
			position = 2, 
			defaultValue = "add",
			enumbase="[{text: 'add', value: 'add'},{text: 'subtract', value: 'subtract'},{text: 'xor', value: 'xor'},{text: 'intersect', value: 'intersect'}]")
	public void setAreaOperation(String areaOperation) {
		this.areaOperation = areaOperation;
	}

}
