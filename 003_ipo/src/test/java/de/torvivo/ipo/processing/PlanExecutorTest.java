/*
 * Builds plans out of operator and definition nodes and runs them through PlanExecutor. The tests
 * check image sizes and pixel colours that follow from parameters, ${...} expressions, definitions
 * and online parameters. The online parameter keys take several forms: a bare name, node<id>.name,
 * p<id>, s<id>, d<n> and def<n>.s. The ids they use come from PlanTool.indexPlan, so the tests
 * that use them index the plan before they execute it. The static node, def and compositePlan
 * helpers are also used by other test classes.
 */
package de.torvivo.ipo.processing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import de.torvivo.ipo.core.IpoDefNode;
import de.torvivo.ipo.core.IpoDefSection;
import de.torvivo.ipo.core.IpoOpNode;
import de.torvivo.ipo.core.gen.ClassFactory;
import de.torvivo.ipo.core.util.PlanTool;
import de.torvivo.ipo.persistence.domain.IpoPlan;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;

public class PlanExecutorTest {

	/**
	 * Parameters come as alternating name and value pairs, so node("X", "width", "10") gives
	 * {width=10}. An odd count throws ArrayIndexOutOfBoundsException, and className may be null
	 * when only the map is wanted.
	 */
	public static IpoOpNode node(String className, String... params) {
		IpoOpNode node = new IpoOpNode();
		node.setClassName(className);
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < params.length; i += 2)
			map.put(params[i], params[i + 1]);
		node.setParams(map);
		return node;
	}

	/**
	 * Stores the value under key v; the array tests pass null here and then replace or extend the
	 * map with indexed keys.
	 */
	public static IpoDefNode def(String name, String type, String value) {
		IpoDefNode def = new IpoDefNode();
		def.setName(name);
		def.setType(type);
		Map<String, String> params = new HashMap<String, String>();
		params.put("v", value);
		def.setParams(params);
		return def;
	}

	/** A CompositeOp over two PlainOps, the lower one sized by a definition through ${...}. */
	public static IpoPlan compositePlan() {
		// With w at 25, the second plain is 50 by 40 and the first is 10 by 10, so the composite
		// is 50 by 40.
		IpoOpNode composite = node("de.torvivo.ipo.core.ops.CompositeOp");
		composite.setChildren(new IpoOpNode[] {
				node("de.torvivo.ipo.core.ops.PlainOp", "width", "10", "height", "10", "color", "#0000ff", "opacity", "100"),
				node("de.torvivo.ipo.core.ops.PlainOp", "width", "${w*2}", "height", "40", "color", "#ff0000", "opacity", "100") });
		IpoDefSection defs = new IpoDefSection();
		defs.setDefNodes(new IpoDefNode[] { def("w", "int", "25") });
		IpoPlan plan = new IpoPlan();
		plan.setPlanNode(composite);
		plan.setDefSection(defs);
		return plan;
	}

	@Test
	public void executesCompositeOfPlainsSizedByDefinition() {
		BufferedImage bi = new PlanExecutor().execute(compositePlan(), new HashMap<String, String>());
		assertEquals(50, bi.getWidth());
		assertEquals(40, bi.getHeight());
		// the first source lies on top
		assertEquals(0xff0000ff, bi.getRGB(5, 5));
		// Outside the blue 10 by 10 square, the red lower source shows through.
		assertEquals(0xffff0000, bi.getRGB(30, 20));
	}

	static BufferedImage execute(IpoPlan plan, String... online) {
		Map<String, String> parameters = new HashMap<String, String>();
		for (int i = 0; i < online.length; i += 2)
			parameters.put(online[i], online[i + 1]);
		return new PlanExecutor().execute(plan, parameters);
	}

	@Test
	public void expressionsDefinitionsAndEachOnlineKeyFormReachTheirParameter() {
		IpoOpNode composite = node("de.torvivo.ipo.core.ops.CompositeOp");
		IpoOpNode top = node("de.torvivo.ipo.core.ops.PlainOp", "width", "${sizes[1]}", "height", "${sizes[0]}", "color", "#0000ff", "opacity", "100");
		IpoOpNode bottom = node("de.torvivo.ipo.core.ops.PlainOp", "width", "${w*2}", "height", "${math:max(w,40)}", "color", "!def:red", "opacity", "100");
		composite.setChildren(new IpoOpNode[] { top, bottom });
		IpoDefNode sizes = def("sizes", "int", null);
		sizes.setArray(true);
		Map<String, String> elements = new HashMap<String, String>();
		elements.put("v[0]", "10");
		elements.put("v[1]", "20");
		sizes.setParams(elements);
		IpoDefSection defs = new IpoDefSection();
		defs.setDefNodes(new IpoDefNode[] { def("w", "int", "25"), sizes, def("red", "color", "#ff0000") });
		IpoPlan plan = new IpoPlan();
		plan.setPlanNode(composite);
		plan.setDefSection(defs);
		PlanTool.indexPlan(plan);
		IpoOpNode indexedTop = plan.getPlanNode().getChildren()[0];

		BufferedImage bi = execute(plan);
		assertEquals(50, bi.getWidth());
		assertEquals(40, bi.getHeight());
		assertEquals(0xff0000ff, bi.getRGB(15, 5));
		assertEquals(0xffff0000, bi.getRGB(25, 5));

		// A bare parameter name sets that parameter, which brings the result down to 30 high.
		assertEquals(30, execute(plan, "height", "30").getHeight());
		// node<id>.width reaches only the second child, whose width of 60 then sets the image
		// width.
		assertEquals(60, execute(plan, "node" + plan.getPlanNode().getChildren()[1].getId() + ".width", "60").getWidth());
		assertEquals(0xff00ff00, execute(plan, "p" + indexedTop.getParamIds().get("color"), "#00ff00").getRGB(15, 5));
		// With the top's source alpha at 0, the top plain vanishes, so the red bottom shows at
		// (15, 5).
		assertEquals(0xffff0000, execute(plan, "s" + indexedTop.getSourceParamIds().get("alpha"), "0").getRGB(15, 5));
		// d1 is w, so the bottom becomes 35 × 2 = 70 wide while max(35, 40) keeps the height at
		// 40.
		bi = execute(plan, "d1", "35");
		assertEquals(70, bi.getWidth());
		assertEquals(40, bi.getHeight());
		// w is d1, the array sizes d2, its elements d3 and d4
		assertEquals(0xff0000ff, execute(plan, "d4", "30").getRGB(25, 5));
	}

	@Test
	public void classesWithoutIpoBeanAreTakenAsTheyAre() throws Exception {
		String layout = "de.torvivo.ipo.resources.types.positioning.Layout";
		// The factory must hand back the very same Class object, not a decorated subclass.
		assertSame(Class.forName(layout), ClassFactory.SINGLETON.getAndDecorateIfOpOrBean(layout));
	}

	@Test
	public void anExpressionOverAnUndefinedNameGivesAnEmptyValue() {
		// The unsigned shift by 24 reads the alpha byte of the pixel.
		IpoPlan plan = new IpoPlan();
		plan.setPlanNode(node("de.torvivo.ipo.core.ops.PlainOp", "width", "10", "height", "10", "color", "#0000ff", "opacity", "${missing}"));
		// as an empty opacity, 0
		assertEquals(0, execute(plan).getRGB(5, 5) >>> 24);
	}

	@Test
	public void arraySizeZeroEmptiesTheArray() {
		IpoDefNode sizes = def("sizes", "int", null);
		sizes.setArray(true);
		sizes.getParams().put("v[0]", "1");
		sizes.getParams().put("v[1]", "2");
		IpoDefSection defs = new IpoDefSection();
		defs.setDefNodes(new IpoDefNode[] { sizes });
		IpoPlan plan = new IpoPlan();
		// Two elements give a width of 2 × 10 + 5 = 25; after def1.s is set to 0, the width is 0 ×
		// 10 + 5 = 5.
		plan.setPlanNode(node("de.torvivo.ipo.core.ops.PlainOp", "width", "${size(sizes)*10+5}", "height", "5", "color", "#0000ff", "opacity", "100"));
		plan.setDefSection(defs);
		PlanTool.indexPlan(plan);
		assertEquals(25, execute(plan).getWidth());
		assertEquals(5, execute(plan, "def1.s", "0").getWidth());
	}

	@Test
	public void onlineParametersMergeIntoOperatorsAndDefinitions() {
		IpoPlan plan = new IpoPlan();
		plan.setPlanNode(node("de.torvivo.ipo.core.ops.PlainOp", "width", "10", "height", "${h}", "color", "#0000ff", "opacity", "100"));
		IpoDefSection defs = new IpoDefSection();
		plan.setDefSection(defs);
		PlanTool.indexPlan(plan);
		Map<String, String> online = new HashMap<String, String>();
		online.put("p" + plan.getPlanNode().getParamIds().get("width"), "30");
		// a def section without def nodes
		PlanTool.mergeOnlineParameters(plan, online);
		defs.setDefNodes(new IpoDefNode[] { def("h", "int", "20") });
		PlanTool.indexPlan(plan);
		// After the definition is added and the plan indexed again, d1 addresses h. The map still
		// holds the width entry, which is merged a second time.
		online.put("d1", "40");
		PlanTool.mergeOnlineParameters(plan, online);
		// The result is 30 wide from the merged width and 40 high from the merged h.
		BufferedImage bi = execute(plan);
		assertEquals(30, bi.getWidth());
		assertEquals(40, bi.getHeight());
	}

	@Test
	public void sourceArraysAndTheirElementsGetIdsOfTheirOwn() {
		IpoOpNode composite = node("de.torvivo.ipo.core.ops.CompositeOp");
		IpoOpNode top = node("de.torvivo.ipo.core.ops.PlainOp");
		top.setSourceParams(node(null, "positioning.items[0]", "!custom:de.torvivo.ipo.resources.types.positioning.GlobalPosition",
				"positioning.items[0].offset", "5").getParams());
		composite.setChildren(new IpoOpNode[] { top, node("de.torvivo.ipo.core.ops.PlainOp") });
		IpoPlan plan = new IpoPlan();
		plan.setPlanNode(composite);
		PlanTool.indexPlan(plan);
		// alpha, mode, positioning, the array, its element and the element's offset
		assertEquals(6, new HashSet<Object>(plan.getPlanNode().getChildren()[0].getSourceParamIds().values()).size());
	}
}
