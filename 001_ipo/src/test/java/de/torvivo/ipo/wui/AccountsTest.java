/*
 * Drives accounts through MainApplication instances built by TestContext: registration with its
 * rules and activation mail, activation through the link, password change, and login and logout. A
 * GreenMail SMTP server on TestContext.SMTP_PORT catches what the application sends. Forms are
 * filled by property id and their button clicked, what the user is told is read from the main
 * window's notifications, and results are checked in the store through the DAO.
 */
package de.torvivo.ipo.wui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.vaadin.ui.Button;
import com.vaadin.ui.Form;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Window;

import de.torvivo.ipo.persistence.IpoDao;
import de.torvivo.ipo.persistence.domain.IpoUser;
import de.torvivo.ipo.persistence.domain.IpoUserRole;
import de.torvivo.ipo.wui.dialog.I_ApplicationEventHandler.E_EventType;
import de.torvivo.ipo.wui.dialog.PlanSearch;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

public class AccountsTest {

	/**
	 * Started once before all tests and stopped once after them, so messages from every test of
	 * the class collect in it.
	 */
	static GreenMail smtp;
	IpoDao dao = TestContext.dao();

	@BeforeClass
	public static void startSmtp() {
		TestContext.get();
		// No bind address is given, and the port is the one TestContext defines, where the
		// application's mails arrive.
		smtp = new GreenMail(new ServerSetup(TestContext.SMTP_PORT, null, ServerSetup.PROTOCOL_SMTP));
		smtp.start();
	}

	@AfterClass
	public static void stopSmtp() {
		smtp.stop();
	}

	/** Opens the form of the Register (or My profile) button, fills it and presses its button. */
	static List<String> submit(MainApplication app, String... fieldsAndValues) throws Exception {
		// REGISTER opens the registration dialog, or the profile dialog when a user is logged in,
		// as a child window of the main window.
		app.handleEvent(E_EventType.REGISTER);
		// Takes the first child window as the dialog, so the form must be the only dialog open.
		Window dialog = app.getMainWindow().getChildWindows().iterator().next();
		Form form = TestContext.find(dialog, Form.class, null);
		// Arguments alternate property id and value, such as "nickname", "newbie"; an odd count
		// throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < fieldsAndValues.length; i += 2)
			form.getField(fieldsAndValues[i]).setValue(fieldsAndValues[i + 1]);
		TestContext.find(dialog, Button.class, null).click();
		return TestContext.notifications(app.getMainWindow());
	}

	static List<String> register(String nickname, String email, String password, String repetition) throws Exception {
		// A fresh application at "/" for each call, so no registration sees another's form.
		return submit(TestContext.application("/"), "nickname", nickname, "email", email, "password", password,
				"passwordRepetition", repetition);
	}

	@Test
	public void registrationStoresTheUserAndMailsTheActivationLink() throws Exception {
		List<String> told = register("newbie", "newbie@mail.example", "secret", "secret");
		IpoUser user = dao.findUserByNickname("newbie");
		// Status stays NC until activation, and the password is stored as the SHA-1 hex digest
		// DigestUtils.shaHex gives for "secret".
		assertEquals("NC", user.getStatus());
		assertEquals(DigestUtils.shaHex("secret"), user.getPassword());
		assertNotNull(user.getActivationKey());
		assertTrue(told.get(0).contains("newbie@mail.example"));
		assertEquals(1, smtp.getReceivedMessages().length);
		assertEquals("newbie@mail.example", smtp.getReceivedMessages()[0].getAllRecipients()[0].toString());
		// The mail body carries the path /activation/ followed by the stored key.
		assertTrue(GreenMailUtil.getBody(smtp.getReceivedMessages()[0]).contains("/activation/" + user.getActivationKey()));
	}

	@Test
	public void registrationRulesRejectWithTheReason() throws Exception {
		// Each broken rule is reported with a message naming its field, and the repetition check
		// with its own "repetition differs" text; none of these attempts stores the user.
		assertTrue(register("", "a@mail.example", "pw", "pw").get(0).contains("nickname"));
		assertTrue(register("anon", "not-a-mail", "pw", "pw").get(0).contains("email"));
		assertTrue(register("anon", "a@mail.example", "", "").get(0).contains("password"));
		assertTrue(register("anon", "a@mail.example", "pw", "wp").get(0).contains("repetition differs"));
		assertNull(dao.findUserByNickname("anon"));
		// Creates a user called taken, so the next registration runs into the nickname check.
		TestContext.user("taken");
		assertEquals("nick name is in use", register("taken", "t@mail.example", "pw", "pw").get(0));
	}

	@Test
	public void theLinkActivatesInAFreshSessionAndRedirectsToTheNotice() throws Exception {
		IpoUser user = new IpoUser();
		user.setNickname("linked");
		user.setStatus("NC");
		user.setActivationKey("key-of-linked");
		dao.addUser(user);

		// Vaadin hands the request to the application before it starts it
		MockHttpServletRequest request = new MockHttpServletRequest(TestContext.servletContext, "GET", "/activation/key-of-linked");
		request.setSession(new MockHttpSession(TestContext.servletContext));
		MockHttpServletResponse response = new MockHttpServletResponse();
		// A fresh, unstarted MainApplication handles the request in onRequestStart, the way a link
		// opened in a new browser session reaches it.
		new MainApplication().onRequestStart(request, response);

		assertEquals("OK", dao.findUserByNickname("linked").getStatus());
		assertEquals("ipo_user", ((IpoUserRole) dao.getUserRoles("linked").get(0)).getRole());
		// After activation (status OK, role ipo_user) the response redirects to the root with the
		// fragment activated; localhost and port 80 are the mock request's defaults.
		assertEquals("http://localhost:80/#activated", response.getRedirectedUrl());

		MainApplication app = TestContext.application("/");
		// Setting that fragment in a new application shows the welcome notice.
		app.uriFragmentUtility.setFragment("activated");
		assertEquals("Your account is activated. Welcome!", TestContext.notifications(app.getMainWindow()).get(0));
	}

	@Test
	public void passwordChangeNeedsTheOldPassword() throws Exception {
		IpoUser user = TestContext.user("changer");
		// Passwords are stored as SHA-1 hex digests, so the stored value must be the digest of
		// "old".
		user.setPassword(DigestUtils.shaHex("old"));
		dao.updateUser(user);
		MainApplication app = TestContext.application("/");
		// With a user logged in, REGISTER in submit opens the profile form with the
		// password-change fields.
		app.setCurrentUser(user);

		List<String> told = submit(app, "oldPassword", "wrong", "newPassword", "new", "newPasswordRepetition", "new");
		assertEquals("The old password is wrong.", told.get(0));
		// A wrong old password leaves the stored digest unchanged; the second attempt then runs in
		// a new application.
		assertEquals(DigestUtils.shaHex("old"), dao.findUserByNickname("changer").getPassword());

		app = TestContext.application("/");
		app.setCurrentUser(user);
		told = submit(app, "oldPassword", "old", "newPassword", "new", "newPasswordRepetition", "new");
		assertEquals("Your password has been changed.", told.get(0));
		assertEquals(DigestUtils.shaHex("new"), dao.findUserByNickname("changer").getPassword());
	}

	/** Opens the login dialog of the header and submits its form. */
	static void logIn(MainApplication app, String nickname, String password) {
		// LOGINOUT while nobody is logged in opens the login dialog; the credentials then arrive
		// as the window parameters username and password, as the submitted form delivers them.
		app.handleEvent(E_EventType.LOGINOUT);
		Map<String, String[]> login = new HashMap<String, String[]>();
		login.put("username", new String[] { nickname });
		login.put("password", new String[] { password });
		app.getMainWindow().handleParameters(login);
	}

	@Test
	public void logInAndOutAlsoBeforeTheFirstStartLeadsOn() throws Exception {
		MainApplication app = TestContext.application("/");
		// as on the first start's initial load screen, before its Start button
		app.applicationMode = null;
		logIn(app, "admin", "admin");
		assertEquals("admin", app.getCurrentUser().getNickname());
		assertTrue(app.getMainWindow().getChildWindows().isEmpty());
		assertTrue(TestContext.find(app.getMainWindow(), Button.class, "Logout admin").isVisible());
		assertTrue(TestContext.find(app.getMainWindow(), Button.class, "Admin").isVisible());
		// the search view the Start button then builds offers the import
		HorizontalLayout bar = new HorizontalLayout();
		new PlanSearch(app, bar);
		assertNotNull(TestContext.find(bar, Button.class, "Import"));

		app.handleEvent(E_EventType.LOGINOUT);
		assertNull(app.getCurrentUser());
		assertNotNull(TestContext.find(app.getMainWindow(), Button.class, "Login"));
		assertFalse(TestContext.find(app.getMainWindow(), Button.class, "Admin").isVisible());
	}

	@Test
	public void anAccountNotYetActivatedDoesNotLogIn() throws Exception {
		IpoUser user = new IpoUser();
		user.setNickname("inactive");
		user.setPassword(DigestUtils.shaHex("pw"));
		user.setStatus("NC");
		dao.addUser(user);
		MainApplication app = TestContext.application("/");
		logIn(app, "inactive", "pw");
		// A user with status NC stays logged out even with the right password, and the Login
		// button remains.
		assertNull(app.getCurrentUser());
		assertNotNull(TestContext.find(app.getMainWindow(), Button.class, "Login"));
	}
}
