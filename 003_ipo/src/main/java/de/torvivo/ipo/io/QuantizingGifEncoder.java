/*
 * Turns a BufferedImage into a GIF of at most 256 colors. encode grabs the ARGB pixels into
 * column-major [x][y] arrays and keeps the alpha bytes in a separate array. It then has Quantize
 * build a palette from the pixel array and rebuilds an ARGB image whose pixels are looked up in
 * that palette. Finally it hands that image, the alpha array and the palette to GifEncoder.
 */
package de.torvivo.ipo.io;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.OutputStream;

public class QuantizingGifEncoder {
    BufferedImage bi;
    OutputStream os;
    
    public QuantizingGifEncoder(BufferedImage bi, OutputStream os){
        this.bi = bi;
        this.os = os;
    }
    public void encode() throws IOException{
        // get the pixel and alpha arrays
        PixelAlphaHolder pah = getPixels(bi);
        // pah.alpha is its own array, so the alpha given to GifEncoder comes from the source
        // pixels, whatever quantizeImage does with this array.
        int[][] pixels = pah.pixel;
        
        // do the quantization
        int[] palette = Quantize.quantizeImage(pixels, 256);
        
        // use the pixels and palette to generate result
        BufferedImage result = getImage(palette, pixels);
        
        // encode using default GifEncoder
        GifEncoder ge = new GifEncoder(result, os, pah.alpha, palette);
        ge.encode();
    }
    
    // get the pixel array of the image
    PixelAlphaHolder getPixels(final Image image) throws IOException{
        int w = image.getWidth(null);
        int h = image.getHeight(null);
        int[] pix = new int[w * h];
        PixelGrabber grabber = new PixelGrabber(image, 0, 0, w, h, pix, 0, w);
        try {
            // grabPixels blocks until the grab ends. A false result or an interrupt becomes an
            // IOException, and the interrupt flag is restored first so callers can still see it.
            if (!grabber.grabPixels()) throw new IOException("Grabber returned false: " + grabber.status());
        } catch (InterruptedException e) {Thread.currentThread().interrupt(); throw new IOException(e);}
        PixelAlphaHolder pah = new PixelAlphaHolder();
        pah.w = w;
        pah.h = h;
        pah.alpha = new int[w][h];
        pah.pixel = new int[w][h];
        int x=w;
        while(x-- >0){
            int y=h;
            while(y-- >0){
                pah.pixel[x][y] = pix[y * w + x];      
                // The shift sign-extends, so the mask is needed: for 0x80FF0000 the shift gives
                // 0xFFFFFF80 and the mask leaves 128.
                pah.alpha[x][y] = pah.pixel[x][y] >> 24 & 0xff;
            }
        }
        return pah;
    }
    // use the palette colors in the image 
    public BufferedImage getImage(int[] palette, int[][] pixels){
        int w = pixels.length;
        // Expects at least one column. Every pixels entry is used as an index into palette, so
        // each must be below palette.length.
        int h = pixels[0].length;
        int[] pix = new int[w * h];
        int x=w;
        while(x-- >0){
            int y=h;
            while(y-- >0){
                // Back to row-major order: with w = 3, the pixel at x = 1, y = 2 goes to 2 * 3 + 1
                // = 7.
                pix[y * w + x] = palette[pixels[x][y]];
            }
        }
        BufferedImage bi = new BufferedImage(w,h,BufferedImage.TYPE_INT_ARGB);
        bi.setRGB(0, 0, w, h, pix, 0, w);
        return bi;
    }
    static class PixelAlphaHolder{
        int w,h;
        int[][] pixel;
        int[][] alpha;
    }
}
