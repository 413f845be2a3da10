package de.torvivo.ipo.wui;

import com.vaadin.Application;
import com.vaadin.terminal.gwt.server.WebApplicationContext;
import com.vaadin.ui.ComponentContainer;
import com.vaadin.ui.Window;

import de.torvivo.ipo.core.IpoOpNode;
import de.torvivo.ipo.persistence.IpoDao;
import de.torvivo.ipo.persistence.domain.IpoBeanDefinition;
import de.torvivo.ipo.persistence.domain.IpoPlan;
import de.torvivo.ipo.persistence.domain.IpoUser;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.bind.JAXB;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.springframework.context.ApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.context.support.XmlWebApplicationContext;

/**
 * The web application's Spring context on an in-memory database, shared by the tests of one run;
 * the web application in an embedded container; MainApplications started as the servlet starts
 * them; plans and users to store.
 */
public class TestContext {

	public static final String CONTEXT = "src/main/webapp/WEB-INF/applicationContext.xml";

	public static final String ALLOWED_REFERER = "http://allowed.example";

	/** The port the activation mails go to; a test starts its SMTP server there. */
	public static final int SMTP_PORT = 3925;

	static MockServletContext servletContext;

	static XmlWebApplicationContext context;

	static String baseUrl;

	static WebAppContext webapp;

	public static synchronized ApplicationContext get() {
		if (context == null) {
			System.setProperty("rastaq.db.url", "jdbc:derby:memory:rastaq;create=true");
			System.setProperty("rastaq.smtp.port", "" + SMTP_PORT);
			servletContext = new MockServletContext();
			context = new XmlWebApplicationContext();
			context.setServletContext(servletContext);
			context.setConfigLocation("file:" + CONTEXT);
			context.refresh();
			servletContext.setAttribute(org.springframework.web.context.WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, context);
		}
		return context;
	}

	public static IpoDao dao() {
		return (IpoDao) get().getBean("txIpoDao");
	}

	/**
	 * Starts the web application from its web.xml in an embedded container, once per run, and
	 * requests its page, which makes the first start's initial load store the example plans and
	 * a bundle; gives the base URL once the plans are stored.
	 */
	public static synchronized String server() throws Exception {
		if (baseUrl == null) {
			get();
			File initial = Files.createTempDirectory("rastaq-initial").toFile();
			File plans = new File(initial, "plans");
			plans.mkdir();
			for (File plan : new File("../examples/initial/plans").listFiles())
				Files.copy(plan.toPath(), new File(plans, plan.getName()).toPath());
			ZipOutputStream bundle = new ZipOutputStream(new FileOutputStream(new File(initial, "initres.zip")));
			bundle.putNextEntry(new ZipEntry("beandefs/IpoPaint/1_Initial_blue"));
			IpoBeanDefinition bean = new IpoBeanDefinition();
			bean.setName("Initial blue");
			bean.setType("de.torvivo.ipo.resources.types.IpoPaint");
			bean.setImplClass("de.torvivo.ipo.resources.types.IpoColorPaint");
			bean.setBeanPropertiesFromMap(Collections.singletonMap("color", "#0000ff"));
			JAXB.marshal(bean, bundle);
			bundle.putNextEntry(new ZipEntry("files/initial/readme.txt"));
			bundle.write("initial file".getBytes());
			bundle.close();
			System.setProperty("rastaq.initial.pkg.dir", initial.getPath());
			System.setProperty("rastaq.allowed.referers", ALLOWED_REFERER);
			Server server = new Server(0);
			webapp = new WebAppContext("src/main/webapp", "/");
			webapp.setParentLoaderPriority(true);
			server.setHandler(webapp);
			server.start();
			baseUrl = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
			new URL(baseUrl + "/").openStream().close();
			for (int i = 0; i < 150 && dao().findPlans("red square").isEmpty(); i++)
				Thread.sleep(200);
		}
		return baseUrl;
	}

	/**
	 * A MainApplication started in a new session as the servlet starts it, with the request bound
	 * to the thread as the container's RequestContextListener binds it.
	 */
	public static MainApplication application(String requestUri) throws Exception {
		server();
		MockHttpServletRequest request = new MockHttpServletRequest(servletContext, "GET", requestUri);
		request.setSession(new MockHttpSession(servletContext));
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
		MainApplication app = new MainApplication();
		app.onRequestStart(request, new MockHttpServletResponse());
		WebApplicationContext vaadin = WebApplicationContext.getApplicationContext(request.getSession());
		Method addApplication = WebApplicationContext.class.getDeclaredMethod("addApplication", Application.class);
		addApplication.setAccessible(true);
		addApplication.invoke(vaadin, app);
		app.start(new URL(request.getRequestURL().toString()), new Properties(), vaadin);
		return app;
	}

	/** The notifications the window shows its user. */
	@SuppressWarnings("unchecked")
	public static List<String> notifications(Window window) throws Exception {
		Field field = Window.class.getDeclaredField("notifications");
		field.setAccessible(true);
		List<String> texts = new ArrayList<String>();
		if (field.get(window) != null)
			for (Window.Notification notification : (List<Window.Notification>) field.get(window))
				texts.add(notification.getCaption());
		return texts;
	}

	/** The first component of the given type below the container, with the caption unless null. */
	@SuppressWarnings("unchecked")
	public static <T> T find(ComponentContainer container, Class<T> type, String caption) {
		for (Iterator<com.vaadin.ui.Component> it = container.getComponentIterator(); it.hasNext();) {
			com.vaadin.ui.Component component = it.next();
			if (type.isInstance(component) && (caption == null || caption.equals(component.getCaption())))
				return (T) component;
			if (component instanceof ComponentContainer) {
				T found = find((ComponentContainer) component, type, caption);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	public static IpoUser user(String nickname) {
		IpoUser user = new IpoUser();
		user.setNickname(nickname);
		user.setStatus("OK");
		dao().addUser(user);
		return dao().findUserByNickname(nickname);
	}

	/** A plain image of the given size and colour. */
	public static IpoPlan plan(IpoUser user, String title, int width, int height, String color) {
		IpoOpNode node = new IpoOpNode();
		node.setClassName("de.torvivo.ipo.core.ops.PlainOp");
		Map<String, String> params = new HashMap<String, String>();
		params.put("width", "" + width);
		params.put("height", "" + height);
		params.put("color", color);
		params.put("opacity", "100");
		node.setParams(params);
		IpoPlan plan = new IpoPlan();
		plan.setShortname(title);
		plan.setDescription("Description of " + title);
		plan.setUser(user);
		plan.setPlanNode(node);
		return plan;
	}
}
