/*
 * Exposes the DAO, plus a version-string query, as an EJB remote interface.
 */
package de.torvivo.ipo.persistence;

import javax.ejb.Remote;

@Remote
public interface IpoDaoRemote extends IpoDao {

	public abstract String getVersion();

}
