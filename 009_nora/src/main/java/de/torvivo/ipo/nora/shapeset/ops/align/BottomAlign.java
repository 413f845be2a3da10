/*
 * Bottom-aligns the selected shapes to the lowest edge of the whole source set.
 */
package de.torvivo.ipo.nora.shapeset.ops.align;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.nora.ShapeSet;
import de.torvivo.ipo.nora.shapes.GeneralShape;
import de.torvivo.ipo.nora.shapeset.ops.AbstractShapeSetOp;
import de.torvivo.ipo.nora.shapeset.ops.ShapeSetUtil;

@IpoBean(
        name="BottomAlign",
        version="0.1",
        description="Moves shapes to the bottom of the shape set.",
        author="jdoe",
        releaseDate="2009-08-07",
        customizable=true
)
public class BottomAlign extends AbstractShapeSetOp {
    public void operateOnWorkingSet(ShapeSet workingSet) {
        // Reference bounds come from the full source set, so a narrowed working set still aligns
        // to every shape's extent.
        new ShapeSetUtil().alignShapesBottom((GeneralShape[]) workingSet.getShapes(),getSrc().getShapes());
    }
}
