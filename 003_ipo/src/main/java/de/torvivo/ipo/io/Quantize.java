/*
 * Builds a palette of at most maxColors colours from an image's RGB values by median cut, then
 * rewrites the pixel array in place. Each pixel becomes the index of its palette colour. It first
 * counts how often each distinct RGB occurs. It then keeps splitting the box whose red, green or
 * blue spread is widest. Each palette colour is the count-weighted average of its box. The
 * returned palette and the rewritten pixels share their indices, so callers must use them
 * together.
 */
package de.torvivo.ipo.io;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reduces the colours of an image by median cut over its RGB colours (alpha is left aside).
 */
public class Quantize {

    /**
     * @param pixels ARGB pixels as [x][y]; each is replaced by the index of its palette colour
     * @param maxColors the most colours the palette may have (256 at most)
     * @return the palette, opaque ARGB colours
     */
    public static int[] quantizeImage(int[][] pixels, int maxColors) {
        // Clamps the colour limit, so 0 becomes 1 and 300 becomes 256.
        maxColors = Math.max(1, Math.min(maxColors, 256));
        final Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
        for (int[] column : pixels) {
            for (int pixel : column) {
                // The alpha byte is dropped, so colours that differ only in alpha count as one.
                Integer rgb = pixel & 0xffffff;
                Integer n = counts.get(rgb);
                counts.put(rgb, n == null ? 1 : n + 1);
            }
        }
        // Each box is a list of distinct RGB values. The boxes never overlap, and together they
        // hold every colour in counts.
        List<List<Integer>> boxes = new ArrayList<List<Integer>>();
        boxes.add(new ArrayList<Integer>(counts.keySet()));
        // The palette can end up smaller than maxColors; three distinct colours give at most three
        // boxes.
        while (boxes.size() < maxColors) {
            // split the box with the widest channel range at its median colour
            List<Integer> widest = null;
            int widestRange = 0;
            int widestShift = 0;
            for (List<Integer> box : boxes) {
                // Shift 0 reads blue, 8 reads green and 16 reads red. The strict > keeps the
                // earliest box and channel on ties.
                for (int shift = 0; shift <= 16; shift += 8) {
                    int range = range(box, shift);
                    if (range > widestRange) {
                        widest = box;
                        widestRange = range;
                        widestShift = shift;
                    }
                }
            }
            // No box spreads in any channel, so each box holds at most one colour and further
            // splitting is pointless.
            if (widest == null)
                break;
            final int shift = widestShift;
            // Sorting by the widest channel puts the median at size / 2. Each half is non-empty
            // because a box with a nonzero range has at least two colours.
            Collections.sort(widest, new Comparator<Integer>() {
                public int compare(Integer a, Integer b) {
                    return ((a >> shift) & 0xff) - ((b >> shift) & 0xff);
                }
            });
            boxes.remove(widest);
            // The split counts distinct colours, not pixels, so a box of 5 becomes boxes of 2 and
            // 3. The halves go to the end of the list, so palette indices do not follow split
            // order.
            boxes.add(new ArrayList<Integer>(widest.subList(0, widest.size() / 2)));
            boxes.add(new ArrayList<Integer>(widest.subList(widest.size() / 2, widest.size())));
        }
        int[] palette = new int[boxes.size()];
        Map<Integer, Integer> indexOf = new HashMap<Integer, Integer>();
        for (int i = 0; i < palette.length; i++) {
            // The sums use long so large pixel counts can be added up without overflowing.
            long r = 0, g = 0, b = 0, total = 0;
            for (Integer rgb : boxes.get(i)) {
                int n = counts.get(rgb);
                r += ((rgb >> 16) & 0xff) * n;
                g += ((rgb >> 8) & 0xff) * n;
                b += (rgb & 0xff) * n;
                total += n;
                indexOf.put(rgb, i);
            }
            // Weighted average with integer division: black seen 3 times and 0x0000ff seen once
            // give blue 255 / 4 = 63. Only an empty box, which comes from an empty image, leaves
            // its entry at 0.
            if (total > 0)
                palette[i] = 0xff000000 | (int) (r / total) << 16 | (int) (g / total) << 8 | (int) (b / total);
        }
        for (int[] column : pixels) {
            for (int y = 0; y < column.length; y++) {
                // Every masked pixel was counted above, so the lookup always finds an index.
                column[y] = indexOf.get(column[y] & 0xffffff);
            }
        }
        return palette;
    }

    /**
     * An empty box returns -1 because min starts at 255 and max at 0, so it is never picked for
     * splitting.
     */
    private static int range(List<Integer> box, int shift) {
        int min = 255, max = 0;
        for (Integer rgb : box) {
            int c = (rgb >> shift) & 0xff;
            min = Math.min(min, c);
            max = Math.max(max, c);
        }
        return max - min;
    }
}
