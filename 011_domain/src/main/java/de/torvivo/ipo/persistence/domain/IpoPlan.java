/*
 * Persists a user's plan as two XML text columns, one for the operation tree and one for the
 * definitions, each paired with a transient parsed object. The XML getters render from the object
 * when one is set, while the object getters parse the stored XML when it is present. Because of
 * that, object edits reach the columns only once forceXml copies them over. Equality and hashing
 * use a flattened text of the owner's nickname, shortname, description and both XMLs.
 */
package de.torvivo.ipo.persistence.domain;

import de.torvivo.ipo.core.IpoDefSection;
import de.torvivo.ipo.core.IpoOpNode;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

@Entity
public class IpoPlan extends IpoBase implements Serializable {

	public static final String ACTIVE_STATE = "ACTIVE";
	public static final String REMOVED_STATE = "REMOVED";
	public static final String PLAN_TYPE_PLAN = "PLAN";

	String description;

	@Lob
	String planXml;

	@Transient
	IpoOpNode planNode;

	@Lob
	String defXml;

	@Transient
	IpoDefSection defSection;

	String shortname;

	boolean shared;

	Integer version;

	String state = ACTIVE_STATE;

	String type = PLAN_TYPE_PLAN;

	// Working with a customization plan 
	String customizationFor;

	@ManyToOne
	IpoUser user;

	public IpoUser getUser() {
		return user;
	}

	public void setUser(IpoUser user) {
		this.user = user;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPlanXml() {
		if (planNode != null) {
			return planNode.toXml();
		}
		return planXml;
	}

	public void setPlanXml(String planXml) {
		this.planXml = planXml;
	}

	public void setDefXml(String defXml) {
		this.defXml = defXml;
	}

	public String getDefXml() {
		if (defSection != null) {
			return defSection.toXml();
		}
		return defXml;
	}

	public String getShortname() {
		return shortname;
	}

	public void setShortname(String shortname) {
		this.shortname = shortname;
	}

	/**
	 * Prefers the stored XML and parses a new object on each call, so edits to a returned object
	 * are lost unless it is passed to setPlanNode and rendered by forceXml.
	 */
	public IpoOpNode getPlanNode() {
		if (planXml != null) {
			return IpoOpNode.fromXml(planXml);
		}
		return planNode;
	}

	public void setPlanNode(IpoOpNode planNode) {
		this.planNode = planNode;
	}

	public IpoDefSection getDefSection() {
		if (defXml != null) {
			return IpoDefSection.fromXml(defXml);
		}
		return defSection;
	}

	public void setDefSection(IpoDefSection defSection) {
		this.defSection = defSection;
	}

	public boolean isShared() {
		return shared;
	}

	public void setShared(boolean shared) {
		this.shared = shared;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof IpoPlan && obj != null) {
			IpoPlan o = (IpoPlan) obj;
			// Id, version, state, type and sharing are ignored, so two rows with the same content
			// compare equal.
			return o.getFlatString().equals(getFlatString());
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return getFlatString().hashCode(); 
	}

	private String getFlatString() {
		// Null parts become empty text, e.g. a plan with no user, shortname "a" and nothing else
		// flattens to ":a:::".
		return (getUser() != null ? nvl(getUser().getNickname(), "") : "") + ":" + nvl(getShortname(), "")
				+ ":" + nvl(getDescription(), "")
				+ ":" + nvl(getPlanXml(), "")
				+ ":" + nvl(getDefXml(), "");
	}

	private Object nvl(Object in, Object onNull) {
		if (in == null) {
			return onNull;
		}
		return in;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCustomizationFor() {
		return customizationFor;
	}

	public void setCustomizationFor(String customizationFor) {
		this.customizationFor = customizationFor;
	}

	public boolean isRemoved() {
		// Expects a non-null state; a new plan starts as ACTIVE.
		return getState().equals(REMOVED_STATE);
	}

	public Date getLastModified() {
		if (getUpdateDate() != null) {
			return getUpdateDate();
		} else if (getCreationDate() != null) {
			return getCreationDate();
		} else {
			// With neither date set, this returns the current time, so the value can differ
			// between calls.
			return new Date();
		}
	}

	public IpoPlan copy() {
		// Copies the XML text rather than the parsed objects, and keeps the same id and the same
		// user reference.
		IpoPlan copy = new IpoPlan();
		copy.setDefXml(getDefXml());
		copy.setPlanXml(getPlanXml());

		copy.setCreationDate(getCreationDate());
		copy.setDescription(getDescription());
		copy.setId(getId());
		copy.setVersion(getVersion());
		copy.setShared(isShared());
		copy.setShortname(getShortname());
		copy.setState(getState());
		copy.setType(getType());
		copy.setUpdateDate(getUpdateDate());
		copy.setUser(getUser());
		copy.setCustomizationFor(getCustomizationFor());

		return copy;
	}

	/**
	 * Force the XMLs being re-rendered from their object roots
	 */
	public void forceXml() {
		// Rendering through the getters makes the persisted Lob fields match the transient objects
		// when those are set.
		planXml = getPlanXml();
		defXml = getDefXml();
		
	}
	
}
