/*
 * Aligns shapes against the combined bounds of a reference set. getSetShape merges every reference
 * shape into one GeneralPath; each align method reads one edge or center of its integer bounds and
 * moves each GeneralShape along one axis by the gap between that value and the shape's own,
 * replacing the shape with the translated path. The reference array is only read.
 */
package de.torvivo.ipo.nora.shapeset.ops;

import de.torvivo.ipo.nora.IpoShape;
import de.torvivo.ipo.nora.shapes.GeneralShape;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

public class ShapeSetUtil {
    public void alignShapesLeftOuter(GeneralShape[] shapes, IpoShape[]  all) {
        Shape gp = this.getSetShape(all);
        int gpx = gp.getBounds().x;

        for(GeneralShape gs : shapes) {
            Shape s = gs.getShape();
            int sx = s.getBounds().x;

            // Example: set bounds x=10, width 100 and a shape at x=40 give a shift of -(40-10) =
            // -30, so the shape lands at x=10.
            Shape trans = new GeneralPath(s).createTransformedShape(AffineTransform.getTranslateInstance(-(sx-gpx),0));
            gs.setShape(trans);
        }
    }

    public void alignShapesRightOuter(GeneralShape[] shapes, IpoShape[]  all) {
        Shape gp = getSetShape(all);

        // Right edge is x plus width: the set gives 10+100=110, a shape at x=40 with width 20
        // gives 60, so it moves 50.
        int gpx = gp.getBounds().x + gp.getBounds().width;

        for(GeneralShape gs : shapes) {
            Shape s = gs.getShape();
            int sx = s.getBounds().x + s.getBounds().width;

            Shape trans = new GeneralPath(s).createTransformedShape(AffineTransform.getTranslateInstance(gpx-sx,0));
            gs.setShape(trans);
        }
    }

    public void alignShapesCenterX(GeneralShape[] shapes, IpoShape[]  all) {
        Shape gp = getSetShape(all);

        // Centers are truncated to int, so odd widths lose half a unit: x=10 with width 15 gives
        // 17.5, stored as 17.
        int gpx = (int)(gp.getBounds().x + gp.getBounds().width/2f);

        for(GeneralShape gs : shapes) {
            Shape s = gs.getShape();
            int sx = (int)(s.getBounds().x + s.getBounds().width/2f);

            Shape trans = new GeneralPath(s).createTransformedShape(AffineTransform.getTranslateInstance(gpx-sx,0));
            gs.setShape(trans);
        }
    }

    public void alignShapesCenterY(GeneralShape[] shapes, IpoShape[]  all) {
        Shape gp = getSetShape(all);

        int gpy = (int)(gp.getBounds().y + gp.getBounds().height/2f);

        for(GeneralShape gs : shapes) {
            Shape s = gs.getShape();
            int sy = (int)(s.getBounds().y + s.getBounds().height/2f);

            Shape trans = new GeneralPath(s).createTransformedShape(AffineTransform.getTranslateInstance(0,gpy-sy));
            gs.setShape(trans);
        }
    }

    /**
     * Shapes are appended unconnected, so only the union bounds matter; an empty array returns
     * null.
     */
    Shape getSetShape(IpoShape[] shapes) {
        GeneralPath gp = null;

        for(IpoShape s : shapes) {
            if(gp == null) {
                gp = new GeneralPath(s.getShape());
            } else {
                gp.append(s.getShape(), false);
            }
        }

        return gp;
    }

    public void alignShapesBottom(GeneralShape[] shapes, IpoShape[] all) {
        Shape gp = getSetShape(all);

        // Bottom edge is y plus height, as y grows downward in Java2D.
        int gpy = gp.getBounds().y + gp.getBounds().height;

        for(GeneralShape gs : shapes) {
            Shape s = gs.getShape();
            int sy = s.getBounds().y + s.getBounds().height;

            Shape trans = new GeneralPath(s).createTransformedShape(AffineTransform.getTranslateInstance(0,gpy-sy));
            gs.setShape(trans);
        }
    }

    public void alignShapesTop(GeneralShape[] shapes, IpoShape[] all) {
        Shape gp = getSetShape(all);

        int gpy = gp.getBounds().y;

        for(GeneralShape gs : shapes) {
            Shape s = gs.getShape();
            int sy = s.getBounds().y;

            Shape trans = new GeneralPath(s).createTransformedShape(AffineTransform.getTranslateInstance(0,-(sy-gpy)));
            gs.setShape(trans);
        }
    }

}
