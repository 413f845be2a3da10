package de.torvivo.ipo.common.ire;

import java.util.ArrayList;
import java.util.List;

public class IntegerRangeExpression {

    private String predicateExpression;
    private List<Subrange> subrangeList = new ArrayList<Subrange>();

    /**
     * predicateExpression is a comma separated list of parts, each a constant "a", "a-b", "-c", "e-" where a, b, c, and e are integers, or a jexl expression that takes the integer as parameter n
     */
    public IntegerRangeExpression(final String predicateExpression) {
        this.predicateExpression = predicateExpression;
        init();
    }

    /**
     * Returns true if any part matches, checking parts in list order.
     */
    public boolean isInRange(final Integer i) {
        for (Subrange sr : subrangeList) {
            if (sr.isInRange(i)) return true;
        }
        return false;
    }

    private void init() {
        // Whitespace around each comma is dropped, e.g. "1 , 4-6" splits into "1" and "4-6".
        String[] subranges = predicateExpression.split("\\s*,\\s*"); 
        for (String range : subranges) {
            // Parts that are only digits become constants. Too many digits makes new Integer throw
            // NumberFormatException.
            if (range.matches("[0-9]+")) { // Is constant
                subrangeList.add(new ConstantValueSubrange(new Integer(range)));
            } else if (range.matches("-[0-9]+")) { // is "-number"
                subrangeList.add(new BeginEndSubrange(null, new Integer(range.substring(1))));
            } else if (range.matches("[0-9]+-")) { // is "number-"
                subrangeList.add(new BeginEndSubrange(new Integer(range.substring(0, range.length() - 1)), null));
            } else if (range.matches("[0-9]+-[0-9]+")) { // is "number-number"
                String[] beginEnd = range.split("-");
                subrangeList.add(new BeginEndSubrange(new Integer(beginEnd[0]), new Integer(beginEnd[1])));
            } else { // assume anything else is a predicate expression
                subrangeList.add(new PredicateExpressionSubrange(range));
            }
        }
    }
}
