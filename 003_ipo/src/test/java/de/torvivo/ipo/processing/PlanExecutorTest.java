package de.torvivo.ipo.processing;

import static org.junit.Assert.assertEquals;

import de.torvivo.ipo.core.IpoDefNode;
import de.torvivo.ipo.core.IpoDefSection;
import de.torvivo.ipo.core.IpoOpNode;
import de.torvivo.ipo.persistence.domain.IpoPlan;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class PlanExecutorTest {

	public static IpoOpNode node(String className, String... params) {
		IpoOpNode node = new IpoOpNode();
		node.setClassName(className);
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < params.length; i += 2)
			map.put(params[i], params[i + 1]);
		node.setParams(map);
		return node;
	}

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
		assertEquals(0xffff0000, bi.getRGB(30, 20));
	}
}
