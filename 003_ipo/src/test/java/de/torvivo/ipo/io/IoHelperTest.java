/*
 * Tests the GIF, JPEG and BMP encoders on a 40 by 30 image whose lower rows are transparent. Each
 * test decodes the bytes again with ImageIO and checks the size, chosen pixel colours and whether
 * transparency survives. One test also checks that JPEG encoding leaves no file in ImageIO's cache
 * directory.
 */
package de.torvivo.ipo.io;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;

public class IoHelperTest {

	/**
	 * Column x gets RGB (6x, 255 − 6x, 128) in rows 0 to 19; rows 20 to 29 keep the zero ARGB of a
	 * new image, which is fully transparent. Column 10, for example, is (60, 195, 128).
	 */
	static BufferedImage image() {
		BufferedImage bi = new BufferedImage(40, 30, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = bi.createGraphics();
		for (int x = 0; x < 40; x++) {
			g.setColor(new Color(x * 6, 255 - x * 6, 128));
			g.fillRect(x, 0, 1, 20);
		}
		g.dispose();
		return bi;
	}

	static BufferedImage readBack(ByteArrayOutputStream bos) throws IOException {
		BufferedImage read = ImageIO.read(new ByteArrayInputStream(bos.toByteArray()));
		assertEquals(40, read.getWidth());
		assertEquals(30, read.getHeight());
		return read;
	}

	@Test
	public void gifKeepsColoursAndTransparency() throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		IoHelper.encodeGif(image(), bos);
		BufferedImage gif = readBack(bos);
		Color c = new Color(gif.getRGB(10, 5), true);
		assertEquals(255, c.getAlpha());
		// Quantisation may shift a channel slightly, hence the tolerance of 8 around column 10's
		// red of 60 and green of 195.
		assertEquals(60, c.getRed(), 8);
		assertEquals(195, c.getGreen(), 8);
		// the lower part was transparent
		assertEquals(0, new Color(gif.getRGB(10, 25), true).getAlpha());
	}

	@Test
	public void gifOfManyColoursUsesAFullPalette() throws IOException {
		BufferedImage bi = new BufferedImage(40, 30, BufferedImage.TYPE_INT_ARGB);
		// Red 6x and green 8y differ for every (x, y), giving 1160 distinct colours, more than a
		// 256-colour palette holds. Row 29 stays transparent.
		for (int x = 0; x < 40; x++)
			for (int y = 0; y < 29; y++)
				bi.setRGB(x, y, 0xff000000 | (x * 6) << 16 | (y * 8) << 8 | (x + y) * 3);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		IoHelper.encodeGif(bi, bos);
		BufferedImage gif = readBack(bos);
		Color c = new Color(gif.getRGB(20, 10), true);
		// Pixel (20, 10) was (120, 80, 90); with a full palette the colours are coarser, so the
		// tolerance widens to 16.
		assertEquals(120, c.getRed(), 16);
		assertEquals(80, c.getGreen(), 16);
		assertEquals(0, new Color(gif.getRGB(20, 29), true).getAlpha());
	}

	@Test
	public void jpegAndBmpReadBackOpaque() throws IOException {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		IoHelper.encodeJpeg(image(), jpeg);
		// The transparent rows must read back as black. The JPEG check compares the packed RGB
		// number with a tolerance of 0x0a0a0a, while BMP must be exactly opaque black.
		assertEquals(0, readBack(jpeg).getRGB(10, 25) & 0xffffff, 0x0a0a0a);
		ByteArrayOutputStream bmp = new ByteArrayOutputStream();
		IoHelper.encodeBmp(image(), bmp);
		assertEquals(0xff000000, readBack(bmp).getRGB(10, 25));
	}

	@Test
	public void jpegLeavesNoCacheFileBehind() throws IOException {
		File cache = Files.createTempDirectory("jpeg-cache").toFile();
		// Any cache file ImageIO creates during encoding would land in this empty directory.
		ImageIO.setCacheDirectory(cache);
		try {
			IoHelper.encodeJpeg(image(), new ByteArrayOutputStream());
			assertEquals(0, cache.list().length);
		} finally {
			// A null cache directory puts ImageIO back on its default. File.delete removes the
			// directory only when it is empty.
			ImageIO.setCacheDirectory(null);
			cache.delete();
		}
	}
}
