/*
 * Holds one package's descriptive fields and its bean and op entry lists, and converts itself to
 * and from XML through one shared XStream instance. PackageRegistry calls fromXml on each spec
 * resource it finds. The aliases set in _getXStream fix the element names such XML must use.
 */
package de.torvivo.ipo.service.pkg;

import com.thoughtworks.xstream.XStream;

public class PackageSpec
{
    String mnemonic;
    String name;
    String description;
    String version;
    String vendor;

    Boolean deprecated;
    BeanEntry[] beanEntries;
    OpEntry[] opEntries;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public BeanEntry[] getBeanEntries()
    {
        return beanEntries;
    }

    public void setBeanEntries(BeanEntry[] beanEntries)
    {
        this.beanEntries = beanEntries;
    }

    public String toXml()
    {
        return _getXStream().toXML(this);
    }

    public static PackageSpec fromXml(String xml)
    {
        return (PackageSpec) _getXStream().fromXML(xml);
    }

    /**
     * Built on the first call to _getXStream, then reused for every toXml and fromXml call.
     */
    static XStream _xstream = null;

    private static XStream _getXStream()
    {
        if (_xstream == null)
        {
            _xstream = new XStream();
            // Repeated objects are written out in full rather than as references to earlier
            // elements.
            _xstream.setMode(XStream.NO_REFERENCES);
            // fromXml accepts these three classes; other classes are rejected unless XStream's own
            // defaults allow them.
            _xstream.allowTypes(new Class[] { PackageSpec.class, BeanEntry.class, OpEntry.class });
            // The root element is PackageSpec, and the entry lists are BeanEntries and OpEntries
            // holding BeanEntry or OpEntry elements. Other fields, such as mnemonic and clazz,
            // keep their Java names as element names.
            _xstream.alias("PackageSpec", PackageSpec.class);
            _xstream.alias("OpEntry", OpEntry.class);
            _xstream.alias("BeanEntry", BeanEntry.class);
            _xstream.aliasField("BeanEntries", PackageSpec.class, "beanEntries");
            _xstream.aliasField("OpEntries", PackageSpec.class, "opEntries");
        }
        return _xstream;
    }

    public String getVersion()
    {
        return version;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public String getVendor()
    {
        return vendor;
    }

    public void setVendor(String vendor)
    {
        this.vendor = vendor;
    }

    public Boolean getDeprecated()
    {
        return deprecated;
    }

    public void setDeprecated(Boolean deprecated)
    {
        this.deprecated = deprecated;
    }

    public OpEntry[] getOpEntries()
    {
        return opEntries;
    }

    public void setOpEntries(OpEntry[] opEntries)
    {
        this.opEntries = opEntries;
    }

    public String getMnemonic()
    {
        return mnemonic;
    }

    public void setMnemonic(String mnemonic)
    {
        this.mnemonic = mnemonic;
    }
}
