/*
 * Supplies an image as a BufferedImage, so consumers such as the texture paint can use any image
 * source.
 */
package de.torvivo.ipo.resources.types;

import java.awt.image.BufferedImage;

public interface IpoImage {
	public BufferedImage getBufferedImage();
}
