/*
 * Keeps each plan in the HTTP session as two string attributes per id, plan XML and definition
 * XML, and rebuilds a bare plan from them on read; each session holds one preview image.
 */
package de.torvivo.ipo.wui.util;

import de.torvivo.ipo.core.util.PlanTool;
import de.torvivo.ipo.persistence.domain.IpoPlan;

import java.util.Date;

import javax.servlet.http.HttpSession;

public class SessionDaoImpl implements SessionDao
{

	@Override
	public IpoPlan addOrUpdatePlan(HttpSession session, IpoPlan plan)
	{
		// A plan without an id, or with an id below 1, gets the current time in milliseconds as
		// its id.
		Long id = new Long(new Date().getTime());
		if (plan.getId() == null || plan.getId() < 1)
		{
			plan.setId(id);
		}
		else
		{
			id = plan.getId();
		}

		plan.setPlanXml(null);
		PlanTool.indexPlan(plan);

		session.setAttribute("planXml" + id, plan.getPlanXml());
		session.setAttribute("planDef" + id, plan.getDefXml());
		return plan;
	}

	@Override
	public IpoPlan getPlan(HttpSession session, Long id)
	{
		String xml = (String) session.getAttribute("planXml" + id);
		String def = (String) session.getAttribute("planDef" + id);

		// Missing attributes give null XML, and no field besides the id and the two XML strings is
		// restored.
		IpoPlan plan = new IpoPlan();
		plan.setId(id);
		plan.setPlanXml(xml);
		plan.setDefXml(def);

		return plan;
	}

	@Override
	public void setPreview(HttpSession session, byte[] imageData)
	{
		session.setAttribute("preview", imageData);
	}

	@Override
	public byte[] getPreview(HttpSession session)
	{
		return (byte[]) session.getAttribute("preview");
	}
}
