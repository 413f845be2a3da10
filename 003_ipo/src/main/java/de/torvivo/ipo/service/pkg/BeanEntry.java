/*
 * Holds one spec entry: a class name, optional alias names and a deprecated flag. XStream fills it
 * from package-spec XML through PackageSpec, and PackageRegistry reads the class name and aliases.
 */
package de.torvivo.ipo.service.pkg;

public class BeanEntry
{
    Boolean deprecated;
    String clazz;
    String[] aliases;

    public String getClazz()
    {
        return clazz;
    }

    public void setClazz(String clazz)
    {
        this.clazz = clazz;
    }

    public String[] getAliases()
    {
        return aliases;
    }

    public void setAliases(String[] aliases)
    {
        this.aliases = aliases;
    }

    public Boolean getDeprecated()
    {
        return deprecated;
    }

    public void setDeprecated(Boolean deprecated)
    {
        this.deprecated = deprecated;
    }
}
