/*
 * Runs small operator trees through the plan executor and checks that parameters can name stored
 * resources: a bean definition saved by name, a file saved through the DAO, an image at a URL and
 * a font file. Each test stores its resource first, builds the tree with node() from
 * PlanExecutorTest, executes it in an unsaved plan with no run parameters and checks the image
 * size and chosen pixels.
 */
package de.torvivo.ipo.resources;

import static de.torvivo.ipo.processing.PlanExecutorTest.node;
import static org.junit.Assert.assertEquals;

import de.torvivo.ipo.core.IpoOpNode;
import de.torvivo.ipo.persistence.IpoDao;
import de.torvivo.ipo.persistence.domain.IpoBeanDefinition;
import de.torvivo.ipo.persistence.domain.IpoFileResource;
import de.torvivo.ipo.persistence.domain.IpoPlan;
import de.torvivo.ipo.processing.PlanExecutor;
import de.torvivo.ipo.wui.TestContext;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;

public class StoredResourcesInPlansTest {

	IpoDao dao = TestContext.dao();
	PlanExecutor planExecutor = (PlanExecutor) TestContext.get().getBean("planExecutor");

	/**
	 * Wraps the root in a new, unsaved plan and passes an empty parameter map, so only the tree's
	 * own parameters count.
	 */
	BufferedImage execute(IpoOpNode root) {
		IpoPlan plan = new IpoPlan();
		plan.setPlanNode(root);
		return planExecutor.execute(plan, new HashMap<String, String>());
	}

	@Test
	public void aBeanParameterNamesAStoredBeanDefinition() {
		IpoBeanDefinition bean = new IpoBeanDefinition();
		bean.setName("Deep green");
		bean.setType("de.torvivo.ipo.resources.types.IpoPaint");
		bean.setImplClass("de.torvivo.ipo.resources.types.IpoColorPaint");
		bean.setBeanPropertiesFromMap(Collections.singletonMap("color", "#008000"));
		dao.addBeanDefinition(bean);

		// fill holds the stored definition's name instead of a "!custom:" class, so the margin
		// paint must be looked up as the bean named "Deep green".
		IpoOpNode margin = node("de.torvivo.ipo.core.ops.MarginOp", "left", "5", "fill", "Deep green");
		margin.setChildren(new IpoOpNode[] { node("de.torvivo.ipo.core.ops.PlainOp", "width", "10", "height", "10",
				"color", "#ffffff", "opacity", "100") });
		BufferedImage bi = execute(margin);
		// The 10 px square plus the 5 px left margin gives 15 px.
		assertEquals(15, bi.getWidth());
		// x 2 lies in the margin, painted green 0xff008000; x 10 lies in the white square, which
		// starts at x 5.
		assertEquals(0xff008000, bi.getRGB(2, 5));
		assertEquals(0xffffffff, bi.getRGB(10, 5));
	}

	@Test
	public void aFileParameterNamesAStoredFile() throws IOException {
		BufferedImage stored = new BufferedImage(7, 3, BufferedImage.TYPE_INT_ARGB);
		stored.setRGB(6, 2, 0xff123456);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(stored, "png", png);
		IpoFileResource file = new IpoFileResource();
		file.setName("images/corner.png");
		file.setType("image/png");
		file.setContent(png.toByteArray());
		dao.addFile(file);

		// "!custom:" picks the implementation class of the image parameter, and the dotted
		// image.file sets that bean's file property to the stored name.
		BufferedImage bi = execute(node("de.torvivo.ipo.core.ops.ImageOp", "image",
				"!custom:de.torvivo.ipo.resources.types.IpoImageFile", "image.file", "images/corner.png"));
		assertEquals(7, bi.getWidth());
		// The marked pixel at (6, 2) shows that the stored PNG was decoded, not just its size
		// read.
		assertEquals(0xff123456, bi.getRGB(6, 2));
	}

	@Test
	public void anImageParameterLoadsFromAUrl() throws IOException {
		BufferedImage remote = new BufferedImage(5, 4, BufferedImage.TYPE_INT_ARGB);
		remote.setRGB(4, 3, 0xff654321);
		// A temporary PNG file whose file: URI is given as image.url, so no server is needed.
		java.io.File file = java.io.File.createTempFile("remote", ".png");
		ImageIO.write(remote, "png", file);

		BufferedImage bi = execute(node("de.torvivo.ipo.core.ops.ImageOp", "image",
				"!custom:de.torvivo.ipo.resources.types.IpoImageUrl2", "image.url", file.toURI().toString()));
		assertEquals(5, bi.getWidth());
		assertEquals(0xff654321, bi.getRGB(4, 3));
	}

	@Test
	public void aFontBeanDrawsWithAStoredFontFile() throws Exception {
		// a monospaced TrueType font of the machine, unlike the default font (.ci/run makes sure there is one)
		java.nio.file.Path ttf = java.nio.file.Files.walk(java.nio.file.Paths.get("/usr/share/fonts"))
				.filter(p -> p.toString().endsWith("Mono.ttf")).findFirst().get();
		IpoFileResource file = new IpoFileResource();
		file.setName("fonts/stored.ttf");
		file.setType("font/ttf");
		file.setContent(java.nio.file.Files.readAllBytes(ttf));
		dao.addFile(file);

		BufferedImage bi = execute(node("de.torvivo.ipo.core.ops.SimpleTextWriterOp", "text", "Stored font", "fontsize", "40",
				"font", "!custom:de.torvivo.ipo.resources.types.IpoFont", "font.file", "fonts/stored.ttf",
				"fill", "!custom:de.torvivo.ipo.resources.types.IpoColorPaint", "fill.color", "#000000"));
		// The expected width comes from the same font file at 40 points, measured on the outline
		// of the same text; the truncated width plus one must match, so an outline 212.6 wide
		// expects 213 px.
		java.awt.Font font = java.awt.Font.createFont(java.awt.Font.TRUETYPE_FONT, ttf.toFile()).deriveFont(40f);
		double width = new java.awt.font.TextLayout("Stored font", font, new java.awt.font.FontRenderContext(null, true, false))
				.getOutline(null).getBounds2D().getWidth();
		assertEquals((int) width + 1, bi.getWidth());
	}
}
