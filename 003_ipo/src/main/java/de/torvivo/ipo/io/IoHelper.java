package de.torvivo.ipo.io;

import de.torvivo.ipo.core.util.NeuQuantQuantizerOp;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IoHelper {
    static Log log = LogFactory.getLog(IoHelper.class);
    
    /**
     * Delegates to QuantizingGifEncoder, which quantizes to at most 256 colors and keeps the
     * per-pixel alpha.
     */
    public static void encodeGif(BufferedImage bi, ByteArrayOutputStream bos) throws IOException{
        QuantizingGifEncoder ge = new QuantizingGifEncoder(bi,bos); 
        ge.encode();
    }
    
    private static void encodeGif__(BufferedImage bi, ByteArrayOutputStream bos) throws IOException {
        Date start = new Date();
        
        NeuQuantQuantizerOp nqOp = new NeuQuantQuantizerOp();
        BufferedImage nq = nqOp.filter(bi, null);
        
        Raster alphaRaster = nq.getAlphaRaster();
        
        Set colors = new TreeSet();
        int transX = 0;
        int transY = 0;
        boolean transFound = false;
        //iterate over all pixels
        for(int x=0; x<nq.getWidth();x++){
            for(int y=0;y<nq.getHeight();y++){
                // first get the transparency info
                if(transFound==false){
                    // Only the first fully transparent pixel is recorded, in column-major order.
                    // Later ones are not rechecked.
                    int[] alpha = new int[1];
                    alphaRaster.getPixel(x, y, alpha);
                    if(alpha[0]==0){
                        transX = x;
                        transY = y;   
                        transFound = true;
                    }
                }
                // remove the alpha channel and store to Set
                colors.add(new Integer(nq.getRGB(x, y) & 0x00ffffff));
            }
        }
        // if transparency is needed, replace transparent pixels with a color not present in the image
        int transColor = -1;
        // suggested colorCandidates
        Color[] cols = new Color[]{
                Color.BLACK    
                ,Color.BLUE      
                ,Color.CYAN
                ,Color.DARK_GRAY
                ,Color.GRAY      
                ,Color.GREEN     
                ,Color.MAGENTA
                ,Color.ORANGE    
                ,Color.PINK
                ,Color.RED       
                ,Color.WHITE     
                ,Color.YELLOW
        };
        // A later candidate that is absent from the set overwrites an earlier one, so the last
        // free color in the list wins.
        for(int tx=0;tx<cols.length;tx++){
            Integer col = new Integer(cols[tx].getRGB());
            if(colors.contains(col)==false){
                transColor = cols[tx].getRGB();
            }
        }
        // Transparent pixels are repainted only when the image has one and a free candidate color
        // was found. Otherwise they keep their quantized color.
        if(transFound==true && transColor!=-1){
            for(int x=0; x<nq.getWidth();x++){
                for(int y=0;y<nq.getHeight();y++){
                    	int[] alpha = new int[1];
                    	alphaRaster.getPixel(x, y, alpha);
                    	if(alpha[0]==0){
                    	    nq.setRGB(x, y, transColor);
                    	}
                }
            }
        }
        
        log.info("Color set size: "+colors.size()+" transx: "+transX+" transY: "+transY);
        
        // set up colors for a gif image
        int ownsize= colors.size()+(transFound?1:0);
        byte[] ownreds = new byte[ownsize];
        byte[] owngreens = new byte[ownsize];
        byte[] ownblues = new byte[ownsize];
        Map col2Index = new HashMap();

        Iterator it = colors.iterator();
        int ci=0;
        while(it.hasNext()){
            Integer pixelInt = (Integer)it.next();
            int pixel = pixelInt.intValue();
            int r = (pixel >> 16) & 0xff;
            int g = (pixel >> 8) & 0xff;
            int b = pixel & 0xff;
            ownreds[ci]= (byte)r;
            owngreens[ci]= (byte)g;
            ownblues[ci]= (byte)b;
            col2Index.put(pixelInt, new Integer(ci));
            
            log.info("Col: "+pixel+ "["+r+","+g+","+b+"] -> "+ci);
            ci++;
        }
        IndexColorModel indexModel = null;
        Integer transPixel = new Integer(ownsize-1);
        if(transFound){
            // The last index is declared transparent, matching transPixel.
            indexModel = new IndexColorModel(8, ownsize, ownreds, owngreens, ownblues, ownsize-1);
        }else{
            indexModel = new IndexColorModel(8, ownsize, ownreds, owngreens, ownblues);
        }
        BufferedImage ownGif = new BufferedImage(nq.getWidth(),
                nq.getHeight(),
                BufferedImage.TYPE_BYTE_INDEXED,
                indexModel);
        
        // copy the nq image into the indexed image
        for(int x=0;x<nq.getWidth();x++){
            for(int y=0;y<nq.getHeight();y++){
                // The alpha byte is masked off so the lookup key matches the keys stored in
                // colors.
                int rgb = nq.getRGB(x, y) & 0x00ffffff;
                int r = (rgb >> 16) & 0xff;
                int g = (rgb >> 8) & 0xff;
                int b = (rgb) & 0xff;
                
                // get the color index
                Integer pixel = (Integer)col2Index.get(new Integer(rgb));
                // check if the pixel is transparent
                if (transFound && rgb == (transColor & 0x00ffffff)) {
               		pixel = transPixel;
                }
                
                try{
                    // A color missing from col2Index falls back to index 0.
                    ownGif.getRaster().setPixel(x, y, new int[]{pixel!=null?pixel.intValue():0});
                }catch(Throwable t){
                    log.error("happened at x,y: "+x+","+y);
                    throw new RuntimeException(t);
                }
            }
        }
        ImageIO.write(ownGif, "gif", bos);
    
        Date end = new Date();
        log.info("toGif took: "+(end.getTime() - start.getTime()));
    }
    
    public static void encodeJpeg(BufferedImage bi, ByteArrayOutputStream bos) throws IOException {
        
        // JPEG has no alpha channel. The image is drawn over a black-filled RGB canvas, so
        // transparent areas come out black.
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
        ImageWriter wr = (ImageWriter) javax.imageio.ImageIO.getImageWritersBySuffix("jpeg").next();

        // instantiate an ImageWriteParam object with default compression options
        ImageWriteParam param = wr.getDefaultWriteParam();
        
        // indicate an explicit mode will be set
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        // set compression quality
        param.setCompressionQuality(1f);
        
        wr.setOutput(ImageIO.createImageOutputStream(bos));
        wr.write(null, img, param);
        
    }
    
    public static void encodeBmp(BufferedImage bi, ByteArrayOutputStream bos) throws IOException {
        // BMP is written from an opaque RGB copy on a black background, as for JPEG.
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
