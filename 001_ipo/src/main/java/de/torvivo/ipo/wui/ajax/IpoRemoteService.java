package de.torvivo.ipo.wui.ajax;

import de.torvivo.ipo.core.IpoBeanDesc;
import de.torvivo.ipo.core.IpoOpDesc;
import de.torvivo.ipo.persistence.IpoDao;
import de.torvivo.ipo.persistence.domain.IpoPlan;
import de.torvivo.ipo.persistence.domain.aux.IpoPlanMetaData;

import java.util.Map;

import javax.servlet.http.HttpSession;

public interface IpoRemoteService {

	// plan operations

	/** Returns a list of basic operators */
	public IpoOpDesc[] getOperators();

	public IpoPlan saveOrUpdatePlan(IpoPlan ipoPlan);

	/**
	 * Saves or updates a temporary plan. A temporary plan is saved into the user
	 * session.
	 */
	public IpoPlan saveOrUpdateTemporaryPlan(IpoPlan ipoPlan, HttpSession session);

	/** Returns a list of all plans for the current user */
	public IpoPlan[] getPlans();

	public IpoPlan[] findPlans(String criterium);

	public IpoPlan findPlanById(Long id);
	
	/** Returns latest version of plan specified by uuid */
	public IpoPlan findPlanVersion(String plan_uuid);
	
	public void deletePlan(Long id);

	/**
	 * Retrieves metadata for the given plans: the tags the current user has
	 * assigned, the plan version and the number of executions
	 */
	public IpoPlanMetaData[] getPlanMetaData(Long[] planIds);

	/**
	 * Returns the tags the current user has assigned to a plan
	 */
	public String[] getTagsForPlan(Long planId);

	/**
	 * Stores metadata to associate tags with a plan for a specific user
	 */
	public void setTagsForPlan(Long planId, String tags);

	/** Returns usage statistics according to category */
	public String getStatistics(IpoDao.E_StatisticsCategory category, Long objId);

	// bean operations

	public String[] getBeanNamesByType(String className);

	public String[] getImplementationsOf(String className);

	public IpoBeanDesc getBeanDescriptionForClass(String className);

	public IpoBeanDesc getBeanDescriptionForNamedBean(String className, String beanName);

	public Map<String, String> getBeanConfigForNamedBean(String className, String beanName);
}
