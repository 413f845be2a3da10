/*
 * Serves plans, tags, statistics and bean lookups by delegating to an IpoDao, a SessionDao, a
 * StatisticsManager and the bean manager of an IpoInfrastructure, all injected through setters
 * before any call. The current user is resolved per request from Spring's request context and the
 * Vaadin applications held in the HTTP session. Plan updates and deletions are limited to the
 * plan's owner, and tag reads use that user. getPlanMetaData combines tags, version and execution
 * count for each distinct plan id, and the operator list is built on first use and cached.
 */
package de.torvivo.ipo.wui.ajax;

import com.vaadin.Application;
import com.vaadin.terminal.gwt.server.WebApplicationContext;

import de.torvivo.ipo.core.IpoBean;
import de.torvivo.ipo.core.IpoBeanDesc;
import de.torvivo.ipo.core.IpoOpDesc;
import de.torvivo.ipo.core.IpoOpNode;
import de.torvivo.ipo.persistence.IpoDao;
import de.torvivo.ipo.persistence.domain.IpoPlan;
import de.torvivo.ipo.persistence.domain.IpoUser;
import de.torvivo.ipo.persistence.domain.aux.IpoPlanMetaData;
import de.torvivo.ipo.service.IpoInfrastructure;
import de.torvivo.ipo.service.StatisticsManager;
import de.torvivo.ipo.wui.MainApplication;
import de.torvivo.ipo.wui.util.SessionDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class IpoRemoteServiceImpl implements IpoRemoteService {

	Log log = LogFactory.getLog(IpoRemoteServiceImpl.class);

	IpoDao ipoDao;
	SessionDao sessionDao;

	IpoInfrastructure ipoInfrastructure;

	public IpoDao getIpoDao() {
		return ipoDao;
	}

	public void setIpoDao(IpoDao ipoDao) {
		this.ipoDao = ipoDao;
	}

	StatisticsManager statisticsManager;

	public StatisticsManager getStatisticsManager() {
		return statisticsManager;
	}

	public void setStatisticsManager(StatisticsManager statisticsManager) {
		this.statisticsManager = statisticsManager;
	}

	/**
	 * Null until the first getOperators call, then reused for every later call.
	 */
	IpoOpDesc[] opDescs = null;


	public IpoOpDesc[] getOperators() {
		if (opDescs == null) {
			String[] opClasses = ipoInfrastructure.getBeanManager().getOperators();
			List<IpoOpDesc> opDescList = new ArrayList<IpoOpDesc>();
			// A null class list gives an empty result; operators whose description fails are
			// logged and left out, so the result can be shorter than opClasses.
			for (int i = 0; opClasses != null && i < opClasses.length; i++) {
				try {
					opDescList.add(ipoInfrastructure.getBeanManager().getOperatorDescription(opClasses[i]));
				} catch (Throwable t) {
					log.warn("Unable to get OpDesc for " + opClasses[i]);
				}
			}
			// Even an empty array is cached, so failed descriptions are not retried later.
			opDescs = opDescList.toArray(new IpoOpDesc[0]);
		}
		return opDescs;
	}

	public IpoPlan saveOrUpdatePlan(IpoPlan plan) {

		// The incoming plan must carry a plan node, or logging its name throws
		// NullPointerException.
		IpoOpNode root = plan.getPlanNode();

		log.info("Plan name: " + root.getName());

		log.info("Plan XML: " + plan.getPlanXml());

		// check if we are about to update a plan
		if (plan.getId() != null) {
			// For an update, the stored plan is loaded and the caller must be its owner; with no
			// current user the comparison throws NullPointerException.
			IpoPlan dbPlan = getIpoDao().findPlanById(plan.getId());

			// only the owner updates a plan, as in deletePlan
			if (!dbPlan.getUser().getId().equals(getCurrentUser().getId()))
				throw new RuntimeException("Wrong user!");

			dbPlan.setDescription(plan.getDescription());

			dbPlan.setShortname(plan.getShortname());

			// Only description, shortname and the two XML strings are taken from the incoming
			// plan; the object forms on the stored plan are set to null rather than copied.
			dbPlan.setPlanNode(null);
			dbPlan.setPlanXml(plan.getPlanXml());

			dbPlan.setDefSection(null);
			dbPlan.setDefXml(plan.getDefXml());

			getIpoDao().updatePlan(dbPlan);
			
			// On update the stored instance is returned, not the argument.
			plan = dbPlan;
		} else {
			// A plan without an id is added as given; no owner is set here.
			getIpoDao().addPlan(plan);
		}

		return plan;
	}

	public IpoPlan saveOrUpdateTemporaryPlan(IpoPlan plan, HttpSession session) {
		
		// Nulling first means the getters below cannot return XML left over from an earlier state
		// of the plan.
		plan.setPlanXml(null);
		plan.setDefXml(null);

		// Force xml creation of plan and definitions
		plan.getPlanXml();
		plan.getDefXml();

		// Temporary plans go only into the given HTTP session, never through the DAO.
		getSessionDao().addOrUpdatePlan(session, plan);
		
		return plan;
	}

	public IpoPlan[] getPlans() {
		
		IpoUser user = getCurrentUser();
		
		List<IpoPlan> plans = getIpoDao().findAllPlansForUser(user);
		
		// A null list from the DAO yields null rather than an empty array; findPlans does the
		// same.
		if (plans != null)
			return plans.toArray(new IpoPlan[0]);

		return null;
	}
	
	public IpoPlan findPlanById(Long id) {

		// TODO: Access beans/descriptions from cache

		return getIpoDao().findPlanById(id);
	}

	public IpoInfrastructure getIpoInfrastructure() {
		return ipoInfrastructure;
	}

	public void setIpoInfrastructure(IpoInfrastructure infrastructure) {
		this.ipoInfrastructure = infrastructure;
	}

	public String[] getBeanNamesByType(String clazz) {
		return getIpoInfrastructure().getBeanManager().getBeanNames(clazz);

	}

	public String[] getImplementationsOf(String clazz) {
		return getIpoInfrastructure().getBeanManager().getImplementationsOf(clazz);
	}

	public IpoBeanDesc getBeanDescriptionForClass(String clazz) {

		return getIpoInfrastructure().getBeanManager().getBeanDescriptionForClass(clazz);
	}

	public IpoBeanDesc getBeanDescriptionForNamedBean(String clazz, String name)
	{
		// The bean found must be an IpoBean, otherwise the cast throws ClassCastException.
		IpoBean bean = (IpoBean) getIpoInfrastructure().getBeanManager().getBeanByName(clazz, name);
		return bean.getBeanDesc();
	}
	
	public Map<String, String> getBeanConfigForNamedBean(String clazz, String name)
	{
		return getIpoInfrastructure().getBeanManager().getBeanConfigByName(clazz, name);
	}	

	public IpoPlan[] findPlans(String findPlanCrit) {

		List<IpoPlan> plans = getIpoDao().findPlans(findPlanCrit);

		if (plans != null)
			return plans.toArray(new IpoPlan[0]);

		return null;
	}

	public SessionDao getSessionDao() {
		return sessionDao;
	}

	public void setSessionDao(SessionDao sessionDao) {
		this.sessionDao = sessionDao;
	}

	public String[] getTagsForPlan(Long planId) {

		IpoUser user = getCurrentUser();
		
		// Null is returned both with no user and with no tags, so callers cannot tell these apart.
		if (user == null)
			return null;

		List<String> tags = getIpoDao().getTagsForPlanAndUser(planId, user.getId());
		
		if (tags != null && !tags.isEmpty()) {

			return tags.toArray(new String[0]);
		}
		
		return null;
	}

	public void setTagsForPlan(Long id, String tags) {

		// The current user is passed on even when it is null outside a request.
		getIpoDao().setTagsForPlanAndUser(id, getCurrentUser(), tags);
	}

	public String getStatistics(IpoDao.E_StatisticsCategory category, Long objId) {

		return getStatisticsManager().get(category, objId);
	}

	public void deletePlan(Long id) {
		
		IpoUser user = getCurrentUser();
		
		IpoPlan plan = findPlanById(id);
		
		// Only the owner may delete; anyone else gets a RuntimeException and nothing is removed.
		if (plan.getUser().getId().equals(user.getId()))
			getIpoDao().deletePlan(plan);
		else 
			throw new RuntimeException("Wrong user!");
	}

	public IpoPlanMetaData[] getPlanMetaData(Long[] planIds) {
		
		if (planIds == null || planIds.length == 0)
			return null;
		
		// Iterate distinct plan ids
		Set<Long> set = new HashSet<Long>(Arrays.asList(planIds));
		// Duplicates collapse and HashSet order applies, so input {5, 3, 5} gives two entries in
		// no guaranteed order.
		Long[] pIds   = set.toArray(new Long[0]);
		
		List<IpoPlanMetaData> ipmds = new ArrayList<IpoPlanMetaData>();
		
		for (int pi = 0; pi < pIds.length; pi++) {
		
			Long planId = pIds[pi];
			
			IpoPlanMetaData ipmd = new IpoPlanMetaData();
			ipmd.setPlanId(planId);
			
			ipmd.setMyTags(getTagsForPlan(planId));
			
			IpoPlan plan = findPlanById(planId);
			
			// The version goes through its decimal text, e.g. version 3 becomes Long 3.
			ipmd.setVersion(new Long(plan.getVersion() + ""));
			
			// The execution count comes back as text; "12" becomes 12, while unparsable text
			// leaves executions unset.
			String execs = getStatistics(IpoDao.E_StatisticsCategory.PLAN_EXECUTIONS, planId);

			if (execs != null) {
				
				try {
					ipmd.setExecutions(new Long(execs));
				} catch (Throwable t) {}
			}			
			
			ipmds.add(ipmd);
		}
		
		return ipmds.toArray(new IpoPlanMetaData[0]);
	}

	public IpoPlan findPlanVersion(String plan_uuid) {

		return getIpoDao().findPlanVersion(plan_uuid);
	}

	/**
	 * The user logged in to the application of the calling request's session, null if none.
	 */
	public IpoUser getCurrentUser() {
		// Spring binds request attributes to the current thread; outside a request they are null
		// and no user is found.
		ServletRequestAttributes request = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
		if (request == null)
			return null;
		// Every Vaadin application in the caller's session is checked, and the first
		// MainApplication with a logged-in user decides.
		for (Application app : WebApplicationContext.getApplicationContext(request.getRequest().getSession()).getApplications()) {
			if (app instanceof MainApplication && ((MainApplication) app).getCurrentUser() != null)
				return ((MainApplication) app).getCurrentUser();
		}
		return null;
	}
}
