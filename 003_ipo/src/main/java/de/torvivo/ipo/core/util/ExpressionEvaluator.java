/*
 * Evaluates JEXL template text (unified expressions) against a caller-supplied map and returns the
 * result as a string. Each evaluate call builds a fresh engine with java.lang.Math exposed under
 * the "math" namespace. The map is wrapped in a context that tells an optional listener about
 * every variable lookup or existence check before it happens. Because the listener runs first, a
 * value it sets through the context it is handed is seen by that same lookup.
 */
package de.torvivo.ipo.core.util;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.jexl2.JexlContext;
import org.apache.commons.jexl2.JexlEngine;
import org.apache.commons.jexl2.MapContext;
import org.apache.commons.jexl2.UnifiedJEXL;

public class ExpressionEvaluator {
    Map context;
    I_ExpressionVariableResolveListener listener;

    protected ExpressionEvaluator() {
    }

    /**
     * The context map must not be null, but the listener may be, in which case lookups simply go
     * unreported.
     */
    public ExpressionEvaluator(Map pContext, I_ExpressionVariableResolveListener pListener) {
        if (pContext == null)
            throw new IllegalArgumentException("context null");
        listener = pListener;
        context = pContext;
    }

    public String evaluate(String expressionString) throws Exception {
        UnifiedJEXL unifiedJEXL = getUnifiedJEXL();

        UnifiedJEXL.Expression expression = unifiedJEXL.parse(expressionString);
        Object o = expression.evaluate(getJexlContext());

        // An expression that yields nothing gives empty text, as within a longer template.
        return o != null ? o.toString() : "";
    }

    private JexlContext getJexlContext() {
        return new MyWrappedJexlContext(new MapContext(context), listener);
    }

    private UnifiedJEXL getUnifiedJEXL() {
        JexlEngine jexl = new JexlEngine();
        // Silent mode turns evaluation failures into a null result instead of an exception, and
        // lenient mode treats undefined variables as null; evaluate then returns either as empty
        // text.
        jexl.setSilent(true);
        jexl.setLenient(true);
        Map<String, Object> functionMap = new HashMap<String, Object>();
        // Exposes the static methods of java.lang.Math to expressions, for example math:max(a, b).
        functionMap.put("math", Math.class);
        jexl.setFunctions(functionMap);
        return new UnifiedJEXL(jexl);
    }

    public Map getContext() {
        return context;
    }

    public static class MyWrappedJexlContext implements JexlContext {
        JexlContext context;
        I_ExpressionVariableResolveListener listener;

        public MyWrappedJexlContext(JexlContext context, I_ExpressionVariableResolveListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /**
         * The listener is notified before the lookup, so anything it stores under this name is
         * what the lookup returns.
         */
        public Object get(String name) {
            if (listener != null)
                listener.onResolve(name, this);
            return context.get(name);
        }

        public boolean has(String name) {
            if (listener != null)
                listener.onResolve(name, this);
            return context.has(name);
        }

        public void set(String name, Object value) {
            context.set(name, value);
        }
    }
}
