/*
 * Runs a plan whose only node is the QR code operator, given its data, error correction level H
 * and a 120 by 120 size. The test checks that the image is at least that size and has a white
 * top-left corner. It then decodes the pixels with ZXing's QRCodeReader and expects the same data
 * string back.
 */
package de.torvivo.ipo.barcodes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import de.torvivo.ipo.core.IpoOpNode;
import de.torvivo.ipo.persistence.domain.IpoPlan;
import de.torvivo.ipo.processing.PlanExecutor;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** E2: the QR code operator in a plan. */
public class QRCodeOpPlanTest {

	@Test
	public void qrCodeDecodesToItsData() throws Exception {
		IpoOpNode node = new IpoOpNode();
		node.setClassName(QRCodeOp.class.getName());
		Map<String, String> params = new HashMap<String, String>();
		params.put("data", "https://rastaq.example/pe/plan/42-3/w/200");
		params.put("errorCorrection", "H");
		params.put("width", "120");
		params.put("height", "120");
		node.setParams(params);
		IpoPlan plan = new IpoPlan();
		plan.setPlanNode(node);
		BufferedImage bi = new PlanExecutor().execute(plan, new HashMap<String, String>());
		int w = bi.getWidth(), h = bi.getHeight();
		// The operator may return an image larger than requested, so only a lower bound is
		// checked.
		assertTrue(w >= 120 && h >= 120);
		assertEquals(0xffffffff, bi.getRGB(0, 0));
		// ZXing reads the whole image as packed ARGB rows, with the row stride equal to the width.
		RGBLuminanceSource source = new RGBLuminanceSource(w, h, bi.getRGB(0, 0, w, h, null, 0, w));
		assertEquals("https://rastaq.example/pe/plan/42-3/w/200", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
	}
}
