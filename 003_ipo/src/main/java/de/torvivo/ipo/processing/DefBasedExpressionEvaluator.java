/*
 * Evaluates expressions against a context filled with the plan's def-section objects. The first
 * evaluate call records every def name and then asks the resolver for each def under
 * "!def:<name>", storing the results in ctx. Each evaluation then runs on a new
 * ExpressionEvaluator built over ctx, with this object as its resolve listener. While init is
 * running, onResolve supplies any def variable that is not yet in ctx. After init it ignores
 * requests.
 */
package de.torvivo.ipo.processing;

import de.torvivo.ipo.core.IpoDefNode;
import de.torvivo.ipo.core.IpoDefSection;
import de.torvivo.ipo.core.util.ExpressionEvaluator;
import de.torvivo.ipo.core.util.I_ExpressionVariableResolveListener;
import de.torvivo.ipo.core.util.IpoBeanResolver;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.jexl2.JexlContext;

public class DefBasedExpressionEvaluator extends ExpressionEvaluator implements I_ExpressionVariableResolveListener {
  IpoDefSection ids;
  IpoBeanResolver resolver;
  Set<String> defNames = new HashSet<String>();
  Map<String, Object> ctx = new HashMap<String, Object>();
  private boolean initialized = false;
  private boolean listenToJexlRequestsWhileInit = true;

  public DefBasedExpressionEvaluator(IpoDefSection ids, IpoBeanResolver resolver) {
    super();
    this.ids = ids;
    this.resolver = resolver;
  }

  @Override
  public String evaluate(String expression) throws Exception {
    // The flag is set before init() runs, so an evaluate call made while init is running does not
    // start init a second time.
    if (! initialized) {
      initialized = true;
      init();
    }
    return getEe().evaluate(expression);
    
  }

  private void init() {
    if (ids != null && ids.getDefNodes() != null) {
      for (IpoDefNode dn : ids.getDefNodes()) {
        defNames.add(dn.getName());
      }
      // All names are collected in the first loop before any object is resolved, so onResolve can
      // recognise a def that comes later in the array.
      for (int dni = 0; dni < ids.getDefNodes().length; dni++) {
        String name = ids.getDefNodes()[dni].getName();
        // The result is stored even when it is null, and it replaces any value that onResolve
        // already cached for this name.
        ctx.put(name, resolver.getBean("!def:" + name, false));
      }
    }
    listenToJexlRequestsWhileInit = false;
  }


  /**
   * A new evaluator is built on every call, but it shares the same ctx map.
   */
  private ExpressionEvaluator getEe() {
    return new ExpressionEvaluator(ctx, this);
  }

  public void onResolve(String variableName, JexlContext context) {
    // Def beans are only resolved lazily while the def section is being initialized
    if (! listenToJexlRequestsWhileInit ) return;
    // Names that are not defs are left for the context to handle.
    if (defNames.contains(variableName)) {
      Object value = null;
      if (ctx.containsKey(variableName)) {
        value = ctx.get(variableName);
      } else {
        value = resolver.getBean("!def:" + variableName, false);
        if (value != null) {
          ctx.put(variableName, value);
        }
      }
      // A def that resolves to null is not set, so the variable stays unresolved in the JEXL
      // context.
      if (value != null) {
        context.set(variableName, ctx.get(variableName));
      }
    }
    
  }
}
