/*
 * Moves the selected shapes so their left edges match the leftmost edge of the source set.
 */
package de.torvivo.ipo.nora.shapeset.ops.align;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.nora.ShapeSet;
import de.torvivo.ipo.nora.shapes.GeneralShape;
import de.torvivo.ipo.nora.shapeset.ops.AbstractShapeSetOp;
import de.torvivo.ipo.nora.shapeset.ops.ShapeSetUtil;

@IpoBean(
        name="LeftAlign",
        version="0.1",
        description="Moves shapes to the left of the shape set.",
        author="jdoe",
        releaseDate="2009-08-07",
        customizable=true
)
public class LeftAlign extends AbstractShapeSetOp {
    public void operateOnWorkingSet(ShapeSet workingSet) {
        // The working set is cast to GeneralShape[], so its shapes must be GeneralShape instances,
        // as getResult's copies are.
        new ShapeSetUtil().alignShapesLeftOuter((GeneralShape[]) workingSet.getShapes(),getSrc().getShapes());
    }
}
