/*
 * Builds one-node plans around IpoFilterOp, names the filter bean by its class, runs them with
 * PlanExecutor and samples pixels of the result. plain makes the PlainOp sources and filter wires
 * the filter, sources and plan together. The tests read fixed points whose expected colours and
 * sizes follow from the 10-pixel-high sources.
 */
package de.torvivo.ipo.filters;

import static de.torvivo.ipo.processing.PlanExecutorTest.node;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import de.torvivo.ipo.core.IpoOpNode;
import de.torvivo.ipo.core.IpoSource;
import de.torvivo.ipo.filters.wrapped.jhlabs.Mirror;
import de.torvivo.ipo.persistence.domain.IpoPlan;
import de.torvivo.ipo.processing.PlanExecutor;
import de.torvivo.ipo.resources.BeanManager;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** E3: FilterOp in a plan over PlainOp sources. */
public class FilterOpPlanTest {

	static final String JH = "de.torvivo.ipo.filters.wrapped.jhlabs.";
	/** registers the "bean" value converter */
	static final BeanManager BEANS = new BeanManager();

	/**
	 * Height is fixed at 10 and opacity at 100, so a 10-wide source is a 10 x 10 square of one
	 * opaque colour.
	 */
	static IpoOpNode plain(int width, String color) {
		return node("de.torvivo.ipo.core.ops.PlainOp", "width", "" + width, "height", "10", "color", color, "opacity", "100");
	}

	/** FilterOp with the filter given as a custom bean class over the given sources. */
	static BufferedImage filter(String filter, IpoOpNode[] sources, String... params) {
		IpoOpNode op = node("de.torvivo.ipo.filters.IpoFilterOp", params);
		// Put after the node is built, so a "filter" entry passed in params is replaced by the
		// class given here.
		op.getParams().put("filter", "!custom:" + filter);
		op.setChildren(sources);
		IpoPlan plan = new IpoPlan();
		plan.setPlanNode(op);
		return new PlanExecutor().execute(plan, new HashMap<String, String>());
	}

	static BufferedImage filter(String filter, String... params) {
		return filter(filter, new IpoOpNode[] { plain(10, "#204080") }, params);
	}

	@Test
	public void everyFilterOfTheCatalogueProducesItsOwnImage() {
		String[] filters = BEANS.getImplementationsOf("de.torvivo.ipo.filters.IpoFilter");
		assertEquals(50, filters.length);
		// Inverting #204080 turns each channel c into 255 - c and keeps alpha: 0x20 gives 0xdf,
		// 0x40 gives 0xbf and 0x80 gives 0x7f.
		int inverted = filter(JH + "Invert").getRGB(5, 5);
		assertEquals(0xffdfbf7f, inverted);
		for (String f : filters) {
			BufferedImage bi = filter(f);
			if (!f.equals(JH + "Invert"))
				assertNotEquals(f + " inverts", inverted, bi.getRGB(5, 5));
		}
	}

	@Test
	public void borderLiesOnFourSidesAroundTheSourceAtLeftTop() {
		BufferedImage bi = filter(JH + "Border", "filter.leftBorder", "1", "filter.rightBorder", "2", "filter.topBorder", "3",
				"filter.bottomBorder", "4", "filter.borderColor", "#ff0000");
		// Width is 1 + 10 + 2 = 13 and height is 3 + 10 + 4 = 17, and the source's corner pixels
		// land at (1, 3) and (10, 12).
		assertEquals(13, bi.getWidth());
		assertEquals(17, bi.getHeight());
		assertEquals(0xff204080, bi.getRGB(1, 3));
		assertEquals(0xff204080, bi.getRGB(10, 12));
		// These points fall in the left, top, right and bottom strips, plus the bottom-right
		// corner.
		for (int[] p : new int[][] { { 0, 8 }, { 5, 2 }, { 11, 8 }, { 12, 16 }, { 5, 13 } })
			assertEquals(0xffff0000, bi.getRGB(p[0], p[1]));
	}

	@Test
	public void thresholdGivesBlackAndWhite() {
		IpoOpNode composite = node("de.torvivo.ipo.core.ops.CompositeOp");
		composite.setChildren(new IpoOpNode[] { plain(5, "#101010"), plain(10, "#f0f0f0") });
		BufferedImage bi = filter(JH + "ThresholdBlackAndWhite", new IpoOpNode[] { composite });
		// The dark 5-wide plain reaches x = 2, while x = 8 is covered only by the 10-wide light
		// plain.
		assertEquals(0xff000000, bi.getRGB(2, 5));
		assertEquals(0xffffffff, bi.getRGB(8, 5));
	}

	@Test
	public void selectedShapeLimitsTheFilter() {
		BufferedImage bi = filter(JH + "Invert", "selectedArea", "!custom:de.torvivo.ipo.nora.shapes.Rectangle", "selectedArea.width", "4",
				"selectedArea.height", "4", "selectedArea.cornerWidth", "0", "selectedArea.cornerHeight", "0");
		// Only the 4 x 4 rectangle is filtered: (1, 1) inside it is inverted, and (5, 5) outside
		// it keeps the source colour.
		assertEquals(0xffdfbf7f, bi.getRGB(1, 1));
		assertEquals(0xff204080, bi.getRGB(5, 5));
	}

	@Test
	public void mirrorRunTwiceKeepsItsSettingsAndCanvas() {
		Mirror mirror = new Mirror();
		mirror.setCentreY(0.75f);
		mirror.setGap(0.5f);
		IpoSource source = new IpoSource();
		source.setSourceImage(new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB));
		mirror.setSources(new IpoSource[] { source });
		// A second doFilter call must again give 20 rows from the 10-row source, and centreY must
		// still read 0.75 afterwards.
		assertEquals(20, mirror.doFilter().getHeight());
		assertEquals(20, mirror.doFilter().getHeight());
		assertEquals(0.75f, mirror.getCentreY(), 0);
	}
}
