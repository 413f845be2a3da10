/*
 * Serializes a BufferedImage into an in-memory byte stream as GIF, JPEG or BMP. GIF output is
 * handed to QuantizingGifEncoder. The JPEG and BMP paths first flatten the image onto an opaque
 * RGB canvas and then write it through Image I/O, so neither keeps the source's transparency.
 */
package de.torvivo.ipo.io;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IoHelper {
    static Log log = LogFactory.getLog(IoHelper.class);
    
    public static void encodeGif(BufferedImage bi, ByteArrayOutputStream bos) throws IOException{
        QuantizingGifEncoder ge = new QuantizingGifEncoder(bi,bos); 
        ge.encode();
    }
    
    public static void encodeJpeg(BufferedImage bi, ByteArrayOutputStream bos) throws IOException {
        
        // The TYPE_INT_RGB copy has no alpha channel. Filling it black before drawing makes a
        // fully transparent source pixel come out black and blends partly transparent ones over
        // black.
        BufferedImage obi = new BufferedImage(
                bi.getWidth(),
                bi.getHeight(),
                BufferedImage.TYPE_INT_RGB);
        
        Graphics2D g2d = obi.createGraphics();
        g2d.setColor(Color.BLACK);
        g2d.fillRect(0, 0, bi.getWidth(), bi.getHeight());
        g2d.drawImage(bi, null, 0, 0);
        
        IIOImage img = new IIOImage(obi, null, null);

        // next, use IIOImage and ImageWriteParam to save in the desired format.
        // obtain the ImageWriter
        ImageWriter wr = javax.imageio.ImageIO.getImageWritersBySuffix("jpeg").next();

        // instantiate an ImageWriteParam object with default compression options
        ImageWriteParam param = wr.getDefaultWriteParam();
        
        // indicate an explicit mode will be set
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        // set compression quality
        param.setCompressionQuality(1f);
        
        ImageOutputStream ios = ImageIO.createImageOutputStream(bos);
        wr.setOutput(ios);
        try {
            wr.write(null, img, param);
        } finally {
            // Closing the stream pushes any cached bytes into bos, and dispose frees the writer,
            // even when write throws.
            ios.close();
            wr.dispose();
        }
    }
    
    public static void encodeBmp(BufferedImage bi, ByteArrayOutputStream bos) throws IOException {
        BufferedImage obi = new BufferedImage(
                bi.getWidth(),
                bi.getHeight(),
                BufferedImage.TYPE_INT_RGB);
        
        Graphics2D g2d = obi.createGraphics();
        g2d.setColor(Color.BLACK);
        g2d.fillRect(0, 0, bi.getWidth(), bi.getHeight());
        g2d.drawImage(bi, null, 0, 0);
        ImageIO.write(obi, "bmp", bos);
    }
}
