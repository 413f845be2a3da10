/*
 * Runs DrawShapesOp plans whose shapes are a TextView over a MultiLineText and compares the drawn
 * pixels; two more tests work on the beans directly. draw fixes a 300 x 80 clip and the text "one
 * (two) three" at size 20. Each test varies parameters under "shapes." and checks ink counts,
 * pixel equality or span ids.
 */
package de.torvivo.ipo.labs.text;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.torvivo.ipo.core.IpoOpNode;
import de.torvivo.ipo.labs.text.ranges.BeginEnd;
import de.torvivo.ipo.persistence.domain.IpoPlan;
import de.torvivo.ipo.processing.PlanExecutor;
import de.torvivo.ipo.resources.BeanManager;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** E5: TextView over a MultiLineText with markup, drawn by DrawShapesOp in a plan. */
public class TextViewPlanTest {

	static final String C = "!custom:de.torvivo.ipo.";

	/** Draws "one (two) three" through a TextView with the given extra parameters under "shapes". */
	static BufferedImage draw(String... kv) {
		Map<String, String> p = new HashMap<String, String>();
		String[] common = { "clip", C + "nora.shapes.Rectangle", "clip.width", "300", "clip.height", "80", "clip.cornerWidth", "0",
				"clip.cornerHeight", "0", "shapes", C + "labs.text.TextView", "shapes.on", C + "labs.text.MultiLineText",
				"shapes.on.markup", "one (two) three", "shapes.on.width", "300", "shapes.on.fontsize", "20" };
		// The common pairs go in first and the extra pairs after them, so an extra key such as
		// on.markup replaces the common value.
		for (int i = 0; i < common.length; i += 2)
			p.put(common[i], common[i + 1]);
		for (int i = 0; i < kv.length; i += 2)
			p.put("shapes." + kv[i], kv[i + 1]);
		IpoOpNode node = new IpoOpNode();
		node.setClassName("de.torvivo.ipo.nora.DrawShapesOp");
		node.setParams(p);
		IpoPlan plan = new IpoPlan();
		plan.setPlanNode(node);
		return new PlanExecutor().execute(plan, new HashMap<String, String>());
	}

	@Test
	public void drawsSelectedWordsAndMovesAWord() {
		new BeanManager();
		String r = C + "labs.text.ElementRange";
		// every element, the first and the third word moved down by 40
		BufferedImage moved = draw("applyOps[0]", C + "labs.text.ApplyOpsToElements", "applyOps[0].selection[0]", r,
				"applyOps[0].selection[0].elementType", "word", "applyOps[0].selection[0].rangeExpression", "1",
				"applyOps[0].selection[1]", r, "applyOps[0].selection[1].elementType", "word", "applyOps[0].selection[1].rangeExpression", "3",
				"applyOps[0].ops[0]", C + "nora.shapes.ops.Translate", "applyOps[0].ops[0].transY", "40");
		// the second word and the first group, both "two"
		BufferedImage selected = draw("selectElements[0]", r, "selectElements[0].elementType", "word", "selectElements[0].rangeExpression", "2",
				"selectElements[1]", r, "selectElements[1].elementType", "group", "selectElements[1].rangeExpression", "1");
		assertEquals(300, moved.getWidth());
		assertEquals(80, moved.getHeight());
		// the line shows "two" in both; "one" and "three" lie below it, where the selection draws
		// nothing
		int inkAbove = 0, inkBelow = 0;
		// Above row 40 only "two" is drawn, so both images must match there. From row 40 down the
		// selection image must be empty, and the moved words are counted there instead.
		for (int x = 0; x < 300; x++)
			for (int y = 0; y < 80; y++) {
				if (y < 40) {
					assertEquals(moved.getRGB(x, y), selected.getRGB(x, y));
					inkAbove += selected.getRGB(x, y) != 0 ? 1 : 0;
				} else {
					assertEquals(0, selected.getRGB(x, y));
					inkBelow += moved.getRGB(x, y) != 0 ? 1 : 0;
				}
			}
		// The lower limits keep two blank images from passing the equality checks above.
		assertTrue(inkAbove > 100 && inkBelow > 50);
	}

	static int[] pixels(BufferedImage bi) {
		// Passing null lets getRGB allocate the array: one int per pixel, row by row, with the
		// scan width equal to the image width.
		return bi.getRGB(0, 0, bi.getWidth(), bi.getHeight(), null, 0, bi.getWidth());
	}

	static int ink(BufferedImage bi) {
		int ink = 0;
		// Ink counts the pixels that are not zero, so a fully transparent black pixel counts as
		// empty.
		for (int p : pixels(bi))
			ink += p != 0 ? 1 : 0;
		return ink;
	}

	@Test
	public void groupEndingAfterASpaceAndFontNotAmongTheExtraFontsDrawAsPlainText() {
		new BeanManager();
		int[] plain = pixels(draw("on.markup", "one two three "));
		assertArrayEquals(plain, pixels(draw("on.markup", "one (two three )")));
		assertArrayEquals(plain, pixels(draw("on.markup", "one two \\F|Missing;three\\F; ")));
	}

	@Test
	public void wordWrappedOverThreeLinesDrawsAllItsGlyphs() {
		new BeanManager();
		BufferedImage oneLine = draw("on.markup", "WWWWWWWWW", "on.fontsize", "10");
		// A width of 30 forces the nine W's at size 10 onto several lines.
		BufferedImage wrapped = draw("on.markup", "WWWWWWWWW", "on.fontsize", "10", "on.width", "30");
		// With integer arithmetic, 1000 ink pixels on one line mean the wrapped text needs more
		// than 900, so at most about a tenth of the ink may go missing.
		assertTrue(ink(wrapped) > ink(oneLine) * 9 / 10);
	}

	@Test
	public void viewTypeSetAfterwardsGivesItsLayer() {
		MultiLineText mlt = new MultiLineText();
		mlt.setMarkup("one two");
		mlt.setWidth(300);
		TextView view = new TextView();
		view.setOn(mlt);
		view.setViewType("Text");
		// "one two" gives two shapes in the Text view and one in LineBounds, which shows that the
		// view type still takes effect when set after on.
		assertEquals(2, view.getShapes().length);
		view.setViewType("LineBounds");
		assertEquals(1, view.getShapes().length);
	}

	@Test
	public void spansMadeInTwoThreadsAtOnceGetDistinctIds() throws InterruptedException {
		// the threads overlap only now and then, so rounds repeat for a second
		for (long stop = System.currentTimeMillis() + 1000; System.currentTimeMillis() < stop;) {
			// Making a span takes the next id, so this value is the base count.
			int before = new BeginEnd().getId();
			Runnable spans = () -> {
				for (int i = 0; i < 1000000; i++)
					new BeginEnd();
			};
			Thread other = new Thread(spans);
			other.start();
			spans.run();
			other.join();
			// each span took one id of its own
			assertEquals(before + 2000001, new BeginEnd().getId());
		}
	}
}
