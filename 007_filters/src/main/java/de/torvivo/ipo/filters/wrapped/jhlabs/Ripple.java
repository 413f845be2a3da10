/*
 * Distorts the first source image with a jhlabs RippleFilter, forwarding the two amplitudes and
 * two wavelengths unchanged and turning the stored wave type name into one of the filter's integer
 * constants. The name is kept as a String so the parameter can be offered as the four-entry choice
 * list on setWaveType. The private getWaveType(String) maps it at filter time, while the public
 * no-argument getWaveType returns the raw name.
 */
package de.torvivo.ipo.filters.wrapped.jhlabs;

import com.jhlabs.image.RippleFilter;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.filters.AbstractSourcesFilter;
import de.torvivo.ipo.filters.IpoFilter;

import java.awt.image.BufferedImage;

/**
 * see com.jhlabs.image.RippleFilter.
 * 
 *   
 */
@IpoBean(name = "Ripple", 
		 description = "see com.jhlabs.image.RippleFilter", 
		 version = "$Revision: 610 $",
		 author = "mmuster", 
		 releaseDate = "$Date: 2012-02-26 05:31:29 +0100 (So, 26 Feb 2012) $") 
public class Ripple extends AbstractSourcesFilter implements IpoFilter
{

	/**
	 * These four start at 0, while their annotated defaults are 5, 0, 16 and 16; waveType starts
	 * null, which the mapping treats as SINE.
	 */
	private float xAmplitude;
	private float yAmplitude;
	private float xWavelength;
	private float yWavelength;
	private String waveType;

	@Override
	public BufferedImage doFilter() {
        if(this.sources==null||this.sources.length<=0||this.sources[0]==null){
            throw new RuntimeException("no source to operate on.");
        }
        RippleFilter cf = new RippleFilter();
        cf.setXAmplitude(xAmplitude);
        cf.setYAmplitude(yAmplitude);
        cf.setXWavelength(xWavelength);
        cf.setYWavelength(yWavelength); 
        cf.setWaveType(getWaveType(waveType));
        BufferedImage src = sources[0].getSourceImage();
        return cf.filter(src, null);
	}
	
	/**
	 * Matching ignores case, so "triangle" gives TRIANGLE; null or any other text, such as
	 * "square", falls back to SINE rather than failing.
	 */
	private int getWaveType(String waveType){
		
		int result = RippleFilter.SINE;
		
		if(waveType!=null){
			if(waveType.equalsIgnoreCase("SINE")){
				result = RippleFilter.SINE;
			}else if(waveType.equalsIgnoreCase("SAWTOOTH")){
				result = RippleFilter.SAWTOOTH;
			}else if(waveType.equalsIgnoreCase("TRIANGLE")){
				result = RippleFilter.TRIANGLE;
			}else if(waveType.equalsIgnoreCase("NOISE")){
				result = RippleFilter.NOISE;
			}
			
		}
		return result;
		
	}

	public float getxAmplitude() {
		return xAmplitude;
	}

	@IpoParam(position=1, defaultValue="5")
	public void setxAmplitude(float xAmplitude) {
		this.xAmplitude = xAmplitude;
	}

	public float getyAmplitude() {
		return yAmplitude;
	}

	@IpoParam(position=2,defaultValue="0")
	public void setyAmplitude(float yAmplitude) {
		this.yAmplitude = yAmplitude;
	}

	public float getxWavelength() {
		return xWavelength;
	}

	@IpoParam(position=3, defaultValue="16")
	public void setxWavelength(float xWavelength) {
		this.xWavelength = xWavelength;
	}

	public float getyWavelength() {
		return yWavelength;
	}

	@IpoParam(position=4, defaultValue="16")
	public void setyWavelength(float yWavelength) {
		this.yWavelength = yWavelength;
	}

	public String getWaveType() {
		return waveType;
	}

	/**
	 * The enum texts must stay spelled as the names checked in getWaveType(String), or a chosen
	 * value silently maps to SINE.
	 */
	@IpoParam(position=5,
			  defaultValue="SINE",
			  enumbase="[ " + 
			  		"{text: 'SINE',     value: 'SINE'}, " +
			  		"{text: 'SAWTOOTH', value: 'SAWTOOTH'}, " +
			  		"{text: 'TRIANGLE', value: 'TRIANGLE'}, " +
			  		"{text: 'NOISE',    value: 'NOISE'}" +
			  "]")
	public void setWaveType(String waveType) {
		this.waveType = waveType;
	}

	
}
