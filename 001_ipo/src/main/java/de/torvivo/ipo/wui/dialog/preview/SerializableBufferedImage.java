package de.torvivo.ipo.wui.dialog.preview;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;

import javax.imageio.ImageIO;

/**
 * An image kept as PNG bytes, so it can live in the HTTP session.
 */
public class SerializableBufferedImage implements Serializable {

	private static final long serialVersionUID = 1L;

	byte[] bytes;

	public SerializableBufferedImage(BufferedImage bi) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			ImageIO.write(bi, "png", bos);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		bytes = bos.toByteArray();
	}

	public byte[] getBytes() {
		return bytes;
	}
}
