/*
 * Centers the selected shapes horizontally on the middle of the whole source set's bounds.
 */
package de.torvivo.ipo.nora.shapeset.ops.align;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.nora.ShapeSet;
import de.torvivo.ipo.nora.shapes.GeneralShape;
import de.torvivo.ipo.nora.shapeset.ops.AbstractShapeSetOp;
import de.torvivo.ipo.nora.shapeset.ops.ShapeSetUtil;

@IpoBean(
        name = "CenterX",
        version = "0.1",
        description = "Moves shapes to the x-center of the shape set.",
        author = "jdoe",
        releaseDate = "2009-08-07",
        customizable = true
)
public class CenterXAlign extends AbstractShapeSetOp {
    public void operateOnWorkingSet(ShapeSet workingSet) {
        // Only the working-set copies move; the source shapes passed second give the shared
        // center, which stays fixed for every shape.
        new ShapeSetUtil().alignShapesCenterX((GeneralShape[]) workingSet.getShapes(), getSrc().getShapes());
    }
}
