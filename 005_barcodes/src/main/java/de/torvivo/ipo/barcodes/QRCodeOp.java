/*
 * Renders a QR code image from parameter values alone, using ZXing, with no input sources. The
 * pipeline sets the fields through the annotated setters, then calls process(). That call encodes
 * the data into a BitMatrix at the requested size, adding an error correction hint when one can be
 * parsed, and paints the matrix into an ARGB image.
 */
package de.torvivo.ipo.barcodes;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import de.torvivo.ipo.core.IpoOperator;
import de.torvivo.ipo.core.IpoSource;
import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoOp;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.processing.PlanExecutionContext;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An operation for drawing a QR code.
 * 
 */
@IpoOp(minSrc = 0, maxSrc = 0, srcParams = {})
@IpoBean(
		 name = "QRCode",
		 description = "Draws a QR Code with ZXing.",
		 version = "1.0",
	     releaseDate = "2012-05-21",
	     author = "jdoe",
	     customizable = true)

public class QRCodeOp implements IpoOperator{
		
	String data;
	String errorCorrection;
	int width;
	int height;
	Color blackColor;
	Color whiteColor;
	
	@Override
	public BufferedImage process() {
		
		try {
			
			QRCodeWriter qrcw = new QRCodeWriter();
			
			Map<EncodeHintType,Object> hints = new HashMap<EncodeHintType,Object>();
			
			// The level string must exactly match an enum constant name such as "L" or "H". Any
			// other value, including null, throws, and the exception is only printed, so encoding
			// goes on without the hint and ZXing's own default level applies.
			try {
				ErrorCorrectionLevel ecl = ErrorCorrectionLevel.valueOf(getErrorCorrection());
				hints.put(EncodeHintType.ERROR_CORRECTION, ecl);
			} catch(Throwable t) {
				t.printStackTrace();
			}
			
			// The width and height are treated as minimums, and ZXing may return a larger matrix
			// when the code needs it. That is why toBufferedImage sizes the image from the matrix
			// rather than from these fields.
			BitMatrix bm = qrcw.encode(data, BarcodeFormat.QR_CODE, width, height, hints);
							
			return toBufferedImage(bm);			
			
		} catch(Throwable t) {
			t.printStackTrace();
			return null;
		}
	}
	
	// Left empty because the operator uses no execution context and, with zero sources declared,
	// receives no inputs.
	@Override
	public void setCtx(PlanExecutionContext ctx) {
		
	}

	@Override
	public void setSources(List<IpoSource> sources) {
		
	}
	
	public String getData() {
		return data;
	}

	@IpoParam(position=10,defaultValue="http://www.qrdemo.example",type="longtext")
	public void setData(String data) {
		this.data = data;
	}
	
	public int getWidth() {
		return width;
	}

	@IpoParam(position=11,defaultValue="200")
	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	@IpoParam(position=12,defaultValue="200")
	public void setHeight(int height) {
		this.height = height;
	}

	public String getErrorCorrection() {
		return errorCorrection;
	}

	@IpoParam(position=9,enumbase="[{text: 'L', value: 'L'},{text: 'M', value: 'M'},{text: 'Q', value: 'Q'},{text: 'H', value: 'H'}]",defaultValue="L")
	public void setErrorCorrection(String errorCorrection) {
		this.errorCorrection = errorCorrection;
	}
	
	public Color getBlackColor() {
		return blackColor;
	}
	
	// Has no default value; a null color here or for the light color falls back to black or white
	// in toBufferedImage.
	@IpoParam(position=13)
	public void setBlackColor(Color blackColor) {
		this.blackColor = blackColor;
	}

	public Color getWhiteColor() {
		return whiteColor;
	}
	
	@IpoParam(position=14)
	public void setWhiteColor(Color whiteColor) {
		this.whiteColor = whiteColor;
	}
	
	private BufferedImage toBufferedImage(BitMatrix matrix) {
		Color currBlackColor = Color.BLACK;
		Color currWhiteColor = Color.WHITE;
		if (whiteColor!=null) {
			currWhiteColor = whiteColor;
		}
		
		if (blackColor!=null) {
			currBlackColor = blackColor;
		}
		
	    int width = matrix.getWidth();
	    int height = matrix.getHeight();
	    BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
	    for (int x = 0; x < width; x++) {
	      for (int y = 0; y < height; y++) {
	        // A set bit marks a dark module. For example, a 200 by 200 matrix leads to 40,000
	        // separate setRGB calls.
	        image.setRGB(x, y, matrix.get(x, y) ? currBlackColor.getRGB() : currWhiteColor.getRGB());	        
	      }
	    }
	    return image;
	  }

}
