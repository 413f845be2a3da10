/*
 * Interface that returns collections of bean definitions and file resources, with string constants
 * for the files, beandefs and mimetypes entries.
 */
package de.torvivo.ipo.resources.bundle;

import de.torvivo.ipo.resources.I_IpoBeanDefinition;
import de.torvivo.ipo.resources.I_IpoFileResource;

import java.util.Collection;

public interface I_IpoResourceBundle {

    public static final String FILES_FOLDER="files";
    public static final String BEANDEFS_FOLDER="beandefs";
    public static final String MIMEMAP="mimetypes";


    public Collection<I_IpoBeanDefinition> getBeanDefinitions();

    public Collection<I_IpoFileResource> getFiles();

}
