/*
 * Implements the whole DAO contract with JPA: files, bean definitions, users, roles, tags,
 * statistics and plans all go through one container-injected entity manager. Methods that write
 * are Spring transactions with REQUIRED propagation, so they join the caller's transaction or
 * start one; the finders carry no annotation. Plans pass through the optional plan tool for
 * indexing and through forceXml before they are stored. Each stored change adds an IpoPlanV
 * snapshot with the next version number, and deleting a plan only marks it removed. Single-row
 * finders return null instead of throwing when nothing matches.
 */
package de.torvivo.ipo.persistence;

import de.torvivo.ipo.common.interfaces.I_PlanTool;
import de.torvivo.ipo.persistence.domain.IpoBeanDefinition;
import de.torvivo.ipo.persistence.domain.IpoFileResource;
import de.torvivo.ipo.persistence.domain.IpoPlan;
import de.torvivo.ipo.persistence.domain.IpoPlanV;
import de.torvivo.ipo.persistence.domain.IpoStatistics;
import de.torvivo.ipo.persistence.domain.IpoTag;
import de.torvivo.ipo.persistence.domain.IpoUser;
import de.torvivo.ipo.persistence.domain.IpoUserRole;
import de.torvivo.ipo.resources.I_IpoBeanDefinition;
import de.torvivo.ipo.resources.I_IpoFileResource;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.commons.collections.Transformer;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public class IpoDaoJpaImpl implements IpoDaoRemote {

	/**
	 * Injected by the container for persistence unit "ipo-unit". Every query and write in this
	 * class reaches it only through getEntityManager.
	 */
	@PersistenceContext(unitName="ipo-unit") 
	private EntityManager entityManager;

	/**
	 * Optional plan tool. When it is set, addPlan and updatePlan hand each plan to it for
	 * indexing, and getVersion reports whether it is present.
	 */
	I_PlanTool plantool;

	public I_PlanTool getPlantool() {
		return plantool;
	}

	public void setPlantool(I_PlanTool plantool) {
		this.plantool = plantool;
	}

	/* *********************************************************************
	 * DAO - FILE MANAGEMENT
	 */
	
	@Transactional(propagation = Propagation.REQUIRED)
	public void deleteFile(I_IpoFileResource fileResource) {
		// The cast accepts only IpoFileResource entities; any other I_IpoFileResource
		// implementation throws ClassCastException. JPA remove also needs a managed instance, so
		// an object detached from an earlier transaction must be loaded or merged first.
		IpoFileResource ifr = (IpoFileResource) fileResource;
		getEntityManager().remove(ifr);
	}

	public I_IpoFileResource findFileByName(String name) {
		// Only NoResultException is turned into null. If two files share the name, getSingleResult
		// throws NonUniqueResultException to the caller.
		Query query = getEntityManager().createQuery("select f from IpoFileResource f where f.name = :name");
		query.setParameter("name", name);
		try {
			return (I_IpoFileResource) query.getSingleResult();
		} catch (NoResultException e) {
			return null;
		}
	}


	@Transactional(propagation = Propagation.REQUIRED)
	public void addFile(I_IpoFileResource fileResource) {
		IpoFileResource ifr = (IpoFileResource) fileResource;
		getEntityManager().persist(ifr);
	}

	@Transactional(propagation = Propagation.REQUIRED)
	public void updateFile(I_IpoFileResource fileResource) {
		IpoFileResource ifr = (IpoFileResource) fileResource;
		// merge copies the detached state onto a managed copy; the argument itself stays detached.
		getEntityManager().merge(ifr);
	}

	public I_IpoFileResource findFileById(Long id) {
		Query query = getEntityManager().createQuery("select f from IpoFileResource f where f.id = :id");
		query.setParameter("id", id);
		try {
			// Like findFileByName, only a missing row is printed and turned into null.
			return (I_IpoFileResource) query.getSingleResult();
		} catch (NoResultException e) {
			e.printStackTrace();
			return null;
		}
	}

	public List<I_IpoFileResource> findFilesByType(String type) {
		Query query = getEntityManager().createQuery("select f from IpoFileResource f where f.type = :type");
		query.setParameter("type", type);
		// No match gives an empty list, not null.
		return query.getResultList();
	}
	
	public String[] getFileNamesByType(String type) {
		Query query = getEntityManager().createQuery("select f.name from IpoFileResource f where f.type = :type");
		query.setParameter("type", type);
		// No match gives an empty array here, unlike the bean-definition name lookups, which
		// return null.
		List<String> names = query.getResultList();
		return names.toArray(new String[0]);
	}

	
	public List<I_IpoFileResource> findAllFiles() {
		Query query = getEntityManager().createQuery("select f from IpoFileResource f");
		return query.getResultList();
	}

	/* *********************************************************************
	 * DAO - BEAN MANAGEMENT
	 */
	
	
	@Transactional(propagation = Propagation.REQUIRED)
	public void addBeanDefinition(I_IpoBeanDefinition beanDef) {
		IpoBeanDefinition ibd = (IpoBeanDefinition) beanDef;
		// Clearing the id makes persist insert a new row, even when the caller passes a definition
		// copied from an existing one with its id still set.
		ibd.setId(null);
		getEntityManager().persist(ibd);
	}

	@Transactional(propagation = Propagation.REQUIRED)
	public void updateBeanDefinition(I_IpoBeanDefinition beanDef) {
		IpoBeanDefinition ibd = (IpoBeanDefinition) beanDef;
		getEntityManager().merge(ibd);
	}

	@Transactional(propagation = Propagation.REQUIRED)
	public void deleteBeanDefinition(I_IpoBeanDefinition beanDef) {
		IpoBeanDefinition ibd = (IpoBeanDefinition) beanDef;
		getEntityManager().remove(ibd);
	}

	@SuppressWarnings("unchecked")
	public I_IpoBeanDefinition findBeanDefinitionByNameAndType(String name,
			String type) {
		Query q = getEntityManager().createQuery(
				"select b from IpoBeanDefinition b where b.name = :name and b.type =:type");
		q.setParameter("name", name);
		q.setParameter("type", type);
		try {
			return (I_IpoBeanDefinition) q.getSingleResult();
		} catch (NoResultException e) {
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	public List<I_IpoBeanDefinition> findBeanDefinitionsByName(String name) {
		Query q = getEntityManager().createQuery("select b from IpoBeanDefinition b where b.name = :name");
		q.setParameter("name", name);
		return q.getResultList();
	}

	
	/**
	 * Groups all definition names by implementation class, not by type. Each key is getImplClass,
	 * and its names sit in a TreeSet, so they come out sorted and without duplicates. For
	 * definitions (a, X), (c, X), (a, X) and (b, Y) the result is {X=[a, c], Y=[b]}. With no
	 * definitions at all it returns null rather than an empty map.
	 */
	public Map<String, String[]> getBeanDefinitionNamesForTypeMap() {
		Query q = getEntityManager().createQuery("select b from IpoBeanDefinition b");
		Map<String,Set<String>> type2names = new HashMap<String,Set<String>>();
		Map<String,String[]> type2nameArray = new HashMap<String,String[]>();
		List result = q.getResultList();		
		if (result != null && result.size() > 0) {
			for (int i=0; i<result.size(); i++) {
				I_IpoBeanDefinition ibd = (I_IpoBeanDefinition) result.get(i);
				// Creates the set the first time an implementation class appears, so the add below
				// never sees null.
				if (!type2names.containsKey(ibd.getImplClass())) type2names.put(ibd.getImplClass(), new TreeSet<String>());
				type2names.get(ibd.getImplClass()).add(ibd.getName());
			}
			for (String key : type2names.keySet()) {
				type2nameArray.put(key, type2names.get(key).toArray(new String[0]));
			}
			return type2nameArray;
		} else {
			return null;
		}

	}

	public String[] getBeanDefinitionNamesByType(String type) {
		Query q = getEntityManager().createQuery(
				"select b.name from IpoBeanDefinition b where b.type = :type");
		q.setParameter("type", type);
		List result = q.getResultList();
		// An empty match yields null, not an empty array, so callers must check for null;
		// getBeanDefinitionNamesByImpl behaves the same way.
		if (result != null && result.size() > 0) {
			return (String[])result.toArray(new String[0]);
		} else {
			return null;
		}
	}

	public String[] getBeanDefinitionNamesByImpl(String implClass) {
		Query q = getEntityManager().createQuery(
				"select b.name from IpoBeanDefinition b where b.implClass = :implClass");
		q.setParameter("implClass", implClass);
		List result = q.getResultList();
		if (result != null && result.size() > 0) {
			return (String[])result.toArray(new String[0]);
		} else {
			return null;
		}
	}


    public List<I_IpoBeanDefinition> findAllBeanDefinitions() {
		Query q = getEntityManager().createQuery("select b from IpoBeanDefinition b");
		return q.getResultList();
    }

    
	/* *********************************************************************
	 * DAO - USER MANAGEMENT
	 */

	@Transactional(propagation = Propagation.REQUIRED)
	public void addUser(IpoUser user) {
		getEntityManager().persist(user);
	}

	@Transactional(propagation = Propagation.REQUIRED)
	public void updateUser(IpoUser user) {
		getEntityManager().merge(user);
	}

	@Transactional(propagation = Propagation.REQUIRED)
	public void deleteUser(IpoUser user) {
		getEntityManager().remove(user);
	}

	@SuppressWarnings("unchecked")
	public IpoUser findUserByNickname(String nick) {
		// Nicknames are matched exactly. Two rows with the same nickname make getSingleResult
		// throw NonUniqueResultException; findUserByEmail and findUserByActivationId behave the
		// same way.
		Query q = getEntityManager().createQuery("select u from IpoUser u where u.nickname = :nick");
		q.setParameter("nick", nick);
		try {
			return (IpoUser) q.getSingleResult();
		} catch (NoResultException e) {
			return null;
		}
	}
	
	@SuppressWarnings("unchecked")
	public IpoUser findUserByEmail(String email) {
		Query q = getEntityManager().createQuery("select u from IpoUser u where u.email = :email");
		q.setParameter("email", email);
		try {
			return (IpoUser) q.getSingleResult();
		} catch (NoResultException e) {
			return null;
		}
	}
	
	@SuppressWarnings("unchecked")
	public IpoUser findUserById(Long id) {
		Query q = getEntityManager().createQuery("select u from IpoUser u where u.id = :id");
		q.setParameter("id", id);
		try {
			return (IpoUser) q.getSingleResult();
		} catch (NoResultException e) {
			return null;
		}
	}


	public IpoUser findUserByActivationId(String activationId) {
		// The parameter is compared with the activationKey field.
		Query q = getEntityManager().createQuery("select u from IpoUser u where u.activationKey = :activationId");
		q.setParameter("activationId", activationId);
		try {
			return (IpoUser) q.getSingleResult();
		} catch (NoResultException e) {
			return null;
		}
	}

	/* *********************************************************************
	 * DAO - PLAN MANAGEMENT
	 */

	@Transactional(propagation = Propagation.REQUIRED)
	public void addPlan(IpoPlan plan) {
		// Indexing and forceXml run before persist, so their effects on the plan are part of what
		// gets written.
		indexIpoPlan(plan);
		// A new plan always starts at version 1; updatePlan counts up from the stored value.
		plan.setVersion(new Integer(1));
		plan.forceXml();
		getEntityManager().persist(plan);
		// flush writes the plan row now, before the first IpoPlanV snapshot is built from it and
		// persisted in the same transaction.
		getEntityManager().flush();
		IpoPlanV planVersion = new IpoPlanV(plan);
		getEntityManager().persist(planVersion);
	}

	// TODO: hier fehlt eine locking strategie. eigentlich muss vor dem update
	// geprueft werden, dass sich der datenbestand nicht geandert hat (optimistic locking)
	@Transactional(propagation = Propagation.REQUIRED)
	public void updatePlan(IpoPlan plan) {
		indexIpoPlan(plan);
		plan.forceXml();
		// The plan must already be stored. If no row has this id, findPlanById returns null and
		// the equals call throws NullPointerException.
		IpoPlan oldPlan = findPlanById(plan.getId());
		// An unchanged plan returns early, so no update date, version bump or snapshot is written.
		if (oldPlan.equals(plan))
			return;
		plan.setUpdateDate(new Date());
		// The new number comes from the stored version, not from the caller's copy: a stored
		// version 3 is merged as 4.
		int vOld = oldPlan.getVersion();
		plan.setVersion(new Integer(vOld + 1));
		getEntityManager().merge(plan);

		// Reloads through the entity manager, so the snapshot is built from the managed plan
		// holding the merged state rather than from the detached argument.
		plan = findPlanById(plan.getId());
		IpoPlanV planVersion = new IpoPlanV(plan);
		getEntityManager().persist(planVersion);
	}

	@Transactional(propagation = Propagation.REQUIRED)
	public void deletePlan(IpoPlan plan) {
		// Soft delete: the row and its versions stay and only the state changes. findPlans then
		// skips the plan because it filters on state ACTIVE, while findPlanById and
		// findAllPlansForUser still return it.
		plan.setState(IpoPlan.REMOVED_STATE);
		getEntityManager().merge(plan);
	}

	@SuppressWarnings("unchecked")
	public List findPlans(String text) {
		Query q = getEntityManager().createQuery(
				"select p from IpoPlan p where (LOWER(p.shortname) like :text or lower(p.description) like :text) and p.state='ACTIVE'");
		// The text is lower-cased and wrapped in wildcards, so "Foo" becomes "%foo%" and matches
		// in any case inside either field. A null text throws NullPointerException here, and a %
		// or _ in the text acts as a LIKE wildcard.
		q.setParameter("text", "%" + text.toLowerCase() + "%");
		return q.getResultList();
	}

	@SuppressWarnings("unchecked")
	public IpoPlan findPlanById(Long id) {
		// find returns null when no plan has this id.
		return getEntityManager().find(IpoPlan.class, id);
	}

	@SuppressWarnings("unchecked")
	public List findAllPlansForUser(IpoUser user) {
		Query q = getEntityManager().createQuery("select p from IpoPlan p where p.user.id = :id");
		q.setParameter("id", user.getId());
		return q.getResultList();
	}

	@SuppressWarnings("unchecked")
	public List<IpoPlan> getMostRecentPlans(int howMany) {
		// Each row is [plan, lastmodified]. Sorting on coalesce(updateDate, creationDate) ranks
		// plans that were never updated by their creation date.
		Query q = getEntityManager().createQuery("select p, coalesce(p.updateDate,p.creationDate) as lastmodified from IpoPlan p order by lastmodified desc");
		// A count of zero or less leaves the query unlimited.
		if (howMany > 0) {
			q.setMaxResults(howMany);
		}
		List<Object[]> rows = q.getResultList();
		if (rows != null) {
			List<IpoPlan> plans = new ArrayList<IpoPlan>();
			for (Object[] row : rows) {
				// Keeps only the plan from each row and drops the computed date.
				plans.add((IpoPlan) row[0]);
			}
			return plans;
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public List<IpoPlan> getMostWantedPlans(int howMany) {
		// Ranking uses integerItem, which only the Transformer overload of setStatistics fills.
		// The category literal must equal E_StatisticsCategory.PLAN_EXECUTIONS.name().
		Query q = getEntityManager().createQuery("select i from IpoStatistics i where i.category = 'PLAN_EXECUTIONS' order by i.integerItem desc");
		if (howMany > 0) {
			q.setMaxResults(howMany);
		}
		List<IpoStatistics> l = q.getResultList();
		List<IpoPlan> result = new ArrayList<IpoPlan>();
		for (IpoStatistics stat: l) {
			// One find per statistics row keeps the ranking order. A statistic whose plan row no
			// longer exists adds null to the list, and plans marked removed are still included.
			IpoPlan p = findPlanById(stat.getObjectId());
			result.add(p);
		}
		return result;
	}

	/* *********************************************************************
	 * DAO - USER ROLE MANAGEMENT
	 */

	@Transactional(propagation = Propagation.REQUIRED)
	public void addUserRole(IpoUserRole role) {
		getEntityManager().persist(role);
	}

	@Transactional(propagation = Propagation.REQUIRED)
	public void updateUserRole(IpoUserRole role) {
		getEntityManager().merge(role);
	}

	@Transactional(propagation = Propagation.REQUIRED)
	public void deleteUserRole(IpoUserRole role) {
		getEntityManager().remove(role);
	}

	@SuppressWarnings("unchecked")
	public List getUserRoles(String nick) {
		Query q = getEntityManager().createQuery(
				"select r from IpoUserRole r where r.nickname = :nick");
		q.setParameter("nick", nick);
		return q.getResultList();
	}

	/* *********************************************************************
	 * DAO - TAG MANAGEMENT
	 */
	
	@Transactional(propagation = Propagation.REQUIRED)
	public void addTag(IpoTag tag) {
		getEntityManager().persist(tag);
	}
	
	@Transactional(propagation = Propagation.REQUIRED)
	public void removeTag(IpoTag tag) {
		getEntityManager().remove(tag);
	}

	@SuppressWarnings("unchecked")
	public List getTagsForPlanAndUser(Long planId, Long userId) {
		// Returns only the tag strings, sorted alphabetically, not IpoTag entities.
		Query q = getEntityManager().createQuery(
				"select t.tag from IpoTag t where t.plan.id = :planId and t.user.id = :userId order by t.tag");
		q.setParameter("planId", planId);
		q.setParameter("userId", userId);
		return q.getResultList();
	}

	/**
	 * Replaces the user's tags on the plan by the comma-separated ones given.
	 */
	@Transactional(propagation = Propagation.REQUIRED)
	public void setTagsForPlanAndUser(Long planId, IpoUser user, String tags) {
		Query q = getEntityManager().createQuery(
				"select t from IpoTag t where t.plan.id = :planId and t.user.id = :userId");
		q.setParameter("planId", planId);
		q.setParameter("userId", user.getId());
		// Removing the old rows first is what turns the new list into a replacement. An empty tags
		// string therefore just clears the user's tags on the plan.
		for (Object tag : q.getResultList()) {
			getEntityManager().remove(tag);
		}
		// Plan and user are loaded as managed instances, so the new tags refer to entities of this
		// persistence context and not to the detached user passed in.
		IpoPlan plan = findPlanById(planId);
		IpoUser tagger = findUserById(user.getId());
		// Splitting " java, ,db" gives " java", " " and "db"; trimming stores "java" and "db" and
		// skips the blank piece. Repeated names are not merged, so "a,a" stores two rows.
		for (String tag : tags.split(",")) {
			if (tag.trim().length() > 0) {
				IpoTag ipoTag = new IpoTag();
				ipoTag.setPlan(plan);
				ipoTag.setUser(tagger);
				ipoTag.setTag(tag.trim());
				getEntityManager().persist(ipoTag);
			}
		}
	}

	@Transactional(propagation = Propagation.REQUIRED)
	public void setStatistics(IpoDao.E_StatisticsCategory category,
			Long objectId, String value) {
		// Update-or-insert keyed on category and object id. This overload sets only the string
		// item, not integerItem, so it does not affect the ranking in getMostWantedPlans.
		IpoStatistics stat = getStatisticsByCategoryAndObjectId(category, objectId);
		if (stat != null) {
			stat.setItem(value);
			updateStatistics(stat);
		} else {
			stat = new IpoStatistics();
			stat.setCategory(category.name());
			stat.setObjectId(objectId);
			stat.setItem(value);
			addStatistics(stat);
		}
	}

	@SuppressWarnings("unchecked")
	@Transactional(propagation = Propagation.REQUIRED)
	public void setStatistics(IpoDao.E_StatisticsCategory category,
			Long objectId, Transformer t) {
		// The transformer gets the current item, or null when no row exists yet, and the toString
		// of its result becomes the new item; a null result throws NullPointerException. That
		// string must parse as a base-10 int, which is copied into integerItem for ordering;
		// otherwise parseInt throws NumberFormatException. If the transformer turns a stored "4"
		// into 5, the item becomes "5" and integerItem becomes 5.
		IpoStatistics stat = getStatisticsByCategoryAndObjectId(category, objectId);
		if (stat != null) {
			stat.setItem(t.transform(stat.getItem()).toString());
			stat.setIntegerItem(Integer.parseInt(stat.getItem(), 10));
			updateStatistics(stat);
		} else {
			stat = new IpoStatistics();
			stat.setCategory(category.name());
			stat.setObjectId(objectId);
			stat.setItem(t.transform(null).toString());
			stat.setIntegerItem(Integer.parseInt(stat.getItem(), 10));
			addStatistics(stat);
		}
	}
	
	@SuppressWarnings("unchecked")
	public IpoStatistics getStatisticsByCategoryAndObjectId(IpoDao.E_StatisticsCategory category,
			Long objectId) {
		Query q = getEntityManager().createQuery(
				"select s from IpoStatistics s where s.category = :cat and s.objectId = :oid");
		q.setParameter("cat", category.name());
		q.setParameter("oid", objectId);
		// Using getResultList instead of getSingleResult means duplicate rows for the same key do
		// not throw. The first returned row is used, and an empty result gives null.
		List l = q.getResultList();
		if (l != null && ! l.isEmpty() ) {
			return (IpoStatistics) l.get(0);
		}
		return null;
	}

	private void updateStatistics(IpoStatistics stat) {
		getEntityManager().merge(stat);
	}

	private void addStatistics(IpoStatistics stat) {
		getEntityManager().persist(stat);		
	}


	/* *********************************************************************
	 * DAO - VERSION MANAGEMENT
	 */
	public IpoPlan findPlanVersion(Long id, int version) {
		// Finds the snapshot by the current plan's id and the version number, and returns the
		// snapshot's getPlanVersion value. Only the first row is used if several match; null is
		// returned when none does.
		Query q = getEntityManager().createQuery(
				"select v from IpoPlanV v where v.currentPlan.id = :pId and v.version = :version");
		q.setParameter("pId", id);
		q.setParameter("version", new Integer(version));
		List l = q.getResultList();
		if (l != null && !l.isEmpty()) {
			IpoPlanV planVersion = (IpoPlanV) l.get(0);
			System.out.println("Plan XML: "
					+ planVersion.getCurrentPlan().getPlanXml());
			return planVersion.getPlanVersion();
		} else {
			return null;
		}

	}

	public List getPlanVersions(Long id) {
		// Returns only the version numbers, newest first.
		Query q = getEntityManager().createQuery(
				"select v.version from IpoPlanV v where v.currentPlan.id = :pId order by v.version desc");
		q.setParameter("pId", id);
		return q.getResultList();
	}

	public void flush() {
		// Forces pending writes of the current persistence context to the database.
		getEntityManager().flush();
	}

	/* *********************************************************************
	 * 
	 * helper
	 */
	public IpoPlan findPlanVersion(String planid_version) {
		// The key is "<planId>-<version>", so "12-3" becomes id 12 and version 3. A key without a
		// dash throws ArrayIndexOutOfBoundsException, and non-numeric parts throw
		// NumberFormatException.
		String[] id_version = planid_version.split("-");
		Long id = new Long(id_version[0]);
		int v = Integer.parseInt(id_version[1]);
		return findPlanVersion(id, v);
	}

	public List<IpoPlan> getModificationsSince(List<Long> consideredPlans,
			long timestamp) {
		// A null or empty list returns null rather than an empty list.
		if (consideredPlans == null || consideredPlans.size() == 0) {
			return null;
		} else {
			Date lastModified = new Date(timestamp);
			// The ids are joined into the query text itself, so [3, 7] produces "p.id in (3,7)".
			// The timestamp is milliseconds since the epoch, and only plans changed strictly after
			// it match.
			StringBuffer ids = new StringBuffer();
			for (Long id : consideredPlans) {
				if (ids.length() > 0) {
					ids.append(",");
				}
				ids.append(id);
			}
			@SuppressWarnings("unchecked")
			Query q = getEntityManager()
					.createQuery(
							"select p from IpoPlan p where coalesce(p.updateDate,p.creationDate) > :date and p.id in ("
									+ ids.toString() + ")");
			q.setParameter("date", lastModified);
			return q.getResultList();
		}
	}

	private void indexIpoPlan(IpoPlan plan) {
		// Without a plan tool the plan is still stored, just not indexed; a stack trace is printed
		// to show this.
		if (plantool == null) {
			new Exception("no plantool").printStackTrace();
		} else {
			// indexPlan takes no argument, so the plan must be handed over with setPlan first.
			plantool.setPlan(plan);
			plantool.indexPlan();
		}
	}

	
	public String getVersion() {
		// Fixed prefix plus "pt" or "nopt", depending on whether a plan tool is set, giving
		// "4711-pt" or "4711-nopt".
		return "4711-"+(plantool != null?"pt":"nopt");
	}

	private EntityManager getEntityManager() {
		return entityManager;
	}
}
