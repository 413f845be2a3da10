/*
 * Callback that receives each variable name a JEXL context resolves or checks.
 */
package de.torvivo.ipo.core.util;

import org.apache.commons.jexl2.JexlContext;

public interface I_ExpressionVariableResolveListener {
    public void onResolve(String variableName, JexlContext context);
}
