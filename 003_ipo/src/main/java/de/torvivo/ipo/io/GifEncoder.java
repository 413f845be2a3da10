/*
 * Encodes an image as an 8-bit indexed GIF over a palette the caller supplies, using a separate
 * alpha table for transparency. encode copies the image into ARGB, decides whether any pixel is
 * transparent, and builds a colour-to-index map. It then reserves a transparent slot in the colour
 * model, writes one palette index per pixel, and hands the indexed image to ImageIO. The
 * constructor only stores its arguments, so encode is the single working call. The alpha table and
 * palette must describe this image: alpha is indexed [x][y] and must cover the whole width and
 * height.
 */
package de.torvivo.ipo.io;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Writes an image as a GIF over a given palette. Pixels whose alpha is below 128 become the
 * transparent colour.
 */
public class GifEncoder {
    /**
     * Image whose pixels are read; it is drawn once into an ARGB copy at the start of encode.
     */
    Image img;
    OutputStream os;
    /**
     * Per-pixel alpha as [x][y], 0 to 255; any value below 128 marks a pixel as transparent.
     */
    int[][] alpha;
    /**
     * Opaque RGB colours the output may use, at most 256 because the colour model is 8-bit.
     */
    int[] palette;

    public GifEncoder(Image img, OutputStream os, int[][] alpha, int[] palette) {
        this.img = img;
        this.os = os;
        this.alpha = alpha;
        this.palette = palette;
    }

    /**
     * Writes the GIF to os; it throws IOException when ImageIO has no GIF writer or the stream
     * fails.
     */
    public void encode() throws IOException {
        int w = img.getWidth(null);
        int h = img.getHeight(null);
        // Drawing into a fresh ARGB image gives uniform getRGB access, whatever the source image's
        // type.
        BufferedImage src = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        src.getGraphics().drawImage(img, 0, 0, null);

        // Stops at the first pixel with alpha below 128, so a transparent slot is set up only when
        // one is needed.
        boolean transparent = false;
        for (int x = 0; x < w && !transparent; x++)
            for (int y = 0; y < h && !transparent; y++)
                transparent = alpha[x][y] < 128;

        int[] colors = palette;
        Map<Integer, Integer> indexOf = new HashMap<Integer, Integer>();
        // Walking down from the last index lets lower indices overwrite duplicates, so a colour
        // listed twice maps to its first index. OR-ing in an opaque alpha matches the keys looked
        // up below.
        for (int i = palette.length - 1; i >= 0; i--)
            indexOf.put(palette[i] | 0xff000000, i);
        // The value -1 tells IndexColorModel there is no transparent index.
        int transIndex = -1;
        if (transparent) {
            // With room left, the transparent slot is appended after the palette; its RGB stays 0,
            // which is black.
            if (palette.length < 256) {
                colors = new int[palette.length + 1];
                System.arraycopy(palette, 0, colors, 0, palette.length);
                transIndex = palette.length;
            } else {
                // a full palette gives up the closer one of its two closest colours
                int[] pair = closestPair(palette);
                // Pixels of the surrendered colour are sent to its partner at pair[0], and slot
                // pair[1] then becomes the transparent index.
                indexOf.put(palette[pair[1]] | 0xff000000, pair[0]);
                transIndex = pair[1];
            }
        }
        byte[] r = new byte[colors.length];
        byte[] g = new byte[colors.length];
        byte[] b = new byte[colors.length];
        for (int i = 0; i < colors.length; i++) {
            // The byte cast keeps only the low 8 bits, so shifting alone is enough to extract each
            // channel.
            r[i] = (byte) (colors[i] >> 16);
            g[i] = (byte) (colors[i] >> 8);
            b[i] = (byte) colors[i];
        }
        IndexColorModel model = new IndexColorModel(8, colors.length, r, g, b, transIndex);
        BufferedImage gif = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED, model);
        WritableRaster raster = gif.getRaster();
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                int index;
                // The same test as the scan above, so transIndex is never -1 here.
                if (alpha[x][y] < 128) {
                    index = transIndex;
                } else {
                    int rgb = src.getRGB(x, y) | 0xff000000;
                    Integer known = indexOf.get(rgb);
                    // A colour missing from the palette takes the nearest palette entry, skipping
                    // the transparent slot. In the appended case transIndex equals palette.length,
                    // so no palette entry is skipped.
                    index = known != null ? known : nearest(palette, rgb, transIndex);
                }
                raster.setSample(x, y, 0, index);
            }
        }
        if (!ImageIO.write(gif, "gif", os))
            throw new IOException("No GIF writer available");
    }

    /**
     * Squared RGB distance with alpha ignored; 0xff0000 against 0x00ff00 gives 65025 + 65025 =
     * 130050, and the maximum of 3 × 255² fits in an int.
     */
    private static int distance(int c1, int c2) {
        int dr = ((c1 >> 16) & 0xff) - ((c2 >> 16) & 0xff);
        int dg = ((c1 >> 8) & 0xff) - ((c2 >> 8) & 0xff);
        int db = (c1 & 0xff) - (c2 & 0xff);
        return dr * dr + dg * dg + db * db;
    }

    /**
     * The best == skip test makes the first non-skipped index replace a starting best of 0 when 0
     * is the skipped index.
     */
    private static int nearest(int[] palette, int rgb, int skip) {
        int best = 0;
        for (int i = 0; i < palette.length; i++)
            if (i != skip && (best == skip || distance(palette[i], rgb) < distance(palette[best], rgb)))
                best = i;
        return best;
    }

    /**
     * Compares every pair in O(n²). The strict < keeps the first pair found on ties, and the
     * starting pair {0, 1} needs at least two colours.
     */
    private static int[] closestPair(int[] palette) {
        int[] pair = { 0, 1 };
        for (int i = 0; i < palette.length; i++)
            for (int j = i + 1; j < palette.length; j++)
                if (distance(palette[i], palette[j]) < distance(palette[pair[0]], palette[pair[1]]))
                    pair = new int[] { i, j };
        return pair;
    }
}
