/*
 * Evaluates a JEXL expression string against a map of variables. The string is compiled into an
 * Expression on the first evaluate call and reused afterwards, while each call builds a fresh
 * context from the given map.
 */
package de.torvivo.ipo.common.expr;

import java.util.Map;

import org.apache.commons.jexl.Expression;
import org.apache.commons.jexl.ExpressionFactory;
import org.apache.commons.jexl.JexlContext;
import org.apache.commons.jexl.JexlHelper;

public class JexlEvaluator {

    private String expression;
    private Expression jexlExpression;

    public JexlEvaluator(String expression) {
        super();
        this.expression = expression;
    }

    public Object evaluate(Map context) throws Exception {

        // evaluate
        if (jexlExpression == null) {
            // Parsing happens here, so a malformed expression fails on the first evaluate call,
            // not in the constructor.
            jexlExpression = ExpressionFactory.createExpression(expression);
        }

        Object o = jexlExpression.evaluate(getJexlContext(context));

        // return
        return (o);
    }

    private JexlContext getJexlContext(Map context) {

        // A new context per call keeps variables from one evaluation out of the next.
        JexlContext jc = JexlHelper.createContext();
        jc.setVars(context);
        return (jc);
    }
}
