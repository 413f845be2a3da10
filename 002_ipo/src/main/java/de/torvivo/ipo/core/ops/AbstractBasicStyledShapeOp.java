/*
 * Holds the styling parameters shared by basic shape operators: a body paint, a border stroke with
 * its own paint, and which of filling or drawing comes first. The IpoParam annotations on the
 * setters give each parameter's name, kind, choice source and form positions 1 to 4, while the
 * fields themselves start null.
 */
package de.torvivo.ipo.core.ops;

import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.resources.types.IpoPaint;
import de.torvivo.ipo.resources.types.IpoStroke;

public abstract class AbstractBasicStyledShapeOp {
    private IpoPaint fill;
    private IpoStroke stroke;
    private IpoPaint strokefill;
    /**
     * Expected to be 'fillFirst' or 'drawFirst' from the setter's choices, but any string is
     * stored as given.
     */
    private String order;
    
    public IpoPaint getFill () { return fill; }
    @IpoParam(name = "fill", description = "body fill style", type = "bean", enumbase="!beans", position = 1)
    public void setFill (IpoPaint fill) { this.fill = fill; }

    public IpoStroke getStroke () { return stroke; }
    @IpoParam(name = "stroke", description = "border stroke: select one", type = "bean", enumbase="!beans", position = 2)
    public void setStroke (IpoStroke stroke) { this.stroke = stroke; }

    public IpoPaint getStrokefill () { return strokefill; }
    @IpoParam(name = "strokefill", description = "body fill style", type = "bean", enumbase="!beans", position = 3)
    public void setStrokefill (IpoPaint strokefill) { this.strokefill = strokefill; }

    public String getOrder () { return order; }
    @IpoParam(name = "order", description = "fill/draw order", type = "text", 
        enumbase="[{text: 'fillFirst', value: 'fillFirst'},{text: 'drawFirst', value: 'drawFirst'}]", defaultValue="fillFirst",
    position = 4)
    public void setOrder (String order) { this.order = order; }

}
