package de.torvivo.ipo.wui;

import de.torvivo.ipo.core.IpoOpNode;
import de.torvivo.ipo.persistence.IpoDao;
import de.torvivo.ipo.persistence.domain.IpoPlan;
import de.torvivo.ipo.persistence.domain.IpoUser;

import java.util.HashMap;
import java.util.Map;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * The web application's Spring context on an in-memory database, shared by the tests of one run,
 * and plans and users to store in it.
 */
public class TestContext {

	public static final String CONTEXT = "src/main/webapp/WEB-INF/applicationContext.xml";

	static ApplicationContext context;

	public static synchronized ApplicationContext get() {
		if (context == null) {
			System.setProperty("rastaq.db.url", "jdbc:derby:memory:rastaq;create=true");
			context = new FileSystemXmlApplicationContext(CONTEXT);
		}
		return context;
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
