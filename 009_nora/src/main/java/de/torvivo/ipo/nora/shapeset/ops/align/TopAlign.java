/*
 * Moves the selected shapes so their top edges match the topmost edge of the source set.
 */
package de.torvivo.ipo.nora.shapeset.ops.align;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.nora.ShapeSet;
import de.torvivo.ipo.nora.shapes.GeneralShape;
import de.torvivo.ipo.nora.shapeset.ops.AbstractShapeSetOp;
import de.torvivo.ipo.nora.shapeset.ops.ShapeSetUtil;

@IpoBean(
        name="TopAlign",
        version="0.1",
        description="Moves shapes to the top of the shape set.",
        author="jdoe",
        releaseDate="2009-08-07",
        customizable=true
)
public class TopAlign extends AbstractShapeSetOp {
    public void operateOnWorkingSet(ShapeSet workingSet) {
        // Bounds are taken from the unchanged source set, so shapes excluded from the working set
        // still define the target edge.
        new ShapeSetUtil().alignShapesTop((GeneralShape[]) workingSet.getShapes(),getSrc().getShapes());
    }
}
