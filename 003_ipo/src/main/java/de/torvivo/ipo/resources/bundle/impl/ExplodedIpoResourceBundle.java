/*
 * Loads a resource bundle laid out as a directory tree: an optional mimetypes properties file,
 * file resources under files/ and JAXB bean definition XML under beandefs/, all read eagerly by
 * the constructor into in-memory maps. Both trees are walked breadth-first, every readable regular
 * file in each directory is loaded, and unreadable or unparsable files are logged and skipped
 * instead of failing the bundle. The mime map is read first because file types are resolved from
 * it during the file scan. Files are keyed by their path relative to files/ with forward slashes,
 * bean definitions by name.
 */
package de.torvivo.ipo.resources.bundle.impl;

import de.torvivo.ipo.persistence.domain.IpoBeanDefinition;
import de.torvivo.ipo.persistence.domain.IpoFileResource;
import de.torvivo.ipo.resources.I_IpoBeanDefinition;
import de.torvivo.ipo.resources.I_IpoFileResource;
import de.torvivo.ipo.resources.bundle.I_IpoResourceBundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Queue;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExplodedIpoResourceBundle implements I_IpoResourceBundle {

	/**
	 * The path to the filesystem bundle
	 */
	private String filePath;

	/**
	 * Mappings between file suffixes and mimetypes, read from a .properties
	 * style file, i.e. jpg=image/jpeg
	 */
	private Map<String, String> mimeTypePerSuffixMap = new HashMap<String, String>();

	/**
	 * The local _file cache
	 */
	private Map<String, I_IpoFileResource> _files = new HashMap<String, I_IpoFileResource>();

	/**
	 * The local bean definition cache
	 */
	private Map<String, I_IpoBeanDefinition> _beans = new HashMap<String, I_IpoBeanDefinition>();

	Log log = LogFactory.getLog(ExplodedIpoResourceBundle.class);

	public ExplodedIpoResourceBundle(String filePath) {
		this.filePath = filePath;
		init();
	}

	private void init() {
		scanMimeMap();

		// Scan the files
		scanFiles();

		// Scan the beandefinitions
		scanBeanDefinitions();
	}

	/**
	 * Returns the folder $filePath/files/ and all of its subdirectories
	 */
	private List<String> getFileDirectories() {
		return getDirectories(filePath + File.separator + "files");
	}

	/**
	 * Returns the folder $filePath/beandefs/ and all of its subdirectories
	 */
	private List<String> getBeanDirectories() {
		return getDirectories(filePath + File.separator + "beandefs");
	}

	/**
	 * Returns a given root folder and all of its subdirectories
	 */
	private List<String> getDirectories(String rootFolder) {
		File dir = new File(rootFolder);

		List<String> directories = new ArrayList<String>();

		Queue<String> dirQueue = new LinkedList<String>();

		// The root is listed even when it does not exist; the scans check each directory again and
		// log a warning for a missing one.
		dirQueue.add(rootFolder);
		directories.add(rootFolder);

		// Each subdirectory is both queued for its own children and recorded, so the list runs
		// root first, then each level in turn; subdirectories are stored as absolute paths while
		// the root keeps the form it was given.
		while (!dirQueue.isEmpty()) {
			String nextElement = dirQueue.poll();
			File nextElementFile = new File(nextElement);
			if (nextElementFile.exists() && nextElementFile.isDirectory()) {
				for (File child : nextElementFile.listFiles()) {
					if (child.isDirectory()) {
						dirQueue.add(child.getAbsolutePath());
						directories.add(child.getAbsolutePath());
					}
				}
			}

		}
		return directories;
	}

	private String getFilesAbsolutePath() {
		return new File(filePath + File.separator + "files").getAbsolutePath();
	}

	private void scanMimeMap() {
		File mimeMapFile = new File(filePath + File.separator + "mimetypes");
		// A missing or unreadable mimetypes file leaves the map empty, so file types fall back to
		// the raw suffix.
		if (mimeMapFile.exists() && mimeMapFile.isFile() && mimeMapFile.canRead()) {
			Properties props = new Properties();
			try {
				props.load(new FileReader(mimeMapFile));
			} catch (Exception e) {
				log.warn("Unable to read mimemap file " + mimeMapFile.getAbsolutePath());
				// Returning before the copy loop leaves the map empty on a parse failure as well.
				return;
			}
			for (Object key : props.keySet()) {
				mimeTypePerSuffixMap.put(key.toString(), props.getProperty(key.toString()));
			}
		}
	}

	private void scanFiles() {
		String filesAbsolutePath = getFilesAbsolutePath();
		List<String> fileDirectories = getFileDirectories();
		if (fileDirectories != null) {
			for (String directory : fileDirectories) {
				File dirFile = new File(directory);
				if (dirFile.exists() && dirFile.isDirectory()) {
					File[] files = dirFile.listFiles();
					if (files != null) {
						for (File file : files) {
							// Only regular files are loaded here; subdirectories appear as their
							// own entries in the directory list.
							if (file.isDirectory() || !file.canRead()) {
								continue;
							}
							IpoFileResource ipoFileResource = new IpoFileResource();

							byte[] content = null;
							try {
								content = FileUtils.readFileToByteArray(file);
							} catch (Throwable t) {
								// Just skip the file
								log.warn("Unable to read " + file.getAbsolutePath());
								continue;
							}
							String suffix = "";
							// The suffix starts after the first dot, so archive.tar.gz gives
							// tar.gz and a name without a dot gives an empty suffix; with
							// jpg=image/jpeg in the map, photo.jpg gets type image/jpeg, otherwise
							// the type is the suffix itself.
							if (file.getName().indexOf(".") >= 0) {
								suffix = file.getName().substring(file.getName().indexOf(".") + 1);
							}
							String type = suffix;
							if (getMimeTypePerSuffixMap() != null && mimeTypePerSuffixMap.containsKey(suffix))
								type = getMimeTypePerSuffixMap().get(suffix);

							ipoFileResource.setContent(content);
							String thisAbsolutePath = file.getAbsolutePath();
							String filename = file.getName();
							// Strips the files root so the name is relative:
							// <root>/files/img/a.png leaves /img/a.png, backslashes become
							// slashes, and the leading slash is cut to give img/a.png. A file
							// outside that root keeps only its plain name.
							if (thisAbsolutePath.startsWith(filesAbsolutePath)) {
								filename = thisAbsolutePath.substring(filesAbsolutePath.length());
							}
							filename = filename.replaceAll("\\\\","/");
							if(filename.startsWith("/")) {
								filename = filename.substring(1);
							}
							ipoFileResource.setName(filename);
							ipoFileResource.setType(type);
							_files.put(ipoFileResource.getName(), ipoFileResource);
						}
					}
				} else {
					log.warn(directory + " does not exist or is not a directory.");
				}
			}
		}
	}

	private void scanBeanDefinitions() {
		JAXBContext jaxbContext = null;
		Unmarshaller unmarshaller = null;
		// If JAXB cannot start, the unmarshaller stays null and each bean file then fails inside
		// the per-file catch, so every one is logged and skipped.
		try {
			jaxbContext = JAXBContext.newInstance(IpoBeanDefinition.class);
			unmarshaller = jaxbContext.createUnmarshaller();
		} catch (Throwable t) {
			// We don't need to read beans if we cannot boot jaxb.
			log.warn("Unable to instantiate JAXB context." +
					"No bean definitions will be read.");
		}
		List<String> beanDirectories = getBeanDirectories();
		if (beanDirectories != null) {
			for (String directory : beanDirectories) {
				File dirFile = new File(directory);
				if (dirFile.exists() && dirFile.isDirectory()) {
					File[] files = dirFile.listFiles();
					if (files != null) {
						for (File file : files) {
							if (file.isDirectory() || !file.canRead()) {
								continue;
							}
							// try-with-resources closes the stream even when parsing fails.
							try (InputStream in = new FileInputStream(file)) {
								// Parse without DTDs and external entities
								XMLInputFactory xif = XMLInputFactory.newInstance();
								xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
								xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
								IpoBeanDefinition ibd = (IpoBeanDefinition) unmarshaller
										.unmarshal(xif.createXMLStreamReader(in));
								// Definitions are keyed by name alone, so of two files with the
								// same bean name, even of different types, only the last one read
								// stays; the zip bundle keeps a list instead.
								_beans.put(ibd.getName(), ibd);

							} catch (Throwable t) {
								// Just skip the file
								log.warn("Unable to read IpoBeanDefinition from " + file.getAbsolutePath());
								continue;
							}

						}
					}
				} else {
					log.warn(directory + " does not exist or is not a directory.");
				}
			}
		}
	}

	/**
	 * Returns live views of the internal maps, not copies.
	 */
	public Collection<I_IpoBeanDefinition> getBeanDefinitions() {
		return _beans.values();
	}

	public Collection<I_IpoFileResource> getFiles() {
		return _files.values();
	}

	/**
	 * Accepts an existing directory that contains a beandefs or files entry, which only has to
	 * exist and need not be a directory; a null or missing path gives false.
	 */
	public static boolean supports(String filepath) {
		if (filepath == null)
			return false;

		File file = new File(filepath);
		String filename = file.getAbsolutePath();
		if (!file.exists() || !file.isDirectory())
			return false;
		if (new File(filename + File.separator + "beandefs").exists()
				|| new File(filename + File.separator + "files").exists()) {
			return true;
		}
		return false;
	}

	public String getFilePath() {
		return filePath;
	}

	/**
	 * Setting a new path does not rescan; the maps still hold what init read from the old path.
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public Map<String, String> getMimeTypePerSuffixMap() {
		return mimeTypePerSuffixMap;
	}
}
