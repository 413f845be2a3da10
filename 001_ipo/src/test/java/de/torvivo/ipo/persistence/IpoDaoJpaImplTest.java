/*
 * Exercises the DAO taken from TestContext: plan versioning and the versions it keeps, search by
 * title or description, user lookups, execution statistics and their ranking, bean definitions and
 * files, and per-user tags. Each test builds its own users and plans under distinct nicknames and
 * titles, stores them through the DAO and reads them back through its finders, so the assertions
 * check what the DAO wrote rather than the objects the test built.
 */
package de.torvivo.ipo.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.torvivo.ipo.core.util.IncrementTransformer;
import de.torvivo.ipo.persistence.domain.IpoBeanDefinition;
import de.torvivo.ipo.persistence.domain.IpoFileResource;
import de.torvivo.ipo.persistence.domain.IpoPlan;
import de.torvivo.ipo.persistence.domain.IpoUser;
import de.torvivo.ipo.wui.TestContext;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class IpoDaoJpaImplTest {

	IpoDao dao = TestContext.dao();

	@Test
	public void versionsKeepTheirOwnContent() {
		IpoPlan plan = TestContext.plan(TestContext.user("versioner"), "Versioned", 10, 20, "#ff0000");
		dao.addPlan(plan);
		// addPlan starts the version count at 1; findPlanById reloads the plan, so the check reads
		// the stored value.
		assertEquals(Integer.valueOf(1), dao.findPlanById(plan.getId()).getVersion());

		IpoPlan changed = dao.findPlanById(plan.getId());
		// Only the plan XML is swapped, taken from a throwaway 30×40 plan with no user or title;
		// this changed content is what makes the update count as version 2.
		changed.setPlanXml(TestContext.plan(null, null, 30, 40, "#00ff00").getPlanXml());
		dao.updatePlan(changed);
		assertEquals(Integer.valueOf(2), dao.findPlanById(plan.getId()).getVersion());
		// an unchanged plan keeps its version
		dao.updatePlan(dao.findPlanById(plan.getId()));
		// getPlanVersions lists newest first, so two versions give [2, 1], and the update of the
		// unchanged plan added none.
		assertEquals(Arrays.asList(2, 1), dao.getPlanVersions(plan.getId()));

		// A version is addressed by the plan id, a hyphen and the version number; plan 7 at
		// version 1 is "7-1".
		IpoPlan v1 = dao.findPlanVersion(plan.getId() + "-1");
		IpoPlan v2 = dao.findPlanVersion(plan.getId() + "-2");
		assertEquals(Integer.valueOf(1), v1.getVersion());
		// Each version keeps its own XML, width 10 in version 1 and 30 in version 2, and version 2
		// still carries the plan's user.
		assertEquals("10", v1.getPlanNode().getParams().get("width"));
		assertEquals(Integer.valueOf(2), v2.getVersion());
		assertEquals("30", v2.getPlanNode().getParams().get("width"));
		assertEquals("versioner", v2.getUser().getNickname());
	}

	@Test
	public void versionKeepsThePlanItCustomizes() {
		IpoPlan plan = TestContext.plan(TestContext.user("customizer"), "Customized", 10, 20, "#ff0000");
		plan.setCustomizationFor("7");
		dao.addPlan(plan);
		assertEquals("7", dao.findPlanVersion(plan.getId() + "-1").getCustomizationFor());
	}

	@Test
	public void findsPlansByTitleOrDescriptionUntilDeleted() {
		IpoUser user = TestContext.user("finder");
		IpoPlan plan = TestContext.plan(user, "Sunset Stripes", 10, 10, "#ff8800");
		plan.setDescription("Orange HORIZON");
		dao.addPlan(plan);
		// The search ignores case and looks at title and description: "sunset stripes" finds the
		// title, "horizon" finds the description "Orange HORIZON".
		assertEquals(1, dao.findPlans("sunset stripes").size());
		assertEquals(1, dao.findPlans("horizon").size());
		assertEquals(1, dao.findAllPlansForUser(user).size());
		dao.deletePlan(dao.findPlanById(plan.getId()));
		assertTrue(dao.findPlans("sunset stripes").isEmpty());
	}

	@Test
	public void findsUsersByNicknameAndActivationKey() {
		IpoUser user = new IpoUser();
		user.setNickname("newcomer");
		user.setStatus("NC");
		dao.addUser(user);
		// The activation key is set after addUser and stored through updateUser, so the lookup
		// below goes through the update path.
		user.setActivationKey("key-of-newcomer");
		dao.updateUser(user);
		assertEquals("NC", dao.findUserByNickname("newcomer").getStatus());
		assertEquals("newcomer", dao.findUserByActivationId("key-of-newcomer").getNickname());
		assertNull(dao.findUserByActivationId("no-such-key"));
	}

	@Test
	public void executionStatisticsRankTheMostWantedPlans() {
		IpoUser user = TestContext.user("ranker");
		IpoPlan seldom = TestContext.plan(user, "Seldom", 10, 10, "#000000");
		IpoPlan often = TestContext.plan(user, "Often", 10, 10, "#ffffff");
		dao.addPlan(seldom);
		dao.addPlan(often);
		dao.setStatistics(IpoDao.E_StatisticsCategory.PLAN_EXECUTIONS, seldom.getId(), new IncrementTransformer(1));
		dao.setStatistics(IpoDao.E_StatisticsCategory.PLAN_EXECUTIONS, often.getId(), new IncrementTransformer(1));
		// Each call applies its transformer to the stored count: often gets 1 and then 5, ending
		// at 6, which the statistics item holds as the string "6".
		dao.setStatistics(IpoDao.E_StatisticsCategory.PLAN_EXECUTIONS, often.getId(), new IncrementTransformer(5));
		assertEquals("6", dao.getStatisticsByCategoryAndObjectId(IpoDao.E_StatisticsCategory.PLAN_EXECUTIONS, often.getId()).getItem());
		List<IpoPlan> wanted = dao.getMostWantedPlans(-1);
		// With 6 executions against 1, often must rank before seldom; only their relative order is
		// checked.
		assertTrue(wanted.indexOf(often) < wanted.indexOf(seldom));
	}

	@Test
	public void storesBeanDefinitionsAndFiles() {
		IpoBeanDefinition bean = new IpoBeanDefinition();
		bean.setName("Signal red");
		bean.setType("de.torvivo.ipo.resources.types.IpoPaint");
		bean.setImplClass("de.torvivo.ipo.resources.types.IpoColorPaint");
		Map<String, String> properties = new HashMap<String, String>();
		properties.put("color", "#ff0000");
		bean.setBeanPropertiesFromMap(properties);
		dao.addBeanDefinition(bean);
		// The property map round-trips: setBeanPropertiesFromMap stores it and
		// getBeanPropertiesAsMap rebuilds an equal map.
		assertEquals(properties, dao.findBeanDefinitionByNameAndType("Signal red", "de.torvivo.ipo.resources.types.IpoPaint")
				.getBeanPropertiesAsMap());
		// Definition names are looked up by implementation class and come back as an array, here
		// holding the one definition.
		assertEquals(Arrays.asList("Signal red"),
				Arrays.asList(dao.getBeanDefinitionNamesByImpl("de.torvivo.ipo.resources.types.IpoColorPaint")));

		IpoFileResource file = new IpoFileResource();
		file.setName("fonts/test.ttf");
		file.setType("font/ttf");
		file.setContent(new byte[] { 1, 2, 3 });
		dao.addFile(file);
		assertEquals(3, dao.findFileByName("fonts/test.ttf").getContent().length);
		assertEquals(Arrays.asList("fonts/test.ttf"), Arrays.asList(dao.getFileNamesByType("font/ttf")));
	}

	@Test
	public void tagsAreReplacedPerUser() {
		IpoUser owner = TestContext.user("tagger");
		IpoUser other = TestContext.user("othertagger");
		IpoPlan plan = TestContext.plan(owner, "Tagged", 10, 10, "#0000ff");
		dao.addPlan(plan);
		// Tags are given as one comma-separated string; "blue, square" comes back as the two
		// trimmed tags blue and square.
		dao.setTagsForPlanAndUser(plan.getId(), owner, "blue, square");
		dao.setTagsForPlanAndUser(plan.getId(), other, "mine");
		assertEquals(Arrays.asList("blue", "square"), dao.getTagsForPlanAndUser(plan.getId(), owner.getId()));
		dao.setTagsForPlanAndUser(plan.getId(), owner, "plain");
		// Setting tags again replaces the owner's list rather than adding to it, and the other
		// user's tags on the same plan stay as they were.
		assertEquals(Arrays.asList("plain"), dao.getTagsForPlanAndUser(plan.getId(), owner.getId()));
		assertEquals(Arrays.asList("mine"), dao.getTagsForPlanAndUser(plan.getId(), other.getId()));
	}
}
