/*
 * Declares the data-access contract for users, plans and their version history, user roles,
 * per-user plan tags and per-object statistics, on top of the bean-definition and file contracts
 * it extends. IpoDaoJpaImpl implements it through IpoDaoRemote, using one JPA entity manager.
 */
package de.torvivo.ipo.persistence;

import de.torvivo.ipo.persistence.domain.IpoPlan;
import de.torvivo.ipo.persistence.domain.IpoStatistics;
import de.torvivo.ipo.persistence.domain.IpoTag;
import de.torvivo.ipo.persistence.domain.IpoUser;
import de.torvivo.ipo.persistence.domain.IpoUserRole;
import de.torvivo.ipo.resources.I_IpoBeanDefinition;
import de.torvivo.ipo.resources.I_IpoFileResource;

import java.util.List;

import org.apache.commons.collections.Transformer;

public interface IpoDao extends IpoBeanManagementDao, IpoFileManagementDao {

	public abstract void addUser(IpoUser user);

	public abstract void updateUser(IpoUser user);

	public abstract void deleteUser(IpoUser user);

	public abstract IpoUser findUserByNickname(String nickname);

	public abstract IpoUser findUserByEmail(String email);

	public abstract IpoUser findUserById(Long id);

	public abstract IpoUser findUserByActivationId(String activationId);
	
	public abstract void addPlan(IpoPlan plan);

	public abstract void updatePlan(IpoPlan plan);

	public abstract void deletePlan(IpoPlan plan);

	/**
	 * Raw list of plans. The JPA implementation matches the text case-insensitively inside the
	 * short name or description, and returns active plans only.
	 */
	public abstract List findPlans(String searchText);

	public abstract IpoPlan findPlanById(Long id);

	public abstract List findAllPlansForUser(IpoUser user);

	/**
	 * In the JPA implementation a count of zero or less means no limit.
	 */
	public abstract List<IpoPlan> getMostRecentPlans(int maxResults);

	public abstract List<IpoPlan> getMostWantedPlans(int maxResults);
	
	public abstract void addUserRole(IpoUserRole role);

	public abstract void updateUserRole(IpoUserRole role);

	public abstract void deleteUserRole(IpoUserRole role);

	public abstract List getUserRoles(String nick);
	
	public abstract void addTag(IpoTag tag);

	public abstract void removeTag(IpoTag tag);
	
	public abstract List getTagsForPlanAndUser(Long planId, Long userId);
	
	public abstract void setTagsForPlanAndUser(Long planId, IpoUser user, String tags);

	/**
	 * Stores the value exactly as given. The Transformer overload instead derives the new value
	 * from the current one, and also keeps its integer form, which is used for ranking.
	 */
	public abstract void setStatistics(IpoDao.E_StatisticsCategory category,
			Long objectId, String stringValue);
	public abstract void setStatistics(IpoDao.E_StatisticsCategory category,
			Long objectId, Transformer t);

	public abstract IpoStatistics getStatisticsByCategoryAndObjectId(IpoDao.E_StatisticsCategory category,
			Long objectId);
	
	public abstract IpoPlan findPlanVersion(Long id, int version);

	public abstract List getPlanVersions(Long id);

	public abstract void flush();

	/**
	 * Takes a "planId-version" key such as "12-3".
	 */
	public abstract IpoPlan findPlanVersion(String planid_version);

	public abstract List<IpoPlan> getModificationsSince(
			List<Long> consideredPlans, long lastUpdate);

	public abstract List<I_IpoFileResource> findAllFiles();

	public abstract List<I_IpoBeanDefinition> findAllBeanDefinitions();

	/**
	 * Rows store the constant's name(), so renaming PLAN_EXECUTIONS changes which rows match.
	 * getMostWantedPlans also spells the name literally in its query.
	 */
	enum E_StatisticsCategory {
		PLAN_EXECUTIONS
	}

}
