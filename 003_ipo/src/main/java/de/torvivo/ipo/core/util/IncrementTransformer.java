/*
 * Commons Collections transformer that adds a fixed step (default 1) to a value's integer text and
 * returns the sum as a string.
 */
package de.torvivo.ipo.core.util;

import org.apache.commons.collections.Transformer;

public class IncrementTransformer implements Transformer {
    int incrementValue = 1;

    public IncrementTransformer() {
    }
    
    public IncrementTransformer(int value) {
        incrementValue = value;
    }
    
    /**
     * Null or unparseable input counts as zero: with the default step, null and "abc" both give
     * "1", while "41" gives "42".
     */
    public Object transform(Object object) {
        if (object == null)
            return incrementValue + "";
        
        try {
            int value = Integer.parseInt(object.toString());
            return (value + incrementValue) +"";
        } catch (Throwable t) {
            return incrementValue +"";
        }
    }

}
