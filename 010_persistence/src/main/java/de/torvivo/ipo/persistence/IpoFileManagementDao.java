/*
 * Declares storage operations for file resources: add, update and delete one, find one by name or
 * id, and list the resources, or only their names, for a type.
 */
package de.torvivo.ipo.persistence;

import de.torvivo.ipo.resources.I_IpoFileResource;

import java.util.List;

public abstract interface IpoFileManagementDao {
	public abstract void deleteFile(I_IpoFileResource fileResource);

	public abstract I_IpoFileResource findFileByName(String name);

	public abstract void addFile(I_IpoFileResource fileResource);

	public abstract void updateFile(I_IpoFileResource fileResource);

	public abstract I_IpoFileResource findFileById(Long id);

	public abstract List<I_IpoFileResource> findFilesByType(String type);

	public abstract String[] getFileNamesByType(String type);

}
