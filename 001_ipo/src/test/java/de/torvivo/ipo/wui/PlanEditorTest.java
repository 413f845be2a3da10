/*
 * Drives the plan editor end to end through a real session of the embedded server. open() loads
 * the start page, finds the session's MainApplication through the cookie, binds the session to the
 * test thread and logs in a new user. The tests then press buttons, open tree items, set parameter
 * tables and use the clipboard and import dialogs by calling the components' listeners and
 * variable changes directly. Images and pages are fetched over HTTP in the same session with
 * get(), and outcomes are checked in the preview image and in the plans the DAO stores; lookups
 * search open dialogs before the main window.
 */
package de.torvivo.ipo.wui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.vaadin.event.Action;
import com.vaadin.event.ItemClickEvent;
import com.vaadin.terminal.gwt.client.MouseEventDetails;
import com.vaadin.terminal.gwt.server.WebApplicationContext;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.ComponentContainer;
import com.vaadin.ui.Field;
import com.vaadin.ui.Form;
import com.vaadin.ui.Label;
import com.vaadin.ui.Select;
import com.vaadin.ui.Table;
import com.vaadin.ui.TextField;
import com.vaadin.ui.Tree;
import com.vaadin.ui.Upload;
import com.vaadin.ui.Window;

import de.torvivo.ipo.core.IpoDefNode;
import de.torvivo.ipo.core.IpoDefSection;
import de.torvivo.ipo.core.IpoOpNode;
import de.torvivo.ipo.persistence.IpoDao;
import de.torvivo.ipo.persistence.domain.IpoPlan;
import de.torvivo.ipo.persistence.domain.IpoUser;
import de.torvivo.ipo.wui.dialog.PlanEditor;
import de.torvivo.ipo.wui.dialog.PlanProfile;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.io.IOUtils;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * W9-W15 and H3: the plan editor of the MainApplication that Vaadin starts for a session of the
 * embedded container, driven through its buttons, forms, tree actions and dialogs as a browser's
 * requests drive it; images and pages are fetched in that session.
 */
public class PlanEditorTest {

	/**
	 * OPS prefixes core operator class names; NORA is a "!custom:" value prefix that picks a bean
	 * implementation by class, as in NORA + "shapes.Rectangle".
	 */
	static final String OPS = "de.torvivo.ipo.core.ops.", NORA = "!custom:de.torvivo.ipo.nora.";

	/**
	 * Base URL of the embedded server, set once in start().
	 */
	static String base;
	static IpoDao dao = TestContext.dao();
	/** The request the application takes its base URL from, as from the browser's requests. */
	static HttpServletRequest request;

	/**
	 * The session's application, replaced by each call of open().
	 */
	MainApplication app;
	/**
	 * The session cookie as "name=value", which get() sends with every fetch.
	 */
	String cookie;

	@BeforeClass
	public static void start() throws Exception {
		base = TestContext.server();
		final int port = new URL(base).getPort();
		// The proxy answers getServerPort, getScheme and getServerName with the server's port,
		// "http" and "localhost", and returns the empty string for any other method.
		request = (HttpServletRequest) Proxy.newProxyInstance(PlanEditorTest.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class },
				(proxy, method, args) -> method.getName().equals("getServerPort") ? port
						: method.getName().equals("getScheme") ? "http" : method.getName().equals("getServerName") ? "localhost" : "");
	}

	/**
	 * Opens the application in a session of its own, as a browser does, with a new user logged in;
	 * the session's request is bound to the thread, as the container binds it.
	 */
	IpoUser open(String nickname) throws Exception {
		HttpURLConnection page = (HttpURLConnection) new URL(base + "/").openConnection();
		// The page is read in full before the cookie and the session's application are looked up.
		IOUtils.toString(page.getInputStream(), "UTF-8");
		cookie = page.getHeaderField("Set-Cookie").split(";")[0];
		// The session id is the cookie value between '=' and the last '.', so
		// "JSESSIONID=abc.node0" gives "abc"; a value without a '.' makes substring throw.
		HttpSession session = TestContext.webapp.getSessionHandler().getSession(cookie.substring(cookie.indexOf('=') + 1, cookie.lastIndexOf('.')));
		app = (MainApplication) WebApplicationContext.getApplicationContext(session).getApplications().iterator().next();
		// Sets the proxy as the last request, so the application's base URL is that of the server.
		app.lastRequest = request;
		MockHttpServletRequest bound = new MockHttpServletRequest();
		bound.setSession(session);
		// Binds a request carrying the real session to this thread, so code that reads the current
		// request's session here sees the application's session.
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(bound));
		IpoUser user = TestContext.user(nickname);
		app.setCurrentUser(user);
		// Refreshes the plan list after login, so it matches the new user.
		app.planSearch.refresh();
		return user;
	}

	/** GET in the application's session, from one of its pages. */
	byte[] get(String url) throws Exception {
		// Relative URLs are resolved against base; full ones, such as links read from pages, are
		// used as they are.
		HttpURLConnection connection = (HttpURLConnection) new URL(url.startsWith("http") ? url : base + url).openConnection();
		connection.setRequestProperty("Cookie", cookie);
		// Sends the session cookie and a Referer from TestContext.ALLOWED_REFERER, as a page of
		// the application would.
		connection.setRequestProperty("Referer", TestContext.ALLOWED_REFERER + "/");
		// Any status but 200 fails, with the URL as message.
		assertEquals(url, 200, connection.getResponseCode());
		byte[] content = IOUtils.toByteArray(connection.getInputStream());
		// Puts the proxy back as the last request once the response is read.
		app.lastRequest = request;
		return content;
	}

	BufferedImage image(String url) throws Exception {
		return ImageIO.read(new ByteArrayInputStream(get(url)));
	}

	/** The image the editor's preview shows, as the browser loads it. */
	BufferedImage preview() throws Exception {
		// Fetched in the application's session, so it shows that session's editor.
		return image("/preview/x");
	}

	static <T extends Component> List<T> all(Component root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// Depth-first, each component before its contents, in the containers' iteration order.
		if (type.isInstance(root))
			found.add(type.cast(root));
		// A Form is entered through its layout, where its fields sit; any other component that is
		// not a container ends the descent.
		Component inner = root instanceof Form ? ((Form) root).getLayout() : root;
		if (inner instanceof ComponentContainer)
			for (Iterator<Component> it = ((ComponentContainer) inner).getComponentIterator(); it.hasNext();)
				found.addAll(all(it.next(), type));
		return found;
	}

	/** The first component of the type with the caption (any caption for null) in the main or a sub-window. */
	<T extends Component> T find(Class<T> type, String caption) {
		List<Component> roots = new ArrayList<Component>(app.getMainWindow().getChildWindows());
		// Child windows are searched in reverse iteration order and the main window last, so a
		// dialog's component wins over one of the same type in the main window.
		Collections.reverse(roots);
		roots.add(app.getMainWindow());
		for (Component root : roots)
			for (T component : all(root, type))
				if (caption == null || caption.equals(component.getCaption()))
					return component;
		throw new AssertionError("no " + type.getSimpleName() + " " + caption);
	}

	/** The labels' texts, or their captions. */
	static String text(Component root, boolean captions) {
		String text = "";
		// Texts are joined with no separator, and when captions are read a label without one adds
		// "null".
		for (Label label : all(root, Label.class))
			text += captions ? label.getCaption() : label.getValue();
		return text;
	}

	static void click(Button button) {
		// Sends the state variable a browser click sends, so the button's listeners run as they
		// would in a request.
		button.changeVariables(button, Collections.<String, Object> singletonMap("state", true));
	}

	void click(String caption) {
		click(find(Button.class, caption));
	}

	/** Clicks a button of the plan's card in the plan list, found by its title. */
	void card(String title, String button) {
		// The first TextField found, which must be the search box of the plan list.
		find(TextField.class, null).setValue(title);
		click("Search");
		// A card matches when its label texts contain the title anywhere, so the first card whose
		// text includes it is used.
		for (PlanProfile card : all(app.getMainWindow(), PlanProfile.class))
			if (text(card, false).contains(title)) {
				// The button is matched by exact caption; get() throws NoSuchElementException when
				// the card has no such button.
				click(all(card, Button.class).stream().filter(b -> b.getCaption().equals(button)).findFirst().get());
				return;
			}
		throw new AssertionError("no card " + title);
	}

	Tree tree(String caption) {
		return find(Tree.class, caption);
	}

	/** The tree item whose caption starts with the text. */
	static Object item(Tree tree, String caption) {
		// Matches the start of the name property, such as "[1] (-)" or "shapes (TextView)"; the
		// first match in getItemIds order wins.
		for (Object id : tree.getItemIds())
			if (((String) tree.getItem(id).getItemProperty("name").getValue()).startsWith(caption))
				return id;
		throw new AssertionError("no item " + caption);
	}

	/** A left click on the tree item, which opens its form. */
	static void open(Tree tree, String caption) {
		open(tree, item(tree, caption));
	}

	static void open(Tree tree, Object id) {
		// Calls each item-click listener of the tree directly with a left click, the path a click
		// on the item takes.
		for (Object listener : tree.getListeners(ItemClickEvent.class))
			((ItemClickEvent.ItemClickListener) listener).itemClick(new ItemClickEvent(tree, tree.getItem(id), id, null,
					MouseEventDetails.deSerialize(MouseEventDetails.BUTTON_LEFT + ",0,0,false,false,false,false,1,0,0")));
	}

	/** An action of the tree item's context menu. */
	void action(Tree tree, Object id, String action) {
		// A fresh handler over the tree and the editor found on screen; actions are matched by
		// caption, such as COPY, PASTE or ARRAY_ADD_ELEMENT.
		PlanEditor.TreeActionHandler handler = new PlanEditor.TreeActionHandler(tree, find(PlanEditor.class, null));
		for (Action a : handler.getActions(id, tree))
			if (a.getCaption().equals(action)) {
				handler.handleAction(a, tree, id);
				return;
			}
		throw new AssertionError("no action " + action);
	}

	/** Switches the parameter on in the form's table and gives it the value, or switches it off for null. */
	void param(String name, String value) {
		// The first Table found, the parameter table of the open item form.
		Table table = find(Table.class, null);
		for (Object row : table.getItemIds())
			if (name.equals(table.getItem(row).getItemProperty("attribute").getValue())) {
				// The row's active and value cells come from the table's column generators for
				// that row.
				CheckBox active = (CheckBox) table.getColumnGenerator("active").generateCell(table, row, "active");
				// Toggles only when the state differs: a null value turns an active box off, any
				// other value turns an inactive box on.
				if (active.booleanValue() == (value == null))
					active.changeVariables(active, Collections.<String, Object> singletonMap("state", value != null));
				// The value is set after the box is switched on, on the row's generated field.
				if (value != null)
					((Field) table.getColumnGenerator("value").generateCell(table, row, "value")).setValue(value);
			}
	}

	/** Chooses the first clip the clipboard's dialog offers. */
	void paste() {
		// The first Select found, and since dialogs are searched first, the clip dialog's.
		Select clips = find(Select.class, null);
		// Picks the first clip in the list's order, then confirms with Ok.
		clips.setValue(clips.getItemIds().iterator().next());
		click("Ok");
	}

	/** Copies the item captioned from and pastes the clip with the action on the item captioned to. */
	void copyAndPaste(Tree tree, String from, String to, String action) {
		// COPY fills the clipboard, the second action opens the clip dialog, and paste() chooses
		// the copied clip.
		action(tree, item(tree, from), "COPY");
		action(tree, item(tree, to), action);
		paste();
	}

	static Map<String, String> map(String... pairs) {
		Map<String, String> map = new HashMap<String, String>();
		// Pairs are key then value; an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < pairs.length; i += 2)
			map.put(pairs[i], pairs[i + 1]);
		return map;
	}

	static IpoOpNode op(String name, String className, String... params) {
		IpoOpNode node = new IpoOpNode();
		node.setName(name);
		node.setClassName(className);
		node.setParams(map(params));
		return node;
	}

	static IpoOpNode square(String name, int side, String color) {
		// A fully opaque PlainOp square, so side 20 gives width and height "20".
		return op(name, OPS + "PlainOp", "width", "" + side, "height", "" + side, "color", color, "opacity", "100");
	}

	static IpoPlan store(IpoUser user, String title, IpoOpNode root) {
		// Starts from TestContext's 1×1 black plan for the user and title, then swaps in the given
		// tree before storing it.
		IpoPlan plan = TestContext.plan(user, title, 1, 1, "#000000");
		plan.setPlanNode(root);
		dao.addPlan(plan);
		return plan;
	}

	/** Class names, parameters and source parameters of the tree. */
	static String tree(IpoOpNode node) {
		// TreeMaps sort the parameters so that equal trees give equal strings; square("Small", 20,
		// "#2244cc") gives the class name followed by {color=#2244cc, height=20, opacity=100,
		// width=20}{}. Node names are left out, and null source parameters print as {}.
		String text = node.getClassName() + new TreeMap<Object, Object>(node.getParams())
				+ (node.getSourceParams() == null ? "{}" : new TreeMap<Object, Object>(node.getSourceParams()));
		for (int i = 0; node.getChildren() != null && i < node.getChildren().length; i++)
			text += "(" + tree(node.getChildren()[i]) + ")";
		return text;
	}

	/**
	 * Counts pixels whose ARGB value is not 0, everything but transparent black; the tests compare
	 * such counts, so more drawn words give more ink.
	 */
	static int ink(BufferedImage image) {
		int ink = 0;
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
				ink += image.getRGB(x, y) != 0 ? 1 : 0;
		return ink;
	}

	@Test
	public void aNewPlanFromTheCatalogueIsSavedAsVersionOneThenTwoAndPreviewedAsATemporaryPlan() throws Exception {
		IpoUser user = open("pe-creator");
		try {
			click("Create new");
		} catch (RuntimeException e) {
			// the empty plan has no image: its first preview fails, which Vaadin shows on the button
		}
		// Types the title as the browser does, through the text field's curText variable.
		find(TextField.class, null).changeVariables(null, Collections.<String, Object> singletonMap("curText", "pe created"));
		open(tree("Operators"), "<Empty>");
		// Turns the empty operator into a PlainOp, whose width is then switched on at 60.
		find(Select.class, "Type").setValue(OPS + "PlainOp");
		param("width", "60");
		BufferedImage preview = preview();
		assertEquals(60, preview.getWidth());
		// the preview's caption names the temporary plan
		Matcher temporary = Pattern.compile("Plan (\\d+)\\(").matcher(text(app.getMainWindow(), true));
		assertTrue(temporary.find());
		// The temporary plan number read from the caption, such as "Plan 12(", addresses
		// /pe/plan/t12/x.png, which must serve the same image as the preview.
		assertEquals(preview.getRGB(30, 30), image("/pe/plan/t" + temporary.group(1) + "/x.png").getRGB(30, 30));
		click("Save");
		IpoPlan saved = (IpoPlan) dao.findAllPlansForUser(user).get(0);
		assertEquals(1, (int) saved.getVersion());
		// Width 70 and a second save give version 2, while version 1 keeps 60.
		param("width", "70");
		click("Save");
		assertEquals(2, (int) dao.findPlanById(saved.getId()).getVersion());
		assertEquals("60", dao.findPlanVersion(saved.getId() + "-1").getPlanNode().getParams().get("width"));
		assertEquals("70", dao.findPlanVersion(saved.getId() + "-2").getPlanNode().getParams().get("width"));
		click("Close");
		click("Most recent");
		// Most recent lists the new plan first, under its typed title.
		assertTrue(text(all(app.getMainWindow(), PlanProfile.class).get(0), false).contains("pe created"));
	}

	@Test
	public void aDefinitionAddedRenamedAndUsedThroughDefAndExpressionsChangesThePreview() throws Exception {
		store(open("pe-definer"), "pe definitions", square("Square", 30, "#2244cc"));
		card("pe definitions", "Play");
		Tree definitions = tree("Definitions");
		// DEF_NEW on the definitions root adds a definition captioned NewDef1, which is then typed
		// int, valued 40 and renamed side.
		action(definitions, definitions.rootItemIds().iterator().next(), "DEF_NEW");
		open(definitions, "NewDef1");
		find(Select.class, "Type").setValue("int");
		find(TextField.class, "value").setValue("40");
		find(TextField.class, "Name").setValue("side");
		open(tree("Operators"), "Square");
		// Width is an expression of side, 2 × 40 = 80, and height is bound to side directly, 40.
		param("width", "${side*2}");
		param("height", "!def:side");
		BufferedImage preview = preview();
		assertEquals(80, preview.getWidth());
		assertEquals(40, preview.getHeight());
		open(definitions, "side");
		// Changing side to 25 gives width 50 in the next preview.
		find(TextField.class, "value").setValue("25");
		assertEquals(50, preview().getWidth());
	}

	@Test
	public void aDefinitionWithoutValueOpensAndAnElementAddedAfterAnotherOfAScalarArrayTakesItsPlaceAndTheArrayIsDeleted() throws Exception {
		IpoPlan plan = TestContext.plan(open("pe-elements"), "pe elements", 30, 30, "#2244cc");
		// unset has no value at all; sides is an int array with v[0] = 10 and v[1] = 30.
		IpoDefNode unset = new IpoDefNode(), sides = new IpoDefNode();
		unset.setName("unset");
		unset.setType("int");
		unset.setParams(map());
		sides.setName("sides");
		sides.setType("int");
		sides.setArray(true);
		sides.setParams(map("v[0]", "10", "v[1]", "30"));
		IpoDefSection section = new IpoDefSection();
		section.setDefNodes(new IpoDefNode[] { unset, sides });
		plan.setDefSection(section);
		dao.addPlan(plan);
		card("pe elements", "Play");
		Tree definitions = tree("Definitions");
		// A definition without a value still opens, with empty parentheses in its caption.
		assertEquals("unset ()", definitions.getItemCaption(item(definitions, "unset")));
		// the elements hang under the def, which appends one
		Object array = item(definitions, "sides");
		// Adding after [0] inserts an empty [1] and moves 30 to [2]; adding on the array appends
		// [3], which gives the captions below.
		action(definitions, item(definitions, "[0]"), "ARRAY_ADD_ELEMENT");
		action(definitions, array, "ARRAY_ADD_ELEMENT");
		String captions = "";
		for (Object id : definitions.getChildren(array))
			captions += definitions.getItemCaption(id) + ";";
		assertEquals("[0] (10);[1];[2] (30);[3];", captions);
		open(definitions, "[2]");
		find(TextField.class, "value").setValue("40");
		open(definitions, "[3]");
		find(TextField.class, "value").setValue("50");
		click("Save");
		// The saved params follow the new positions: v[2] = 40 over the moved 30, v[0] kept, v[3]
		// = 50.
		Map<?, ?> saved = dao.findPlanById(plan.getId()).getDefSection().getDefNodes()[1].getParams();
		assertEquals("40", saved.get("v[2]"));
		assertEquals("10", saved.get("v[0]"));
		assertEquals("50", saved.get("v[3]"));
		// the def deletes its array as an array node does
		action(definitions, array, "ARRAY_DELETE");
		assertFalse(definitions.hasChildren(array));
		click("Save");
		// Once the array is deleted and the plan saved, no element key is left.
		assertFalse(dao.findPlanById(plan.getId()).getDefSection().getDefNodes()[1].getParams().containsKey("v[0]"));
	}

	@Test
	public void anArrayElementIsAddedAndAnArrayDeletedWithItsElements() throws Exception {
		String text = "!custom:de.torvivo.ipo.labs.text.", range = text + "ElementRange";
		// One text view draws "one two three", with a selection array whose element [0] picks word
		// range "2".
		IpoPlan plan = store(open("pe-arrays"), "pe arrays", op("Text", "de.torvivo.ipo.nora.DrawShapesOp", "clip", NORA + "shapes.Rectangle",
				"clip.width", "300", "clip.height", "80", "shapes", text + "TextView", "shapes.on", text + "MultiLineText", "shapes.on.markup",
				"one two three", "shapes.on.width", "300", "shapes.on.fontsize", "20", "shapes.selectElements[0]", range,
				"shapes.selectElements[0].elementType", "word", "shapes.selectElements[0].rangeExpression", "2"));
		card("pe arrays", "Play");
		int two = ink(preview());
		Tree ops = tree("Operators");
		action(ops, item(ops, "selectElements[]"), "ARRAY_ADD_ELEMENT");
		// The appended element shows as [1] (-) until its bean type is chosen; it then selects
		// word range 3.
		open(ops, "[1] (-)");
		find(Select.class, "Named Bean/Type").setValue(range);
		param("elementType", "word");
		param("rangeExpression", "3");
		int twoAndThree = ink(preview());
		// without a selection, every word is drawn
		action(ops, item(ops, "selectElements[]"), "ARRAY_DELETE");
		// Ink grows with the words drawn: one word, then two, then all three once the selection is
		// gone.
		assertTrue(two > 0 && twoAndThree > two && ink(preview()) > twoAndThree);
		assertFalse(ops.hasChildren(item(ops, "selectElements[]")));
		click("Save");
		// The saved root keeps no selectElements key.
		assertFalse(dao.findPlanById(plan.getId()).getPlanNode().getParams().keySet().toString().contains("selectElements"));
	}

	@Test
	public void anElementAddedToAStoredArrayStaysWhenItsBeanIsCopiedAndPastedOverAnother() throws Exception {
		String text = "!custom:de.torvivo.ipo.labs.text.", range = text + "ElementRange";
		IpoOpNode composite = op("Both", OPS + "CompositeOp");
		// Text has a stored selection array; Blank draws one rectangle through a BasicShapeSet.
		composite.setChildren(new IpoOpNode[] { op("Text", "de.torvivo.ipo.nora.DrawShapesOp", "clip", NORA + "shapes.Rectangle", "clip.width", "300",
				"clip.height", "80", "shapes", text + "TextView", "shapes.on", text + "MultiLineText", "shapes.on.markup", "one two", "shapes.on.width",
				"300", "shapes.selectElements[0]", range, "shapes.selectElements[0].rangeExpression", "1", "shapes.selectElements.s", "1"),
				op("Blank", "de.torvivo.ipo.nora.DrawShapesOp", "clip", NORA + "shapes.Rectangle", "clip.width", "300", "clip.height", "80",
						"shapes", NORA + "BasicShapeSet", "shapes.shapes[0]", NORA + "shapes.Rectangle") });
		IpoPlan plan = store(open("pe-stored-array"), "pe stored array", composite);
		card("pe stored array", "Play");
		Tree ops = tree("Operators");
		// Element [1] is added to Text's array and typed, without a save, before its shapes bean
		// is copied over Blank's.
		action(ops, item(ops, "selectElements[]"), "ARRAY_ADD_ELEMENT");
		open(ops, "[1] (-)");
		find(Select.class, "Named Bean/Type").setValue(range);
		copyAndPaste(ops, "shapes (TextView)", "shapes (BasicShapeSet)", "PASTE");
		click("Save");
		// The pasted copy carries the added element, so Blank's saved params hold
		// shapes.selectElements[1].
		assertEquals(range, dao.findPlanById(plan.getId()).getPlanNode().getChildren()[1].getParams().get("shapes.selectElements[1]"));
	}

	@Test
	public void aStrokeCopiedOverAnotherLeavesTheStrokeColours() throws Exception {
		IpoOpNode composite = op("Both", OPS + "CompositeOp");
		// Red has a stroke bean 3 wide and Green has none; both set strokecolor outside the stroke
		// bean.
		composite.setChildren(new IpoOpNode[] { op("Red", OPS + "RectangleOp", "stroke", "!custom:de.torvivo.ipo.resources.types.IpoBasicStroke",
				"stroke.width", "3", "strokecolor", "#ff0000"), op("Green", OPS + "RectangleOp", "strokecolor", "#00ff00") });
		IpoPlan plan = store(open("pe-strokes"), "pe strokes", composite);
		card("pe strokes", "Play");
		Tree ops = tree("Operators");
		copyAndPaste(ops, "stroke (IpoBasicStroke)", "stroke (-)", "PASTE");
		click("Save");
		Map<?, ?> saved = dao.findPlanById(plan.getId()).getPlanNode().getChildren()[1].getParams();
		// The stroke bean's width arrives on Green, while Green's own strokecolor, which is not
		// under "stroke.", stays #00ff00.
		assertEquals("3", saved.get("stroke.width"));
		assertEquals("#00ff00", saved.get("strokecolor"));
	}

	@Test
	public void aCopiedOperatorPastedOverOthersTakesTheirPlacesAndSourceParametersAsCopiesOfItsOwn() throws Exception {
		IpoOpNode composite = op("Both", OPS + "CompositeOp"), large = square("Large", 40, "#eecc22");
		// Large gets source parameter alpha 50, which its place must keep after the paste.
		large.setSourceParams(new HashMap<String, String>(Collections.singletonMap("alpha", "50")));
		composite.setChildren(new IpoOpNode[] { square("Small", 20, "#2244cc"), large, square("Tiny", 10, "#22cc44") });
		IpoPlan plan = store(open("pe-clipboard"), "pe clipboard", composite);
		card("pe clipboard", "Play");
		assertEquals(40, preview().getWidth());
		Tree ops = tree("Operators");
		// Ids are taken before any paste, so the places of Large and Tiny stay addressable
		// whatever the pastes name them.
		Object pasted = item(ops, "Large"), again = item(ops, "Tiny");
		action(ops, item(ops, "Small"), "COPY");
		action(ops, pasted, "PASTE");
		paste();
		// Small, 20 wide, now stands in Large's place, so the widest source and the preview are
		// 20.
		assertEquals(20, preview().getWidth());
		// The clipboard still holds Small, so it is pasted again, over Tiny.
		action(ops, again, "PASTE");
		paste();
		open(ops, pasted);
		param("width", "30");
		click("Save");
		IpoOpNode[] saved = dao.findPlanById(plan.getId()).getPlanNode().getChildren();
		assertEquals("30", saved[1].getParams().get("width"));
		assertEquals("50", saved[1].getSourceParams().get("alpha"));
		// Width 30 changed only the first pasted copy, which kept Large's alpha 50; the second
		// copy still has 20.
		assertEquals("20", saved[2].getParams().get("width"));
	}

	@Test
	public void positioningsCopiedAndPastedAmongTheSourcesOfACompositeStayInTheirSourceParameters() throws Exception {
		String positioning = "!custom:de.torvivo.ipo.resources.types.positioning.";
		IpoOpNode composite = op("Both", OPS + "CompositeOp"), small = square("Small", 20, "#2244cc");
		// Small's positioning lives in its source parameters, with one GlobalPosition item at
		// Left.
		small.setSourceParams(map("positioning", positioning + "Positioning", "positioning.items[0]", positioning + "GlobalPosition",
				"positioning.items[0].position", "Left"));
		composite.setChildren(new IpoOpNode[] { small, square("Large", 40, "#eecc22") });
		IpoPlan plan = store(open("pe-positions"), "pe positions", composite);
		card("pe positions", "Play");
		Tree ops = tree("Operators");
		// an element of Small's positioning into the same array, then the whole positioning over Large's
		copyAndPaste(ops, "[0] (GlobalPosition)", "items[]", "ARRAY_PASTE_ELEMENT");
		copyAndPaste(ops, "[SRC] positioning (Positioning)", "[SRC] positioning (-)", "PASTE");
		click("Save");
		IpoOpNode[] saved = dao.findPlanById(plan.getId()).getPlanNode().getChildren();
		// The element pasted into the same array became items[1], and the whole positioning pasted
		// over Large carries it too.
		assertEquals("Left", saved[0].getSourceParams().get("positioning.items[1].position"));
		assertEquals("Left", saved[1].getSourceParams().get("positioning.items[1].position"));
		// Nothing was written to Small's operator parameters.
		assertFalse(saved[0].getParams().keySet().toString().contains("positioning"));
	}

	@Test
	public void theTopOperatorStaysOnTopWhenTheRootHasAnotherOperator() throws Exception {
		store(open("pe-mover"), "pe mover", square("Square", 30, "#2244cc"));
		card("pe mover", "Play");
		Tree ops = tree("Operators");
		Object root = ops.rootItemIds().iterator().next();
		// SOURCE_ADD adds an <Empty> source under the root; that source is then moved up and
		// Square moved down.
		action(ops, root, "SOURCE_ADD");
		action(ops, item(ops, "<Empty>"), "OP_UP");
		action(ops, item(ops, "Square"), "OP_DOWN");
		// Square is still the root's first child after both moves.
		assertEquals(item(ops, "Square"), ops.getChildren(root).iterator().next());
	}

	@Test
	public void okInTheWrapDialogWithNoOperatorChosenClosesIt() throws Exception {
		IpoOpNode composite = op("Both", OPS + "CompositeOp");
		composite.setChildren(new IpoOpNode[] { square("Small", 20, "#2244cc") });
		store(open("pe-wrapper"), "pe wrapper", composite);
		card("pe wrapper", "Play");
		Tree ops = tree("Operators");
		action(ops, item(ops, "Small"), "OP_WRAPBY");
		// Ok with no operator chosen closes the wrap dialog and leaves the tree as it was, so the
		// preview stays at Small's 20.
		click("Ok");
		assertTrue(app.getMainWindow().getChildWindows().isEmpty());
		assertEquals(20, preview().getWidth());
	}

	@Test
	public void adoptStoresACopyOwnedByTheAdoptingUser() throws Exception {
		// The plan belongs to another user, so Adopt followed by Save must store a new plan for
		// the adopter.
		IpoPlan original = store(TestContext.user("pe-author"), "pe adoptable", square("Square", 30, "#2244cc"));
		IpoUser adopter = open("pe-adopter");
		card("pe adoptable", "Adopt");
		click("Save");
		IpoPlan copy = (IpoPlan) dao.findAllPlansForUser(adopter).get(0);
		assertNotEquals(original.getId(), copy.getId());
		assertEquals("pe-adopter adopts " + original.getId(), copy.getShortname());
		assertEquals(tree(dao.findPlanById(original.getId()).getPlanNode()), tree(copy.getPlanNode()));
		// The copy has the same operator tree, and the original stays at version 1.
		assertEquals(1, (int) dao.findPlanById(original.getId()).getVersion());
	}

	@Test
	public void theXmlDownloadImportedAgainGivesTheSameOperatorTreeInANewPlan() throws Exception {
		IpoOpNode composite = op("Both", OPS + "CompositeOp");
		composite.setChildren(new IpoOpNode[] { square("Small", 20, "#2244cc"), square("Large", 40, "#eecc22") });
		IpoUser user = open("pe-xml");
		IpoPlan original = store(user, "pe xml", composite);
		card("pe xml", "Play");
		click("XML");
		// fetched as the browser opens the download: the application's first resource
		String xml = new String(get("/APP/1/plan.xml"), "UTF-8");
		assertTrue(xml, xml.contains(OPS + "CompositeOp"));
		click("Close");
		click("Import");
		// as written by hand, without a creation date
		xml = xml.replaceAll("<creation>[^<]*</creation>", "");
		Upload upload = find(Upload.class, null);
		// The XML is written into the stream the upload's receiver returns, then a success event
		// goes to each finished listener, as the upload component delivers it; the length given is
		// the string's char count.
		IOUtils.write(xml, upload.getReceiver().receiveUpload("plan.xml", "text/xml"), "UTF-8");
		for (Object listener : upload.getListeners(Upload.FinishedEvent.class))
			((Upload.FinishedListener) listener).uploadFinished(new Upload.SucceededEvent(upload, "plan.xml", "text/xml", xml.length()));
		click("Save");
		List<?> plans = dao.findAllPlansForUser(user);
		assertEquals(2, plans.size());
		// Of the user's two plans, the imported one is whichever has an id other than the
		// original's.
		IpoPlan imported = (IpoPlan) plans.get(((IpoPlan) plans.get(0)).getId().equals(original.getId()) ? 1 : 0);
		assertEquals(tree(dao.findPlanById(original.getId()).getPlanNode()), tree(imported.getPlanNode()));
		assertEquals(1, (int) dao.findPlanById(original.getId()).getVersion());
		click("Close");
		click("Most recent");
		// The import shows first in Most recent, with "Imported" in its card.
		assertTrue(text(all(app.getMainWindow(), PlanProfile.class).get(0), false).contains("Imported"));
	}

	@Test
	public void theInfoSheetOfAStoredPlanNamesItsOperatorsAndParametersAndLinksThePrinterFriendlyPage() throws Exception {
		IpoPlan plan = store(open("pe-info"), "pe info", square("Square", 33, "#2244cc"));
		card("pe info", "Play");
		click("Info");
		// The sheet's label texts, which must name the operator, the width parameter and its value
		// 33.
		String sheet = text(find(Window.class, "rastaQ Plan Sheet"), false);
		assertTrue(sheet, sheet.contains("Square") && sheet.contains("width") && sheet.contains("33"));
		// The printer-friendly link points to /info/<plan id>-1, the page of version 1.
		Matcher link = Pattern.compile("href=\"([^\"]+/info/" + plan.getId() + "-1)\"").matcher(sheet);
		assertTrue(sheet, link.find());
		// That page, fetched in the session, names the same operator, parameter and value.
		String page = new String(get(link.group(1)), "UTF-8");
		assertTrue(page, page.contains("Square") && page.contains("width") && page.contains("33"));
	}

	@Test
	public void useWithChangedParametersShowsThePlanUrlThatServesThatImage() throws Exception {
		// Another user's plan is opened with Use, and its width is changed to 45 and previewed.
		store(TestContext.user("pe-used"), "pe usable", square("Square", 30, "#2244cc"));
		open("pe-user");
		card("pe usable", "Use");
		open(tree("Operators"), "Square");
		param("width", "45");
		assertEquals(45, preview().getWidth());
		click("Show");
		// The Plan URL window links the image in href='…'; fetching that link must give the 45 px
		// wide image.
		Matcher link = Pattern.compile("href='([^']+)'").matcher(text(find(Window.class, "Plan URL"), false));
		assertTrue(link.find());
		assertEquals(45, image(link.group(1)).getWidth());
	}

	@Test
	public void useWithABeanParameterSwitchedOnWhoseNameBeginsWithAnotherOfThePlanChangesThePreview() throws Exception {
		String line = "shapes.shapes[0]", types = "!custom:de.torvivo.ipo.resources.types.";
		// Draws one Line bean in a 100×100 clip, with x set and x2 absent.
		store(TestContext.user("pe-lined"), "pe lined", op("Draw", "de.torvivo.ipo.nora.DrawShapesOp", "clip", NORA + "shapes.Rectangle", "clip.width",
				"100", "clip.height", "100", "shapes", NORA + "BasicShapeSet", line, NORA + "shapes.Line", line + ".x", "0", line + ".style", NORA
						+ "ShapeStyle", line + ".style.stroke", types + "IpoBasicStroke", line + ".style.strokefill", types + "IpoColorPaint"));
		open("pe-liner");
		card("pe lined", "Use");
		int diagonal = ink(preview());
		open(tree("Operators"), "[0] (Line)");
		// x2, which the plan lacks, next to the line's x
		param("x2", "10");
		// Switching x2 on must change the ink counted for the unchanged diagonal.
		assertNotEquals(diagonal, ink(preview()));
	}

	@Test
	public void useWithAParameterSwitchedOffPreviewsThePlanWithoutIt() throws Exception {
		// A 20×20 rectangle in a 100 px wide image, aligned right by xalign.
		store(TestContext.user("pe-aligned"), "pe aligned", op("Rect", OPS + "RectangleOp", "width", "100", "height", "20", "rectWidth", "20",
				"rectHeight", "20", "color", "#2244cc", "x", "0", "xalign", "right"));
		open("pe-aligner");
		card("pe aligned", "Use");
		open(tree("Operators"), "Rect");
		param("x", "2");
		// switched off, xalign (whose name begins with the changed x) leaves the rectangle at the left
		param("xalign", null);
		BufferedImage preview = preview();
		// Pixel (10, 10) inked and (90, 10) empty: the rectangle sits at the left.
		assertTrue(preview.getRGB(10, 10) != 0 && preview.getRGB(90, 10) == 0);
	}
}
