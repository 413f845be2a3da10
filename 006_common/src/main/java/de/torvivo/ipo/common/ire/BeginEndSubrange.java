/*
 * Integer range with inclusive bounds, where a null bound leaves that side open.
 */
package de.torvivo.ipo.common.ire;

public class BeginEndSubrange implements Subrange {

    Integer start;
    Integer end;

    public BeginEndSubrange(final Integer start, final Integer end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public boolean isInRange(final Integer n) {
        // For example, start 3 and end null accepts 3 and 100 but rejects 2.
        if (start != null && n.intValue() < start.intValue()) return false;
        if (end != null && n.intValue() > end.intValue()) return false;
        return true;
    }
}
