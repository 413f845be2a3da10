/*
 * Tests raster operators inside plans whose paint, stroke and geometry parameters are bean
 * instances selected with !custom: class names. One test builds a composite of a margined text and
 * a stroked rectangle, cut by a view rectangle, and checks sizes and where colours fall. The
 * others run a single node through run and check a percent cut of an odd width and where text ink
 * lands. Each execution is preceded by constructing a BeanManager.
 */
package de.torvivo.ipo.core.ops;

import static de.torvivo.ipo.processing.PlanExecutorTest.node;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.torvivo.ipo.core.IpoOpNode;
import de.torvivo.ipo.persistence.domain.IpoPlan;
import de.torvivo.ipo.processing.PlanExecutor;
import de.torvivo.ipo.resources.BeanManager;

import java.awt.image.BufferedImage;
import java.util.HashMap;

import org.junit.Test;

/**
 * E1: 002 raster operators with paint, stroke and geometry beans and a font size, run in a plan
 * (here, as 002 cannot depend on the engine that tests with it).
 */
public class RasterOpsPlanTest {

	/**
	 * Package prefix that is joined to simple class names in the !custom: values.
	 */
	static final String T = "de.torvivo.ipo.resources.types.";

	@Test
	public void compositeOfStyledRectangleAndTextCutByView() {
		new BeanManager();
		IpoOpNode text = node("de.torvivo.ipo.core.ops.SimpleTextWriterOp", "text", "W", "fontsize", "30",
				"fill", "!custom:" + T + "IpoColorPaint", "fill.color", "#ff0000");
		IpoOpNode margin = node("de.torvivo.ipo.core.ops.MarginOp", "left", "50");
		margin.setChildren(new IpoOpNode[] { text });
		IpoOpNode rect = node("de.torvivo.ipo.core.ops.RectangleOp", "rectWidth", "40", "rectHeight", "30",
				"fill", "!custom:" + T + "IpoColorPaint", "fill.color", "#00ff00",
				"stroke", "!custom:" + T + "IpoBasicStroke", "stroke.width", "4", "stroke.dashPattern", "",
				"strokefill", "!custom:" + T + "IpoColorPaint", "strokefill.color", "#0000ff");
		// The view is 70 by 30 at (2, 2), so the result is 70 by 30 and image pixel (x, y) shows
		// composite point (x + 2, y + 2).
		IpoOpNode composite = node("de.torvivo.ipo.core.ops.CompositeOp", "view", "!custom:" + T + "geometry.IpoRectangle",
				"view.x", "2", "view.y", "2", "view.width", "70", "view.height", "30");
		composite.setChildren(new IpoOpNode[] { margin, rect });
		IpoPlan plan = new IpoPlan();
		plan.setPlanNode(composite);
		BufferedImage bi = new PlanExecutor().execute(plan, new HashMap<String, String>());
		assertEquals(70, bi.getWidth());
		assertEquals(30, bi.getHeight());
		// the rectangle's stroke (4 wide, centred on its edge) and fill at the view's top left
		assertEquals(0xff0000ff, bi.getRGB(10, 0));
		// Column 3 is still stroke and column 4 is already fill, which fixes where the stroke ends
		// inside the rectangle.
		assertEquals(0xff0000ff, bi.getRGB(3, 15));
		assertEquals(0xff00ff00, bi.getRGB(4, 15));
		// the text lies right of the margin, in its fill
		int[] red = new int[2];
		for (int x = 0; x < 70; x++)
			for (int y = 0; y < 30; y++)
				if (bi.getRGB(x, y) == 0xffff0000)
					red[x < 48 ? 0 : 1]++;
		assertEquals(0, red[0]);
		assertTrue(red[1] > 50);
	}

	static BufferedImage run(IpoOpNode node) {
		new BeanManager();
		IpoPlan plan = new IpoPlan();
		plan.setPlanNode(node);
		return new PlanExecutor().execute(plan, new HashMap<String, String>());
	}

	@Test
	public void percentCutOfOddWidthStaysInsideTheImage() {
		// Half of 101 is 50.5, and the cut must come out 50 wide and the full 21 high.
		IpoOpNode cut = node("de.torvivo.ipo.core.ops.CutOp", "unit", "%", "x1", "50", "y1", "0", "width", "50", "height", "100");
		cut.setChildren(new IpoOpNode[] { node("de.torvivo.ipo.core.ops.PlainOp", "width", "101", "height", "21", "color", "#0000ff", "opacity", "100") });
		BufferedImage bi = run(cut);
		assertEquals(50, bi.getWidth());
		assertEquals(21, bi.getHeight());
	}

	@Test
	public void textWithoutLineBoxKeepsItsDescendersInsideTheImage() {
		BufferedImage bi = run(node("de.torvivo.ipo.core.ops.SimpleTextWriterOp", "text", "gjpqy", "fontsize", "40", "lineBoxed", "false",
				"fill", "!custom:" + T + "IpoColorPaint", "fill.color", "#000000",
				"stroke", "!custom:" + T + "IpoBasicStroke", "stroke.width", "2", "stroke.dashPattern", "",
				"strokefill", "!custom:" + T + "IpoColorPaint", "strokefill.color", "#000000"));
		// ink in the top rows, none in the last one
		int[] inkRows = new int[2];
		for (int x = 0; x < bi.getWidth(); x++) {
			// Ink is any pixel with nonzero alpha, read through the unsigned shift. Row 2 must
			// have some ink and the last row none.
			inkRows[0] += bi.getRGB(x, 2) >>> 24 > 0 ? 1 : 0;
			inkRows[1] += bi.getRGB(x, bi.getHeight() - 1) >>> 24 > 0 ? 1 : 0;
		}
		assertTrue(inkRows[0] > 0);
		assertEquals(0, inkRows[1]);
	}
}
