package de.torvivo.ipo.service.pkg;

/*
 * Currently an OpEntry is only a BeanEntry
 */
public class OpEntry extends BeanEntry
{
}
