package de.torvivo.ipo.wui.servlet;

import de.torvivo.ipo.persistence.domain.IpoPlan;

import javax.servlet.http.HttpServletRequest;

/**
 * Interface to check if the plan execution is to be authorized.
 *
 */
public interface PlanExecutionAuthority {

	/**
	 * Returns true if the request is authorized to execute the given plan.
	 * 
	 * @param request
	 * @param plan
	 * @return
	 */
	public boolean isPlanExecutionAuthorized(HttpServletRequest request, IpoPlan plan);
	
	
}
