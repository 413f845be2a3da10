/*
 * Range that matches exactly one integer; if value is null, no input matches.
 */
package de.torvivo.ipo.common.ire;

public class ConstantValueSubrange implements Subrange {

    Integer value;

    public ConstantValueSubrange(Integer value) {
        this.value = value;
    }

    @Override
    public boolean isInRange(Integer n) {
        return n.equals(value);
    }
}
