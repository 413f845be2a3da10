/*
 * Loads a TrueType font from the bytes of a configured file resource. getFont reads the file
 * content again on each call and returns null when no file is set. It also returns null when
 * reading or parsing fails, after logging the error; the name appears only in that log message.
 */
package de.torvivo.ipo.resources.types;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.resources.I_IpoFileResource;

import java.awt.Font;
import java.io.ByteArrayInputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@IpoBean(name="IpoFont",description="Bean Wrapper for Fonts",author="dev@maker.example",version="0.1",releaseDate="2008-01-22",customizable=false)
public class IpoFont{
	Log log = LogFactory.getLog(IpoFont.class);

	I_IpoFileResource file;

	public I_IpoFileResource getFile() {
		return file;
	}
	@IpoParam(	name="file",description="file",type="file",position=1)
	public void setFile(I_IpoFileResource file) {
		this.file = file;
	}


	
	String name;

	public String getName() {
		return name;
	}
	@IpoParam(	name="name",description="name",type="text",position=1)
	public void setName(String name) {
		this.name = name;
	}


	
	public Font getFont(){
		Font f = null;
		if(file!=null){
			try{
				// Any exception from reading the content or parsing the font ends in the log call
				// below rather than reaching the caller.
				f =  Font.createFont(Font.TRUETYPE_FONT, new ByteArrayInputStream(file.getContent()));
			}catch(Exception ex){
				log.error("Unable to load font "+getName(),ex);
			}
		}
		return f;
	}
}
