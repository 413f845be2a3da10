package de.torvivo.ipo.wui;

import de.torvivo.ipo.core.IpoOpNode;
import de.torvivo.ipo.persistence.IpoDao;
import de.torvivo.ipo.persistence.domain.IpoPlan;
import de.torvivo.ipo.persistence.domain.IpoUser;

import de.torvivo.ipo.persistence.domain.IpoBeanDefinition;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.bind.JAXB;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * The web application's Spring context on an in-memory database, shared by the tests of one run,
 * and plans and users to store in it.
 */
public class TestContext {

	public static final String CONTEXT = "src/main/webapp/WEB-INF/applicationContext.xml";

	public static final String ALLOWED_REFERER = "http://allowed.example";

	static ApplicationContext context;

	static String baseUrl;

	static WebAppContext webapp;

	public static synchronized ApplicationContext get() {
		if (context == null) {
			System.setProperty("rastaq.db.url", "jdbc:derby:memory:rastaq;create=true");
			context = new FileSystemXmlApplicationContext(CONTEXT);
		}
		return context;
	}

	/**
	 * Starts the web application from its web.xml in an embedded container, once per run, with
	 * the example plans as the initial load; gives its base URL.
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
		}
		return baseUrl;
	}

	public static IpoDao dao() {
		return (IpoDao) get().getBean("txIpoDao");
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
