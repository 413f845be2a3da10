/*
 * Holds the placement and style values the concrete shapes share, and derives bounding boxes from
 * whatever outline a subclass returns from getShape. getBounds boxes that outline,
 * getLogicalBounds prefers a separately stored logical shape, and getMarginedBounds grows the
 * logical box by the parsed margin. None of the boxes are stored; each call works them out again
 * from the current fields.
 */
package de.torvivo.ipo.nora.shapes;

import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.nora.IpoShape;
import de.torvivo.ipo.nora.ShapeStyle;
import de.torvivo.ipo.nora.util.TopRightBottomLeft;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

public abstract class AbstractIpoShape implements IpoShape
{
   /**
    * Optional layout outline that replaces the drawn outline in getLogicalBounds; when null the
    * drawn outline's box is used. Text fills it from glyph logical bounds.
    */
   Shape internalLogicalBoundsShape;
   /**
    * Offset that subclasses add after rotating; the angle is in degrees, and z is only stored and
    * reported, never used in geometry.
    */
   int x;
   int y;
   int z;
   boolean visible;
   float angle;
   /**
    * Parsed by TopRightBottomLeft in getMarginedBounds; null means no margin is added.
    */
   String margin;
   ShapeStyle style;

   public AbstractIpoShape()
   {
   }

   public AbstractIpoShape(int x, int y, int z, float angle, boolean visible)
   {
      this.x = x;
      this.y = y;
      this.z = z;
      this.angle = angle;
      this.visible = visible;
   }

   @Override
   public ShapeStyle getStyle()
   {
      return style;
   }

   @IpoParam(position = 6)
   public void setStyle(ShapeStyle shapeStyle)
   {
      style = shapeStyle;
   }

   @Override
   public abstract Shape getShape();

   public int getX()
   {
      return x;
   }

   @IpoParam(position = 1, defaultValue = "0")
   public void setX(int x)
   {
      this.x = x;
   }

   public int getY()
   {
      return y;
   }

   @IpoParam(position = 2, defaultValue = "0")
   public void setY(int y)
   {
      this.y = y;
   }

   @Override
   public int getZ()
   {
      return z;
   }

   @IpoParam(position = 3, defaultValue = "0")
   public void setZ(int z)
   {
      this.z = z;
   }

   @Override
   public boolean isVisible()
   {
      return visible;
   }

   @IpoParam(position = 6, defaultValue = "true")
   public void setVisible(boolean visible)
   {
      this.visible = visible;
   }

   public float getAngle()
   {
      return angle;
   }

   @IpoParam(position = 4, defaultValue = "0")
   public void setAngle(float angle)
   {
      this.angle = angle;
   }

   @IpoParam(position = 5, defaultValue = "0px 0px 0px 0px")
   public void setMargin(String margin)
   {
      this.margin = margin;
   }

   public String getMargin()
   {
      return margin;
   }

   @Override
   public Rectangle2D getBounds()
   {
      return getShape().getBounds2D();
   }

   @Override
   public Rectangle2D getLogicalBounds()
   {
      if(getInternalLogicalBoundsShape() != null)
      {
         return getInternalLogicalBoundsShape().getBounds2D();
      }
      return getBounds();
   }

   @Override
   public Rectangle2D getMarginedBounds()
   {
      if(getMargin() != null)
      {
         // The string is parsed again on every call, and the margin is pushed out around the
         // logical box, not the drawn one.
         TopRightBottomLeft trbl = new TopRightBottomLeft(getMargin());
         return trbl.outset(getLogicalBounds());
      }
      return getLogicalBounds();
   }

   public Shape getInternalLogicalBoundsShape()
   {
      return internalLogicalBoundsShape;
   }

   public void setInternalLogicalBoundsShape(Shape internalLogicalBoundsShape)
   {
      this.internalLogicalBoundsShape = internalLogicalBoundsShape;
   }
}
