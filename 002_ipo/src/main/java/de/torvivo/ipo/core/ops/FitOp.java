/*
 * Resizes its single source in three stages: it derives an x and a y scale factor from fitX and
 * fitY, merges them into one when proportional is set, then clamps both by maxScale and minScale.
 * The clamped factors scale a copy of the source through Java2DHelper.doAt, and the result is
 * cropped around its center when it reaches the fit size in some axis. Because minScale is applied
 * after maxScale, minScale wins when the two conflict.
 */
package de.torvivo.ipo.core.ops;

import de.torvivo.ipo.core.IpoOperator;
import de.torvivo.ipo.core.IpoSource;
import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoOp;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.core.util.Java2DHelper;
import de.torvivo.ipo.processing.PlanExecutionContext;

import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Scales an image towards fitX/fitY, optionally proportional and limited by
 * minScale/maxScale, then crops any overflow centered to the fit size.
 */
@IpoOp(minSrc = 1, maxSrc = 1, srcParams = {})
@IpoBean(
    name = "Fit", 
    description = "Will fit an image.",  
    author = "author@ipo.example", 
    version = "0.1", 
    releaseDate = "2008-01-22",
    customizable = true
)
public class FitOp implements IpoOperator {

    Log log = LogFactory.getLog(FitOp.class);

// Null means no target in that axis; that axis then keeps factor 1 unless proportional copies the
// other one.
Integer fitX;
Integer fitY;
Float maxScale;
Float minScale;
// Read only when proportional is true and both fits are set; it must then be non-null, and any
// value other than 'fitMin' takes the fitMax branch.
String mode;
boolean proportional;

	List<IpoSource> sources = new ArrayList<IpoSource>();

	public List<IpoSource> getSources() {
		return sources;
	}

	public void setSources(List<IpoSource> sources) {
		this.sources = sources;
	}

	public BufferedImage process() {
		BufferedImage srcbi = this.getSources().get(0).getSourceImage();
        BufferedImage bi = Java2DHelper.copyBufferedImage(srcbi);
		
        
        int srcWidth = srcbi.getWidth();
        int srcHeight = srcbi.getHeight();

        // default scale without any fit setup would be 1
        float scaleX = 1;
        float scaleY = 1;

        // first do fit without regard of proportion
        if (this.getFitX() != null) {
            // Example: a 400x200 source with fitX 100 gives scaleX 0.25.
            scaleX = (float)this.getFitX() / srcWidth;
        }
        if (this.getFitY() != null) {
            scaleY = (float)this.getFitY() / srcHeight;
        }
        if (this.isProportional()) {
            if (this.getFitX() != null && this.getFitY() != null) {
                // Example: 400x200 into 100x100 gives 0.25 and 0.5; fitMin keeps 0.5 so the image
                // covers the box and the crop trims its width, while fitMax keeps 0.25 so it fits
                // inside the box.
                if(this.getMode().equals("fitMin")) {
                    scaleX = Math.max(scaleX, scaleY);                    
                }else{
                    scaleX = Math.min(scaleX, scaleY);
                }
                scaleY = scaleX;
            }else{
                // With a single fit, the other axis takes the same factor to keep the aspect
                // ratio.
                if (this.getFitX() != null) {
                    scaleY = scaleX;
                }else{
                    if(this.getFitY() != null) {
                        scaleX = scaleY;
                    }
                }
            }
        }
        if (this.getMaxScale() != null) {
            scaleX = Math.min(scaleX, this.getMaxScale());
            scaleY = Math.min(scaleY, this.getMaxScale());
        }
        if (this.getMinScale() != null) {
            scaleX = Math.max(scaleX, this.getMinScale());
            scaleY = Math.max(scaleY, this.getMinScale());
        }
            // always scale, even at 1:1
            BufferedImage biResult = Java2DHelper.doAt(AffineTransform.getScaleInstance(scaleX, scaleY), bi);
        
    // crop overflow centered to the fit size
    if ((this.getFitX() != null && biResult.getWidth() >= this.getFitX()) || (this.getFitY() != null && biResult.getHeight() >= this.getFitY())) {
        // Each effective fit size is capped by the result's size, so the subimage never reaches
        // past the image; an axis without a fit keeps its full extent.
        int eFitX = this.getFitX() != null? Math.min(this.getFitX(), biResult.getWidth()) : biResult.getWidth();
        int eFitY = this.getFitY() != null? Math.min(this.getFitY(), biResult.getHeight()): biResult.getHeight();
        int diffX = biResult.getWidth() - eFitX;
        int diffY = biResult.getHeight() - eFitY;
  
        log.info("FitX: " + eFitX + " FitY: " + eFitY + " diffX: " + diffX + " diffY: " + diffY + " bi.w: " + biResult.getWidth() + " bi.h: " + biResult.getHeight());
        // Halving the difference centers the crop; an odd difference puts the extra pixel on the
        // right or bottom, e.g. diffX 5 starts at 2 and drops 3 on the far side.
        biResult = biResult.getSubimage(diffX / 2, diffY / 2, eFitX, eFitY);
    }
				
        return biResult;
    }


    public Integer getFitX() {
        return this.fitX;
    }
    @IpoParam(name = "fitX", description = "fitX", type = "int", position = 1)
    public void setFitX(Integer fitX) {
        this.fitX = fitX;
    }
    public Integer getFitY() {
        return this.fitY;
    }
    @IpoParam(name = "fitY", description = "fitY", type = "int", position = 2)
    public void setFitY(Integer fitY) {
        this.fitY = fitY;
    }

    public boolean isProportional() {
        return proportional;
    }

    @IpoParam(name = "proportional", description = "proportional", type = "boolean", defaultValue = "false", position = 3)
    public void setProportional(boolean proportional) {
        this.proportional = proportional;
    }
    
    public Float getMaxScale() {
        return this.maxScale;
    }
    @IpoParam(name = "maxScale", description = "maxScale", type = "decimal", position = 4)
    public void setMaxScale(Float maxScale) {
        this.maxScale = maxScale;
    }

    public Float getMinScale() {
        return this.minScale;
    }
    @IpoParam(name = "minScale", description = "minScale", type = "decimal", position = 5)
    public void setMinScale(Float minScale) {
        this.minScale = minScale;
    }

    public String getMode() {
        return this.mode;
    }
    @IpoParam(name = "mode", description = "mode", type = "text", 
        enumbase="[{text: 'fitMax', value: 'fitMax'},{text: 'fitMin', value: 'fitMin'}]", defaultValue="fitMin", position = 6)
    public void setMode(String mode) {
        this.mode = mode;
    }


	public void setCtx(PlanExecutionContext ctx) {
	}
}
