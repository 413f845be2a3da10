/*
 * Runs a shape operation on a copy of a source set. getResult converts each source shape with
 * GeneralShape.fromIpoShape, narrows that copy to a working set using the include and exclude
 * range expressions, and passes the working set to the subclass's operateOnWorkingSet. The full
 * copy is returned, not the working set. wsToSrcIndexList is rebuilt on every getResult call so
 * subclasses can map working-set positions back to source indices. setSrc must be called before
 * getResult.
 */
package de.torvivo.ipo.nora.shapeset.ops;

import de.torvivo.ipo.common.ire.IntegerRangeExpression;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.nora.BasicShapeSet;
import de.torvivo.ipo.nora.IpoShape;
import de.torvivo.ipo.nora.ShapeSet;
import de.torvivo.ipo.nora.shapes.GeneralShape;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractShapeSetOp implements ShapeSetOp {
    String alignMode;
    Integer refIndex;
    String refMode;
    Integer offset;
    String exclude;
    String include;
    ShapeSet src;

    IntegerRangeExpression ireExclude;
    IntegerRangeExpression ireInclude;

    /**
     * Maps working-set position to source index: with four shapes and index 1 excluded it holds
     * [0, 2, 3], so working-set shape 1 is source shape 2.
     */
    List<Integer> wsToSrcIndexList = new ArrayList<Integer>();

    
    public ShapeSet getSrc() {
        return src;
    }

    
    public void setSrc(ShapeSet src) {
        this.src = src;
    }

    
    public String getAlignMode() {
        return alignMode;
    }

    @IpoParam(position=-10)
    public void setAlignMode(String alignMode) {
        this.alignMode = alignMode;
    }

    
    public Integer getRefIndex() {
        return refIndex;
    }

    @IpoParam(position=-9)
    public void setRefIndex(Integer refIndex) {
        this.refIndex = refIndex;
    }

    
    public String getRefMode() {
        return refMode;
    }

    @IpoParam(position=-8)
    public void setRefMode(String refMode) {
        this.refMode = refMode;
    }

    
    public Integer getOffset() {
        return offset;
    }

    @IpoParam(position=-7)
    public void setOffset(Integer offset) {
        this.offset = offset;
    }

    
    public String getExclude() {
        return exclude;
    }

    @IpoParam(position=-6)
    public void setExclude(String exclude) {
        this.exclude = exclude;
        // Clearing the parsed expression makes getConsideredSrc parse the new text on next use
        // instead of applying the old range.
        ireExclude = null;
    }

    
    public String getInclude() {
        return include;
    }

    @IpoParam(position=-5)
    public void setInclude(String include) {
        this.include = include;
        ireInclude = null;
    }

    
    /**
     * Builds a new set, in source order, from GeneralShape.fromIpoShape of each source shape; a
     * null src or shape array makes this throw.
     */
    private ShapeSet getCopyOfSrc() {
        ShapeSet ss = this.getSrc();

        List<GeneralShape> copies = new ArrayList<GeneralShape>();
        BasicShapeSet result = new BasicShapeSet();

        for (IpoShape is : ss.getShapes()) {
            copies.add(GeneralShape.fromIpoShape(is));
        }

        result.setShapes(copies.toArray(new GeneralShape[0]));

        return result;
    }

    
    /**
     * Returns all itself when neither include nor exclude is set, otherwise a new set holding only
     * the selected shapes in source order.
     */
    private ShapeSet getConsideredSrc(ShapeSet all) {
        wsToSrcIndexList.clear();
        // complete working set
        for(int i=0;all != null && all.getShapes() != null && i<all.getShapes().length;i++) {
            wsToSrcIndexList.add(i);
        }

        // The range expressions are parsed on first use and reused until setExclude or setInclude
        // changes them.
        if(exclude != null
           && ireExclude == null) {
            ireExclude = new IntegerRangeExpression(exclude);
        }

        if(include != null
           && ireInclude == null) {
            ireInclude = new IntegerRangeExpression(include);
        }

        if(ireExclude != null
           || ireInclude != null) {
            BasicShapeSet considered = new BasicShapeSet();

            List<GeneralShape> shapes = new ArrayList<GeneralShape>();

            wsToSrcIndexList.clear();
            for(int i=0; i < all.getShapes().length; i++) {
                // An index is kept if include covers it, or if an exclude is set and does not
                // cover it, so include wins: an index in both is kept, and with only include set
                // only covered indices survive.
                if((ireInclude != null
                   && ireInclude.isInRange(i))
                   || (ireExclude != null
                       && !ireExclude.isInRange(i))) {
                    shapes.add((GeneralShape)all.getShapes()[i]);
                    wsToSrcIndexList.add(i);
                }
            }

            // With nothing selected no shapes are set, and the null and length checks in getResult
            // then skip the operation.
            if(shapes.size() > 0) {
                considered.setShapes(shapes.toArray(new GeneralShape[0]));
            }

            return considered;
        }

        return all;
    }

    
    /**
     * Meaningful only after getResult has filled the list; each call returns a new array.
     */
    protected Integer[] getWorkingSetToSourceIndexMap() {
        return wsToSrcIndexList.toArray(new Integer[0]);
    }

    
    /**
     * Must change the given shapes in place, since nothing is returned and getResult hands back
     * the copy.
     */
    public abstract void operateOnWorkingSet(ShapeSet workingSet);

    public final ShapeSet getResult() {
        ShapeSet copy = this.getCopyOfSrc();

        ShapeSet workingSet = this.getConsideredSrc(copy);

        if(workingSet != null
           && workingSet.getShapes() != null
           && workingSet.getShapes().length > 0) {
            this.operateOnWorkingSet(workingSet);
        }

        return copy;
    }
    
}
