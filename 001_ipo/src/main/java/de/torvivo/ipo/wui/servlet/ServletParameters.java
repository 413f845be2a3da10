/*
 * Holds what one image request asked for, as filled in by the servlet's path decoder, and derives
 * from it the cache key and the output format. getNormalizedKey turns these fields into the string
 * used for both JCS regions. detectContentType picks the format from the filename suffix.
 */
package de.torvivo.ipo.wui.servlet;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.Closure;
import org.apache.commons.collections.CollectionUtils;

/**
 * POJO for servlet call parameters
 * 
 *
 */

public class ServletParameters {
	/**
	 * parameter list
	 */
	public Map parameters;

	/**
	 * plan id as given in the URL
	 */
	public String planAddress;

	/**
	 * temporary plans are stored in the HttpSession
	 */
	public boolean temporary = false;
	/**
	 * The plan version requested in the URL
	 */
	public int version;
	/**
	 * Is version requested?
	 */
	public boolean versionRequested = false;

	public String filename;
	/**
	 * Stays PNG unless detectContentType sees a gif, bmp, jpeg or jpg suffix.
	 */
	public ContentTypeTuple contentTypeTuple = ContentTypeTuple.PNG;

	public int thumbMaxX, thumbMaxY;
	public boolean thumbRequested = false;

	public String getNormalizedKey() {
		// Thumbnail keys ignore parameters entirely, e.g. "thumb12-3/100/80/png".
		if (thumbRequested) {
			return "thumb" + planAddress + (versionRequested ? "-" + version : "") + "/" + thumbMaxX + "/" + thumbMaxY + "/" + contentTypeTuple.java2dType;
		}

		final StringBuffer buf = new StringBuffer("");
		// Keys are sorted so that parameter order in the URL does not matter: {w: 640, a: 1} gives
		// "p12/a/1/w/640//png", and no parameters gives "p12//png". Sorting needs mutually
		// comparable keys; the decoder supplies Strings.
		if ((parameters != null && parameters.size() > 0)) {
			List paramList = new ArrayList(parameters.keySet());
			Collections.sort(paramList);
			final Map paramMap = new HashMap(parameters);

			CollectionUtils.forAllDo(paramList, new Closure() {
				public void execute(Object o) {
					// each pair ends in a slash, and a slash in a key or value is encoded
					try {
						buf.append(URLEncoder.encode("" + o, "UTF-8")).append("/").append(URLEncoder.encode("" + paramMap.get(o), "UTF-8")).append("/");
					} catch (UnsupportedEncodingException e) {
						throw new RuntimeException(e);
					}
				}
			});
		}

		return "p" + planAddress + (versionRequested ? "-" + version : "") + "/" + buf.toString() + "/" + contentTypeTuple.java2dType;
	}

	/**
	 * Pairs the MIME type sent in the response header with the format name used in cache keys and
	 * for choosing an encoder.
	 */
	static class ContentTypeTuple {
		public static ContentTypeTuple PNG = new ContentTypeTuple("image/png", "png");
		public static ContentTypeTuple JPEG = new ContentTypeTuple("image/jpeg", "jpeg");
		public static ContentTypeTuple GIF = new ContentTypeTuple("image/gif", "gif");
		public static ContentTypeTuple BMP = new ContentTypeTuple("image/bmp", "bmp");

		String mimeType;
		String java2dType;

		public ContentTypeTuple(String mimeType, String java2dType) {
			this.mimeType = mimeType;
			this.java2dType = java2dType;
		}
	}

	public void detectContentType() {
		// Only the text after the last dot counts, compared case-insensitively; "a.JPG" gives
		// JPEG, while "a.", "a.png" or "a.tif" leave the current type unchanged.
		if (this.filename != null && this.filename.lastIndexOf(".") >= 0) {
			String suffix = this.filename.substring(this.filename.lastIndexOf(".") + 1);
			if (suffix != null && suffix.trim().length() > 0) {
				if (suffix.equalsIgnoreCase("gif"))
					this.contentTypeTuple = ContentTypeTuple.GIF;
				if (suffix.equalsIgnoreCase("bmp"))
					this.contentTypeTuple = ContentTypeTuple.BMP;
				if (suffix.equalsIgnoreCase("jpeg") || suffix.equalsIgnoreCase("jpg"))
					this.contentTypeTuple = ContentTypeTuple.JPEG;
			}
		}
	}
}
