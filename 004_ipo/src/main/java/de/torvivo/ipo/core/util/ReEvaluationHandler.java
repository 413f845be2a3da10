/*
 * Single-method callback that receives a map from string keys to parameter objects.
 */
package de.torvivo.ipo.core.util;

import java.util.Map;

public interface ReEvaluationHandler {

	void reEvaluate(Map<String,Object> params);

}
