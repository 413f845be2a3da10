package de.torvivo.ipo.persistence.domain;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;

/**
 * One stored version of a plan: the content the plan had when it got that version number.
 */
@Entity
public class IpoPlanV extends IpoBase implements Serializable {

	private static final long serialVersionUID = 1L;

	@ManyToOne
	IpoPlan currentPlan;

	Integer version;

	@Lob
	String planXml;

	@Lob
	String defXml;

	String shortname;

	String description;

	public IpoPlanV() {
	}

	/**
	 * Snapshots the plan's current version number and content.
	 */
	public IpoPlanV(IpoPlan plan) {
		this.currentPlan = plan;
		this.version = plan.getVersion();
		this.planXml = plan.getPlanXml();
		this.defXml = plan.getDefXml();
		this.shortname = plan.getShortname();
		this.description = plan.getDescription();
	}

	public IpoPlan getCurrentPlan() {
		return currentPlan;
	}

	public Integer getVersion() {
		return version;
	}

	/**
	 * The plan as it was in this version: an unmanaged plan with the current plan's id, user and
	 * dates, and this version's number and content.
	 */
	public IpoPlan getPlanVersion() {
		IpoPlan plan = getCurrentPlan().copy();
		plan.setVersion(version);
		plan.setPlanXml(planXml);
		plan.setDefXml(defXml);
		plan.setShortname(shortname);
		plan.setDescription(description);
		return plan;
	}
}
