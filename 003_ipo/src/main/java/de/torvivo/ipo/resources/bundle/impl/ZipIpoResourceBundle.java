/*
 * Loads a resource bundle from a zip archive in one pass in the constructor: an optional mimetypes
 * entry, each files/ entry as a file resource and each beandefs/ entry as a JAXB bean definition,
 * kept in lists in archive order. The archive is opened once and closed in finally, so the getters
 * only serve what init filled in. Failures on single entries are logged and skipped; a failure
 * starting JAXB or opening the archive leaves both lists empty.
 */
package de.torvivo.ipo.resources.bundle.impl;

import de.torvivo.ipo.persistence.domain.IpoBeanDefinition;
import de.torvivo.ipo.persistence.domain.IpoFileResource;
import de.torvivo.ipo.resources.I_IpoBeanDefinition;
import de.torvivo.ipo.resources.I_IpoFileResource;
import de.torvivo.ipo.resources.bundle.I_IpoResourceBundle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ZipIpoResourceBundle implements I_IpoResourceBundle {

	String filePath;

	List<I_IpoFileResource> _files = new ArrayList<I_IpoFileResource>();
	List<I_IpoBeanDefinition> _beans = new ArrayList<I_IpoBeanDefinition>();

	Log log = LogFactory.getLog(ZipIpoResourceBundle.class);

	private Map<String, String> mimeTypePerSuffixMap = new HashMap<String, String>();

	/**
	 * Created once in init and shared by every addBeanResource call, so beans can only be read
	 * while init runs.
	 */
	JAXBContext jaxbContext = null;
	Unmarshaller unmarshaller = null;

	public ZipIpoResourceBundle(String filePath) {
		this.filePath = filePath;
		init();
	}

	private void init() {
		ZipFile zip = null;
		try {
			jaxbContext = JAXBContext.newInstance(IpoBeanDefinition.class);
			unmarshaller = jaxbContext.createUnmarshaller();

			zip = new ZipFile(new File(filePath));

			if (zip.getEntry("mimetypes") != null) {
				Properties props = new Properties();
				try {
					props.load(zip.getInputStream(zip.getEntry("mimetypes")));
				} catch (Exception e) {
					log.warn("Unable to read mimemap entry");
					return;
				}
				for (Object key : props.keySet()) {
					mimeTypePerSuffixMap.put(key.toString(), props.getProperty(key.toString()));
				}
			}

			// Directory entries are skipped, and entries outside files/ and beandefs/, the
			// mimetypes entry included, are otherwise ignored.
			Enumeration<? extends ZipEntry> zipEnum = zip.entries();
			while (zipEnum.hasMoreElements()) {
				ZipEntry entry = zipEnum.nextElement();
				if (entry.isDirectory())
					continue;

				if (entry.getName().startsWith("files/")) {
					addFileResource(zip, entry);
				} else if (entry.getName().startsWith("beandefs/")) {
					addBeanResource(zip, entry);
				}

			}

		} catch (Throwable t) {
			// Just an invalid zip
			log.warn("Unable to read the resource bundle " + filePath, t);
		} finally {
			IOUtils.closeQuietly(zip);
		}

	}

	private void addBeanResource(ZipFile zip, ZipEntry entry) {
		try {
			InputStream stream = zip.getInputStream(entry);
			// Parse without DTDs and external entities
			XMLInputFactory xif = XMLInputFactory.newInstance();
			xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			// Definitions are appended, so unlike the exploded bundle several definitions with the
			// same name are all kept.
			IpoBeanDefinition ibd = (IpoBeanDefinition) unmarshaller
					.unmarshal(xif.createXMLStreamReader(stream));
			_beans.add(ibd);
		} catch (Throwable t) {
			// Just skip the file
			log
					.warn("Unable to read IpoBeanDefinition from "
							+ entry.getName());
		}
	}

	private void addFileResource(ZipFile zip, ZipEntry entry) {
		try {
			IpoFileResource ipoFileResource = new IpoFileResource();

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			InputStream is = zip.getInputStream(entry);
			byte[] buffer = new byte[8192];
			int read = 0;
			while ((read = is.read(buffer)) != -1) {
				bos.write(buffer, 0, read);
			}
			is.close();

			// Same suffix rule as the exploded bundle, applied to the full entry name, so a dot in
			// a folder name counts: files/v1.2/a gives suffix 2/a.
			String suffix = "";
			if (entry.getName().indexOf(".") >= 0) {
				suffix = entry.getName().substring(
						entry.getName().indexOf(".") + 1);
			}
			String type = suffix;
			if (getMimeTypePerSuffixMap() != null
					&& mimeTypePerSuffixMap.containsKey(suffix))
				type = getMimeTypePerSuffixMap().get(suffix);

			ipoFileResource.setContent(bos.toByteArray());

			// getSize is -1 when the archive records no size, which also triggers this warning;
			// the content is kept either way.
			if (ipoFileResource.getContent().length != entry.getSize()) {
				log.warn("Not all bytes read from entry: " + entry.getName());
			}

			// Cutting the five characters of "files" and then the slash turns files/img/a.png into
			// img/a.png, the same name the exploded bundle produces.
			String filename = entry.getName().substring("files".length());
			if (filename.startsWith("/")) {
				filename = filename.substring(1);
			}
			ipoFileResource.setName(filename);
			ipoFileResource.setType(type);
			_files.add(ipoFileResource);
		} catch (Exception e) {
			log.warn("Unable to read file entry " + entry.getName(), e);
		}

	}

	/**
	 * Returns the internal lists themselves, so changes by callers change the bundle's contents.
	 */
	public Collection<I_IpoBeanDefinition> getBeanDefinitions() {
		return _beans;
	}

	public Collection<I_IpoFileResource> getFiles() {
		return _files;
	}

	/**
	 * Returns true only for a readable zip with at least one beandefs/ or files/ entry; a
	 * directory, a non-zip file or a null path gives false, the last through the caught exception.
	 */
	public static boolean supports(String filepath) {
		ZipFile zip = null;
		try {
			File zipfile = new File(filepath);
			if (zipfile.isDirectory())
				return false;
			zip = new ZipFile(new File(filepath));
			Enumeration<? extends ZipEntry> entryEnum = zip.entries();
			while (entryEnum.hasMoreElements()) {
				ZipEntry entry = entryEnum.nextElement();
				if (entry.getName().startsWith("beandefs/")
						|| entry.getName().startsWith("files/")) {
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			return false;
		} finally {
			IOUtils.closeQuietly(zip);
		}
	}

	public Map<String, String> getMimeTypePerSuffixMap() {
		return mimeTypePerSuffixMap;
	}
}
