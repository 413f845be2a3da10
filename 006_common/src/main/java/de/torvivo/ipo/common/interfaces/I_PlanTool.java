/*
 * Declares how a tool receives a plan object, indexes it, and merges online parameters into it.
 */
package de.torvivo.ipo.common.interfaces;

import java.util.Map;

public interface I_PlanTool {

    public void setPlan(Object plan);

    public void indexPlan();

    public void mergeOnlineParameters(Map onlineParametersMap);
}
