/*
 * Holds the full parameter set for styled shape operators: solid colors and paint beans for body,
 * border and background, a border stroke, a start point, text alignments, an optional overall size
 * and the fill/draw order. Each setter's IpoParam annotation names its parameter and kind, and for
 * text parameters lists the allowed choices and a default. Those defaults are annotation data
 * only; the fields start null or zero until a setter runs.
 */
package de.torvivo.ipo.core.ops;

import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.resources.types.IpoPaint;
import de.torvivo.ipo.resources.types.IpoStroke;

public abstract class AbstractStyledShapeOp {

    /**
     * Solid body color beside the fill paint; the annotated default red is not assigned here, so
     * it reads null until setColor runs.
     */
    private java.awt.Color color;
    private IpoPaint fill;
    private IpoStroke stroke;
    /**
     * Solid border color beside strokefill; its annotated default is black, but the field is null
     * until set.
     */
    private java.awt.Color strokecolor;
    private IpoPaint strokefill;
    /**
     * Primitive coordinates read 0 when never set, whereas width and height stay null.
     */
    private int x;
    private int y;
    /**
     * Both background values are optional and start null.
     */
    private java.awt.Color bgcolor = null;
    private IpoPaint bgfill = null;
    /**
     * Any string is stored; the setter lists left, right and center with default left, and yalign
     * lists top, bottom and middle with default top.
     */
    private String xalign;
    private String yalign;
    /**
     * Boxed so that an unset overall size is null and distinct from a size of 0.
     */
    private Integer width;
    private Integer height;
    /**
     * Same 'fillFirst'/'drawFirst' choice as in the basic shape base class, with default
     * fillFirst.
     */
    private String order;
    
    public java.awt.Color getColor() {
        return color;
    }

    /**
     * Every setter in this class declares position 1, so position does not order these parameters
     * against each other.
     */
    @IpoParam(name = "color", description = "body color", type = "color", defaultValue = "red", position = 1)
    public void setColor(java.awt.Color color) {
        this.color = color;
    }

    public IpoPaint getFill () { return fill; }
    @IpoParam(name = "fill", description = "body fill style", type = "bean", enumbase="!beans", position = 1)
    public void setFill (IpoPaint fill) { this.fill = fill; }

    public IpoStroke getStroke () { return stroke; }
    @IpoParam(name = "stroke", description = "border stroke: select one", type = "bean", enumbase="!beans", position = 1)
    public void setStroke (IpoStroke stroke) { this.stroke = stroke; }

    public java.awt.Color getStrokecolor() {
        return strokecolor;
    }

    @IpoParam(name = "strokecolor", description = "border color", type = "color", defaultValue = "black", position = 1)
    public void setStrokecolor(java.awt.Color strokecolor) {
        this.strokecolor = strokecolor;
    }

    public IpoPaint getStrokefill () { return strokefill; }
    @IpoParam(name = "strokefill", description = "body fill style", type = "bean", enumbase="!beans", position = 1)
    public void setStrokefill (IpoPaint strokefill) { this.strokefill = strokefill; }

    public int getX() {
        return x;
    }

    @IpoParam(name = "x", description = "start at x", type = "int", position = 1)
    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    @IpoParam(name = "y", description = "start at y", type = "int", position = 1)
    public void setY(int y) {
        this.y = y;
    }

    public java.awt.Color getBgcolor() {
        return bgcolor;
    }

    /**
     * Setter for background color parameter
     */
    @IpoParam(name = "bgcolor", description = "background color", type = "color", position = 1)
    public void setBgcolor(java.awt.Color bgcolor) {
        this.bgcolor = bgcolor;
    }

    public IpoPaint getBgfill () { return bgfill; }
    @IpoParam(name = "bgfill", description = "background fill style", type = "bean", enumbase="!beans", position = 1)
    public void setBgfill (IpoPaint bgfill) { this.bgfill = bgfill; }

    /**
     * Getter for x alignment parameter
     */
    public String getXalign() {
        return xalign;
    }

    /**
     * Setter for x alignment parameter
     */
    @IpoParam(name = "xalign", description = "x alignment", type = "text",
        enumbase="[{text: 'left', value: 'left'},{text: 'right', value: 'right'},{text: 'center', value: 'center'}]",
        defaultValue = "left", position = 1)
    public void setXalign(String xalign) {
        this.xalign = xalign;
    }


    /**
     * Getter for y alignment parameter
     */
    public String getYalign() {
        return yalign;
    }

    /**
     * Setter for y alignment parameter
     */
    @IpoParam(name = "yalign", description = "y alignment", type = "text",
        enumbase="[{text: 'top', value: 'top'},{text: 'bottom', value: 'bottom'},{text: 'middle', value: 'middle'}]", 
        defaultValue = "top", position = 1)
    public void setYalign(String yalign) {
        this.yalign = yalign;
    }

    public Integer getWidth() {
        return width;
    }

    @IpoParam(name = "width", description = "overall width", type = "int", position = 1)
    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    @IpoParam(name = "height", description = "overall height", type = "int", position = 1)
    public void setHeight(Integer height) {
        this.height = height;
    }

    public String getOrder () { return order; }
    @IpoParam(name = "order", description = "fill/draw order", type = "text", 
        enumbase="[{text: 'fillFirst', value: 'fillFirst'},{text: 'drawFirst', value: 'drawFirst'}]", defaultValue="fillFirst",
    position = 1)
    public void setOrder (String order) { this.order = order; }
}
