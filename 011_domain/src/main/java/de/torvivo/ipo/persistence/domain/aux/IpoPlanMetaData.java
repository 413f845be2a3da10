package de.torvivo.ipo.persistence.domain.aux;

/**
 * The boxed Long fields stay null until set.
 */
public class IpoPlanMetaData {
	
	Long planId;
	Long executions;
	Long version;
	String[] myTags;
	
	/**
	 * @return the myTags
	 */
	public String[] getMyTags() {
		// The array itself is handed out and kept, not copied, so changes made by a caller show up
		// here.
		return myTags;
	}

	/**
	 * @param myTags the myTags to set
	 */
	public void setMyTags(String[] myTags) {
		this.myTags = myTags;
	}

	/**
	 * @return the executions
	 */
	public Long getExecutions() {
		return executions;
	}
	
	/**
	 * @param executions the executions to set
	 */
	public void setExecutions(Long executions) {
		this.executions = executions;
	}
	
	/**
	 * @return the planId
	 */
	public Long getPlanId() {
		return planId;
	}
	
	/**
	 * @param planId the planId to set
	 */
	public void setPlanId(Long planId) {
		this.planId = planId;
	}
	
	/**
	 * @return the version
	 */
	public Long getVersion() {
		return version;
	}
	/**
	 * @param version the version to set
	 */
	public void setVersion(Long version) {
		this.version = version;
	}
}
