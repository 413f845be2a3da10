/*
 * Grows or shrinks a shape by adding or subtracting a round-capped stroke drawn along its outline.
 */
package de.torvivo.ipo.nora.shapes.ops;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.nora.IpoShape;
import de.torvivo.ipo.nora.shapes.GeneralShape;

import java.awt.BasicStroke;
import java.awt.geom.Area;

@IpoBean(
		name = "Grow", 
		version = "$Revision: 1.1 $",
		author = "jdoe",
		releaseDate = "2010-09-10",
		description = "Let a shape grow or shrink.",
		customizable = true)
public class Grow extends AbstractShapeOp implements ShapeOp {
	
	Double amount;

	@Override
	public IpoShape operateOnSource(IpoShape src) {
		// The stroke width is the absolute value of amount and extends half of it on each side of
		// the outline. So amount 4 moves the edges out by 2, and amount -4 pulls them in by 2.
		BasicStroke stroke = new BasicStroke(Math.abs(getAmount().floatValue()), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		Area stroked = new Area(stroke.createStrokedShape(src.getShape()));
		Area result = new Area(src.getShape());
		// An amount of 0 takes the subtract branch.
		if(getAmount()>0)
			result.add(stroked);
		else
			result.subtract(stroked);
		
		GeneralShape gs = GeneralShape.fromIpoShape(src);
		gs.setShape(result);
		return gs;
	}

	public Double getAmount() {
		return amount;
	}

	@IpoParam(position = 1, defaultValue = "1")
	public void setAmount(Double amount) {
		this.amount = amount;
	}

}
