package de.torvivo.ipo.nora.shapeset.ops;

import de.torvivo.ipo.nora.ShapeSet;

public interface ShapeSetOp {

    /**
     * Call setSrc first, because getResult reads that source set.
     */
    public abstract ShapeSet getResult();

    public abstract void setSrc(ShapeSet src);

}
