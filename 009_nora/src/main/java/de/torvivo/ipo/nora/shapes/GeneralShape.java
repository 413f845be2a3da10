/*
 * Wraps an outline that is already finished, so getShape hands it back untouched and the inherited
 * position and angle play no part.
 */
package de.torvivo.ipo.nora.shapes;

import de.torvivo.ipo.nora.IpoShape;

import java.awt.Shape;

public class GeneralShape extends AbstractIpoShape
{
   @Override
   public Shape getShape()
   {
      return shape;
   }

   public void setShape(Shape shape)
   {
      this.shape = shape;
   }

   Shape shape;

   /**
    * Starts invisible and without an outline; getShape returns null until setShape is called.
    */
   public GeneralShape()
   {
      super(0, 0, 0, 0f, false);
   }

   public GeneralShape(Shape s)
   {
      super(0, 0, 0, 0f, false);
      setShape(s);
   }

   /**
    * Copies style, visibility, z, a snapshot of the source's current outline and, if present, its
    * logical shape; margin stays null, so margined bounds equal logical bounds.
    */
   public static GeneralShape fromIpoShape(IpoShape ipoShape)
   {
      GeneralShape gs = new GeneralShape();
      gs.setStyle(ipoShape.getStyle());
      gs.setVisible(ipoShape.isVisible());
      gs.setZ(ipoShape.getZ());
      gs.setShape(ipoShape.getShape());
      if (ipoShape instanceof AbstractIpoShape)
      {
         gs.setInternalLogicalBoundsShape(((AbstractIpoShape) ipoShape).getInternalLogicalBoundsShape());
      }
      return gs;
   }
}
