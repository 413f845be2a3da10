package de.torvivo.ipo.core;

/**
 * Order in which the outline draw and the interior fill are issued for one shape.
 */
public enum E_DrawFillOrder {
  /*
   * Applicable for graphics with specified fill/stroke paint, i.e. java.awt.Graphics2D. drawFirst =>
   * ... draw(shape); setFill(paint); fill(shape);
   */
  drawFirst,
  /*
   * ... setFill(paint); fill(shape); draw(shape);
   */
  fillFirst
}
