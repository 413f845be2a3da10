/*
 * Grants every plan execution request, logging each call at info level with a #PEA# tag, caller
 * address and host, path, referer and principal name.
 */
package de.torvivo.ipo.wui.servlet;

import de.torvivo.ipo.persistence.domain.IpoPlan;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *  Just writes a log and returns every call by saying "yes"
 * 
 *
 */
public class LaxPlanExecutionAuthority implements PlanExecutionAuthority {

	Log log = LogFactory.getLog(LaxPlanExecutionAuthority.class);
	@Override
	public boolean isPlanExecutionAuthorized(HttpServletRequest request,
			IpoPlan plan) {
		// Drops the context path, the servlet path and one more character, e.g. /app/run/plan1
		// with /app and /run gives plan1.
		String baseURL = request.getRequestURI().substring(request.getContextPath().length() + request.getServletPath().length()+1);
		String referer = request.getHeader("referer");
		if (referer == null) referer = "-";
		log.info("#PEA#"+request.getRemoteAddr()+"/"+request.getRemoteHost()+";URI:"+baseURL+";referer:"+referer+";principal:"+(request.getUserPrincipal()!=null?request.getUserPrincipal().getName():"-"));
		return true;
	}

}
