/*
 * Checks that plans survive conversion to plan XML and back. One test goes through the Converter
 * steps, the other through IpoPlanDTO's own XML methods, and both check that expression text such
 * as ${w*2} comes back unevaluated. The first test also compares name, version, the first
 * definition, the root's class and its children's parameters.
 */
package de.torvivo.ipo.persistence.xml;

import static org.junit.Assert.assertEquals;

import de.torvivo.ipo.core.IpoDefNode;
import de.torvivo.ipo.core.IpoOpNode;
import de.torvivo.ipo.core.util.PlanTool;
import de.torvivo.ipo.persistence.domain.IpoPlan;
import de.torvivo.ipo.persistence.domain.aux.IpoPlanDTO;
import de.torvivo.ipo.processing.PlanExecutorTest;

import org.junit.Test;

public class ConverterTest {

	@Test
	public void planXmlRoundTripKeepsDefinitionsAndOperatorTree() {
		IpoPlan plan = PlanExecutorTest.compositePlan();
		plan.setShortname("Two plains");
		plan.setVersion(3);
		// Indexing the plan first gives its nodes ids before conversion.
		PlanTool.indexPlan(plan);

		// Domain plan to XML plan to string, then string to XML plan to domain plan.
		String xml = Converter.planToXml(Converter.ipoPlanToXmlPlan(plan));
		IpoPlan back = Converter.xmlPlanToIpoPlan(Converter.planFromXml(xml));

		assertEquals("Two plains", back.getShortname());
		assertEquals(Integer.valueOf(3), back.getVersion());
		IpoDefNode def = back.getDefSection().getDefNodes()[0];
		assertEquals("w", def.getName());
		assertEquals("int", def.getType());
		assertEquals("25", def.getParams().get("v"));
		IpoOpNode root = back.getPlanNode();
		assertEquals("de.torvivo.ipo.core.ops.CompositeOp", root.getClassName());
		assertEquals(2, root.getChildren().length);
		assertEquals("10", root.getChildren()[0].getParams().get("width"));
		assertEquals("${w*2}", root.getChildren()[1].getParams().get("width"));
		// The whole plan must render to the same plan XML after the round trip.
		assertEquals(plan.getPlanXml(), back.getPlanXml());
	}

	@Test
	public void planDtoXmlRoundTrip() {
		IpoPlan plan = PlanExecutorTest.compositePlan();
		plan.setShortname("Two plains");
		// The DTO route works without indexing the plan first.
		IpoPlanDTO back = IpoPlanDTO.fromXml(IpoPlanDTO.fromPlan(plan).toXml());
		assertEquals("Two plains", back.getShortname());
		assertEquals("${w*2}", back.getOpTree().getChildren()[1].getParams().get("width"));
	}
}
