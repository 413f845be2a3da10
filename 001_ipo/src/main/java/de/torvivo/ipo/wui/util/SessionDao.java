/*
 * Stores plans keyed by id and one preview image in the HTTP session.
 */
package de.torvivo.ipo.wui.util;

import de.torvivo.ipo.persistence.domain.IpoPlan;

import javax.servlet.http.HttpSession;

public interface SessionDao
{
	public IpoPlan addOrUpdatePlan(HttpSession session, IpoPlan plan);
	
	public IpoPlan getPlan(HttpSession session, Long id);
	
	public void setPreview(HttpSession session, byte[] imageData);
	
	public byte[] getPreview(HttpSession session);

}
