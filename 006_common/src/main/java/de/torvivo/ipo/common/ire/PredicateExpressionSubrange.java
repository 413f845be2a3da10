/*
 * Range whose membership is decided by a JEXL expression, with the candidate integer bound to the
 * variable n.
 */
package de.torvivo.ipo.common.ire;

import de.torvivo.ipo.common.expr.JexlEvaluator;

import java.util.HashMap;
import java.util.Map;

public class PredicateExpressionSubrange implements Subrange {

    String expression;
    JexlEvaluator evaluator;

    public PredicateExpressionSubrange(String expression) {
        this.expression = expression;
    }

    @Override
    public boolean isInRange(Integer n) {
        // The evaluator is created on first use and then kept, so the expression is compiled once
        // per instance.
        if (evaluator == null) {
            evaluator = new JexlEvaluator(expression);
        }
        Map m = new HashMap();
        m.put("n", n);
        Object result = null;
        try {
            result = evaluator.evaluate(m);
        } catch (Exception e) {
            // Evaluation errors are rethrown unchecked because isInRange declares no checked
            // exceptions.
            throw new RuntimeException(e);
        }
        if (result instanceof Boolean) { // return (Boolean)result 
            // would throw NullPointerException if null
            return ((Boolean) result);
        }
        // Any result that is not a Boolean, including null or a number, counts as outside the
        // range.
        return false;
    }
}
