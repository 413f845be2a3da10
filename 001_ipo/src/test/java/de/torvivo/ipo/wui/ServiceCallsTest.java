/*
 * Checks that the remote service bean acts only for the user set on the current MainApplication,
 * covering listing, deleting and saving plans, tagging them, and reading their metadata and
 * statistics. Each test stores its users and plans through the DAO directly. It then logs one user
 * in on a freshly started application, calls the service, and checks the results through both the
 * service and the DAO. The Spring context is shared by all tests of a run, so stored data stays
 * between tests, which is why nicknames and titles here differ from test to test.
 */
package de.torvivo.ipo.wui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import de.torvivo.ipo.core.util.IncrementTransformer;
import de.torvivo.ipo.persistence.IpoDao;
import de.torvivo.ipo.persistence.domain.IpoPlan;
import de.torvivo.ipo.persistence.domain.IpoUser;
import de.torvivo.ipo.persistence.domain.aux.IpoPlanMetaData;
import de.torvivo.ipo.wui.ajax.IpoRemoteService;
import de.torvivo.ipo.wui.ajax.IpoRemoteServiceImpl;
import de.torvivo.ipo.wui.dialog.I_ApplicationEventHandler.E_EventType;

import org.junit.Test;

public class ServiceCallsTest {

	IpoDao dao = TestContext.dao();
	IpoRemoteService irs = (IpoRemoteService) TestContext.get().getBean("ipoRemoteService");

	/** A session whose application has the user logged in. */
	MainApplication loggedIn(IpoUser user) throws Exception {
		MainApplication app = TestContext.application("/");
		app.setCurrentUser(user);
		return app;
	}

	@Test
	public void ownPlansAndDeletingAndSavingOnlyThem() throws Exception {
		IpoUser owner = TestContext.user("serviceowner");
		IpoUser other = TestContext.user("serviceother");
		IpoPlan mine = TestContext.plan(owner, "Service mine", 10, 10, "#000000");
		IpoPlan theirs = TestContext.plan(other, "Service theirs", 10, 10, "#000000");
		dao.addPlan(mine);
		dao.addPlan(theirs);

		MainApplication app = loggedIn(owner);
		// Both plans are stored, yet only the owner's plan is listed.
		assertEquals(1, irs.getPlans().length);
		assertEquals("Service mine", irs.getPlans()[0].getShortname());
		try {
			irs.deletePlan(theirs.getId());
			fail("deleted another user's plan");
		} catch (RuntimeException expected) {
			assertEquals(1, irs.findPlans("service theirs").length);
		}
		theirs.setShortname("Service overwritten");
		try {
			irs.saveOrUpdatePlan(theirs);
			fail("saved over another user's plan");
		} catch (RuntimeException expected) {
			// Only the local object was renamed, so the unchanged stored short name shows that the
			// save was refused.
			assertEquals("Service theirs", dao.findPlanById(theirs.getId()).getShortname());
		}
		irs.deletePlan(mine.getId());
		assertEquals(0, irs.findPlans("service mine").length);

		app.handleEvent(E_EventType.LOGINOUT);
		// The service's current user follows the application's, so the logout event is expected to
		// leave it null.
		assertNull(((IpoRemoteServiceImpl) irs).getCurrentUser());
	}

	@Test
	public void tagsVersionAndExecutionsOfAPlan() throws Exception {
		IpoUser user = TestContext.user("servicetagger");
		IpoPlan plan = TestContext.plan(user, "Service tagged", 10, 10, "#000000");
		dao.addPlan(plan);
		// The execution count is seeded before login, so both the metadata and the statistics call
		// below must read it back as 3.
		dao.setStatistics(IpoDao.E_StatisticsCategory.PLAN_EXECUTIONS, plan.getId(), new IncrementTransformer(3));

		loggedIn(user);
		irs.setTagsForPlan(plan.getId(), "dark,tiny");
		assertArrayEquals(new String[] { "dark", "tiny" }, irs.getTagsForPlan(plan.getId()));
		IpoPlanMetaData metaData = irs.getPlanMetaData(new Long[] { plan.getId() })[0];
		assertArrayEquals(new String[] { "dark", "tiny" }, metaData.getMyTags());
		// A freshly added plan is expected at version 1.
		assertEquals(Long.valueOf(1), metaData.getVersion());
		assertEquals(Long.valueOf(3), metaData.getExecutions());
		assertEquals("3", irs.getStatistics(IpoDao.E_StatisticsCategory.PLAN_EXECUTIONS, plan.getId()));

		// A different user on a new application gets null rather than the tags set above by the
		// owner.
		loggedIn(TestContext.user("servicestranger"));
		assertNull(irs.getTagsForPlan(plan.getId()));
	}
}
