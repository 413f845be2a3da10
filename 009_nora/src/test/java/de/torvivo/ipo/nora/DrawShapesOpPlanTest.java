/*
 * Builds flat parameter maps for DrawShapesOp, with nested beans addressed by dotted and indexed
 * keys such as shapes.shapeSets[0].in, runs them as one-node plans and samples pixels. put writes
 * keys under a prefix, square adds a 10 x 10 rectangle with an optional colour style, and draw
 * runs the map. The last test sets values on beans directly.
 */
package de.torvivo.ipo.nora;

import static org.junit.Assert.assertEquals;

import de.torvivo.ipo.core.IpoOpNode;
import de.torvivo.ipo.nora.shapes.Rectangle;
import de.torvivo.ipo.nora.shapes.Text;
import de.torvivo.ipo.nora.shapeset.ops.align.LeftAlign;
import de.torvivo.ipo.persistence.domain.IpoPlan;
import de.torvivo.ipo.processing.PlanExecutor;
import de.torvivo.ipo.resources.BeanManager;
import de.torvivo.ipo.resources.types.IpoFont;

import java.awt.Font;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** E4: DrawShapesOp in a plan. */
public class DrawShapesOpPlanTest {

	static final String N = "!custom:de.torvivo.ipo.nora.";

	/** Puts key/value pairs under a common prefix. */
	static void put(Map<String, String> params, String prefix, String... kv) {
		for (int i = 0; i < kv.length; i += 2)
			params.put(kv[i].length() > 0 ? prefix + "." + kv[i] : prefix, kv[i + 1]);
	}

	/** A 10 x 10 square with sharp corners at (x, y) with the given fill, or without style. */
	static void square(Map<String, String> params, String prefix, String x, String y, String fill) {
		put(params, prefix, "", N + "shapes.Rectangle", "x", x, "y", y, "width", "10", "height", "10", "cornerWidth", "0", "cornerHeight", "0");
		// Without a fill no style bean is set, and the first test expects such a square to come
		// out opaque black.
		if (fill != null)
			put(params, prefix + ".style", "", N + "ShapeStyle", "fill", "!custom:de.torvivo.ipo.resources.types.IpoColorPaint", "fill.color", fill);
	}

	/** Runs a plan of one DrawShapesOp with the given parameters. */
	static BufferedImage draw(Map<String, String> params) {
		IpoOpNode node = new IpoOpNode();
		node.setClassName(DrawShapesOp.class.getName());
		node.setParams(params);
		IpoPlan plan = new IpoPlan();
		plan.setPlanNode(node);
		return new PlanExecutor().execute(plan, new HashMap<String, String>());
	}

	@Test
	public void drawsShapesAlignedTranslatedUnitedAndRepeated() {
		new BeanManager();
		Map<String, String> p = new HashMap<String, String>();
		put(p, "shapes", "", N + "UnionShapeSet", "shapeSets[0]", N + "ModifiedShapeSet", "shapeSets[1]", N + "BasicShapeSet",
				"shapeSets[2]", N + "RepeatedShapes");
		// a red square and an unstyled square moved to the left of the set
		put(p, "shapes.shapeSets[0]", "in", N + "BasicShapeSet", "ops[0]", N + "shapeset.ops.align.LeftAlign");
		square(p, "shapes.shapeSets[0].in.shapes[0]", "0", "0", "#ff0000");
		square(p, "shapes.shapeSets[0].in.shapes[1]", "30", "20", null);
		// a green square translated by 50
		put(p, "shapes.shapeSets[1].shapes[0]", "", N + "ModifiedShape", "ops[0]", N + "shapes.ops.Translate", "ops[0].transX", "50");
		square(p, "shapes.shapeSets[1].shapes[0].in", "0", "40", "#00ff00");
		// a yellow square modified by no ops at all
		put(p, "shapes.shapeSets[1].shapes[1]", "", N + "ModifiedShape");
		square(p, "shapes.shapeSets[1].shapes[1].in", "30", "40", "#ffff00");
		// blue squares at x = 20, 40, 60
		put(p, "shapes.shapeSets[2]", "var", "n", "start", "1", "end", "3");
		square(p, "shapes.shapeSets[2].shape", "${n*20}", "60", "#0000ff");
		BufferedImage bi = draw(p);
		// The blue squares reach 60 + 10 = 70 in both x and y, the largest extent of any shape.
		assertEquals(70, bi.getWidth());
		assertEquals(70, bi.getHeight());
		// Left align moves the unstyled square from x 30 to 0, so (5, 25) is black and (35, 25) is
		// empty. The green square moves from x 0 to 50 and the yellow one stays at 30. The blue
		// squares lie at n * 20 for n = 1 to 3, which leaves (15, 65) empty.
		int[][] expected = { { 5, 5, 0xffff0000 }, { 5, 25, 0xff000000 }, { 35, 25, 0 }, { 55, 45, 0xff00ff00 }, { 5, 45, 0 }, { 35, 45, 0xffffff00 },
				{ 25, 65, 0xff0000ff }, { 45, 65, 0xff0000ff }, { 65, 65, 0xff0000ff }, { 15, 65, 0 } };
		for (int[] e : expected)
			assertEquals(e[0] + "," + e[1], e[2], bi.getRGB(e[0], e[1]));
	}

	@Test
	public void drawsAnEmptySetWithoutClipAsOneTransparentPixel() {
		new BeanManager();
		Map<String, String> p = new HashMap<String, String>();
		// A start of 4 above an end of 3 yields no shape at all.
		put(p, "shapes", "", N + "RepeatedShapes", "var", "n", "start", "4", "end", "3");
		square(p, "shapes.shape", "${n*20}", "0", "#0000ff");
		BufferedImage bi = draw(p);
		assertEquals(1, bi.getWidth());
		assertEquals(0, bi.getRGB(0, 0));
	}

	@Test
	public void shapesAndOpsFollowChangedValues() {
		Text text = new Text();
		text.setFont(new IpoFont() {
			public Font getFont() {
				return new Font(Font.SANS_SERIF, Font.PLAIN, 12);
			}
		});
		text.setText("A");
		text.setFontsize(20);
		int x = text.getShape().getBounds().x;
		text.setX(50);
		// The shape is rebuilt from the current x, so moving it by 50 shifts its bounds by exactly
		// 50.
		assertEquals(x + 50, text.getShape().getBounds().x);

		Rectangle first = new Rectangle(0, 0, 0, 0, true, 10, 10, 0, 0);
		BasicShapeSet src = new BasicShapeSet();
		src.setShapes(new IpoShape[] { first, new Rectangle(30, 0, 0, 0, true, 10, 10, 0, 0),
				new Rectangle(60, 0, 0, 0, true, 10, 10, 0, 0) });
		LeftAlign align = new LeftAlign();
		align.setSrc(src);
		align.setInclude("1");
		// Include "1" moves shapes[1] to x 0. Changing it to "2" must move shapes[2] instead and
		// leave shapes[1] at its source x of 30, so the result follows the current include.
		assertEquals(0, align.getResult().getShapes()[1].getBounds().getX(), 0);
		align.setInclude("2");
		IpoShape[] aligned = align.getResult().getShapes();
		assertEquals(30, aligned[1].getBounds().getX(), 0);
		assertEquals(0, aligned[2].getBounds().getX(), 0);

		// a margin with a leading space
		first.setMargin(" 1px 2px 3px 4px");
		// The values run top, right, bottom, left. The 10 x 10 box at the origin grows 4 to the
		// left and 1 upward, giving width 4 + 10 + 2 = 16 and height 1 + 10 + 3 = 14.
		assertEquals(new Rectangle2D.Double(-4, -1, 16, 14), first.getMarginedBounds());
	}
}
