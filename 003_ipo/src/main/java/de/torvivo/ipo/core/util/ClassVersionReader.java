/*
 * Reads the header of a class file found on the classpath and returns its class-file format
 * version as "major.minor", or an empty string when the resource is missing or unreadable.
 */
package de.torvivo.ipo.core.util;

import java.io.DataInputStream;

public class ClassVersionReader {
    
    public static String getVersion(String className) {
        String cn = "/" + className.replace('.', '/') + ".class";
        String version = "";
        try {
            DataInputStream in = new DataInputStream(ClassVersionReader.class.getResourceAsStream(cn));
            // skip the magic number
            in.readInt();
            // The class-file header stores the minor version before the major version.
            int minor = in.readUnsignedShort();
            int major = in.readUnsignedShort();
            in.close();
            
            version = major + "." + minor;
        }
        catch (Exception e) {}
        return version;
    }
    
    public static void main(String[] args) {
        System.out.println("V: " + getVersion("java.lang.System"));
    }
}
