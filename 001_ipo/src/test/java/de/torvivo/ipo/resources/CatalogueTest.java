/*
 * Checks the catalogue of the bean manager in the Spring context: how many operators and IpoFilter
 * implementations it registers, and that each has a description with a name or description and a
 * package mnemonic, every filter under "filters".
 */
package de.torvivo.ipo.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.torvivo.ipo.core.IpoBeanDesc;
import de.torvivo.ipo.core.IpoOpDesc;
import de.torvivo.ipo.wui.TestContext;

import org.junit.Test;

public class CatalogueTest {

	@Test
	public void listsTheOperatorsAndTheFiltersWithDescriptions() {
		BeanManager beanManager = (BeanManager) TestContext.get().getBean("beanManager");
		String[] operators = beanManager.getOperators();
		// Fixed counts, so adding or removing an operator or filter class means changing 18 or 50
		// here.
		assertEquals(18, operators.length);
		for (String operator : operators) {
			IpoOpDesc desc = beanManager.getOperatorDescription(operator);
			assertTrue(operator, desc.getImplDesc().getName().length() > 0);
			assertNotNull(operator, desc.getImplDesc().getDescription());
			assertNotNull(operator, desc.getImplDesc().getPackageMnemonic());
		}
		String[] filters = beanManager.getImplementationsOf("de.torvivo.ipo.filters.IpoFilter");
		assertEquals(50, filters.length);
		for (String filter : filters) {
			IpoBeanDesc desc = beanManager.getBeanDescriptionForClass(filter);
			assertTrue(filter, desc.getImplDesc().getDescription().length() > 0);
			assertEquals("filters", desc.getImplDesc().getPackageMnemonic());
		}
	}
}
