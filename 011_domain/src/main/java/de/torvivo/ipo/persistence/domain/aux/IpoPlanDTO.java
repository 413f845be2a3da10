package de.torvivo.ipo.persistence.domain.aux;

import com.thoughtworks.xstream.XStream;

import de.torvivo.ipo.core.IpoDefSection;
import de.torvivo.ipo.core.IpoOpNode;
import de.torvivo.ipo.persistence.domain.IpoBase;
import de.torvivo.ipo.persistence.domain.IpoPlan;

/**
 * Plain, non-persistent copy of an IpoPlan for XML exchange. The user field holds only the
 * nickname.
 */
public class IpoPlanDTO extends IpoBase {
	
	private static XStream _xstream;
	
	String description;
	String shortname;
	
	int version;
	String user;
	
	IpoDefSection defSection;

	IpoOpNode opTree;
	public String getDescription() {
		return description;
	}
	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * @return the shortname
	 */
	public String getShortname() {
		return shortname;
	}
	/**
	 * @param shortname the shortname to set
	 */
	public void setShortname(String shortname) {
		this.shortname = shortname;
	}
	/**
	 * @return the version
	 */
	public int getVersion() {
		return version;
	}
	/**
	 * @param version the version to set
	 */
	public void setVersion(int version) {
		this.version = version;
	}
	/**
	 * @return the user
	 */
	public String getUser() {
		return user;
	}
	/**
	 * @param user the user to set
	 */
	public void setUser(String user) {
		this.user = user;
	}
	/**
	 * @return the defSection
	 */
	public IpoDefSection getDefSection() {
		return defSection;
	}
	/**
	 * @param defSection the defSection to set
	 */
	public void setDefSection(IpoDefSection defSection) {
		this.defSection = defSection;
	}
	/**
	 * @return the opTree
	 */
	public IpoOpNode getOpTree() {
		return opTree;
	}
	/**
	 * @param opTree the opTree to set
	 */
	public void setOpTree(IpoOpNode opTree) {
		this.opTree = opTree;
	}

	public String toXml() {
		return _getXStream().toXML(this);
	}

	public static IpoPlanDTO fromXml(String xml) {
		return (IpoPlanDTO) _getXStream().fromXML(xml);
	}

	protected static synchronized XStream _getXStream() {
		// Built once on first use and reused afterwards.
		if (_xstream == null) {
			_xstream = new XStream();
			XStream.setupDefaultSecurity(_xstream);
			// Besides XStream's defaults, only classes in de.torvivo.ipo and its subpackages may
			// be created from XML.
			_xstream.allowTypesByWildcard(new String[] {"de.torvivo.ipo.**"});
			// Objects are written in full wherever they occur, with no reference attributes, so a
			// cyclic graph cannot be written.
			_xstream.setMode(XStream.NO_REFERENCES);
			IpoDefSection.addXStreamAliases(_xstream);
			IpoOpNode.addXStreamAliases(_xstream);
			// The root element is named IpoPlan even though the class is the DTO.
			_xstream.alias("IpoPlan", IpoPlanDTO.class);
		}
		return _xstream;
	}
	
	public static IpoPlanDTO fromPlan(IpoPlan planToDTO) {
		IpoPlanDTO dto = new IpoPlanDTO();
		dto.setCreationDate(planToDTO.getCreationDate());
		dto.setDefSection(planToDTO.getDefSection());
		dto.setDescription(planToDTO.getDescription());
		dto.setId(planToDTO.getId());
		dto.setOpTree(planToDTO.getPlanNode());
		dto.setShortname(planToDTO.getShortname());
		dto.setUpdateDate(planToDTO.getUpdateDate());
		// Without a user or a version, user stays null and version stays 0.
		if (planToDTO.getUser() != null)
			dto.setUser(planToDTO.getUser().getNickname());
		if (planToDTO.getVersion() != null)
			dto.setVersion(planToDTO.getVersion());
		return dto;
	}
}
