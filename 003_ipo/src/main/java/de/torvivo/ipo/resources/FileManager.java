/*
 * Looks up stored file resources by name through IpoFileManagementDao and registers itself with
 * Ipo as the value converter for "file", so a converted value is the file of that name and the
 * type argument is ignored.
 */
package de.torvivo.ipo.resources;

import de.torvivo.ipo.core.Ipo;
import de.torvivo.ipo.core.ValueConverter;
import de.torvivo.ipo.persistence.IpoFileManagementDao;

public class FileManager implements ValueConverter
{

	IpoFileManagementDao ipoFileManagementDao;

	public FileManager()
	{
		Ipo.registerValueConverter("file", this);
	}

	public I_IpoFileResource getFileByName(String name)
	{
		return getIpoFileManagementDao().findFileByName(name);
	}

	/**
	 * The lookup result, possibly null, is passed unchecked to the DAO delete.
	 */
	public void deleteFile(String name)
	{
		I_IpoFileResource ifr = getIpoFileManagementDao().findFileByName(name);
		getIpoFileManagementDao().deleteFile(ifr);
	}

	public Object convert(String type, String value)
	{
		return getFileByName(value);
	}

	public IpoFileManagementDao getIpoFileManagementDao()
	{
		return ipoFileManagementDao;
	}

	public void setIpoFileManagementDao(IpoFileManagementDao ipoFileManagementDao)
	{
		this.ipoFileManagementDao = ipoFileManagementDao;
	}
}
