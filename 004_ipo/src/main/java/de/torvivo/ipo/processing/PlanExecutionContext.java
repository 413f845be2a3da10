/*
 * Holds the given Map without copying it; getParameter casts each value to String, so a non-String
 * value throws ClassCastException.
 */
package de.torvivo.ipo.processing;

import java.util.Map;

public class PlanExecutionContext {

	Map params;

	public PlanExecutionContext(Map params) {
		this.params = params;
	}

	public String getParameter(String key) {
		return (String) params.get(key);
	}

	public Map getParameters() {
		return params;
	}

}
