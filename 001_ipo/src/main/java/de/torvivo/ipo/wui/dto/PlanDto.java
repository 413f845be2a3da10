/*
 * Carries what the plan lists show of one plan, its id, version, name, author, description, dates
 * and execution count, as plain mutable fields; it is Serializable with a fixed serialVersionUID
 * so instances can be held where Java serialization is used.
 */
package de.torvivo.ipo.wui.dto;

import java.io.Serializable;
import java.util.Date;

/**
 * A plan as the plan lists show it.
 */
public class PlanDto implements Serializable {

	private static final long serialVersionUID = 1L;

	Long id;
	String version;
	String name;
	String author;
	String description;
	Date creationDate;
	Date updateDate;
	/**
	 * A primitive, so an unset count reads 0, while the unset id and dates read null.
	 */
	int executions;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	public int getExecutions() {
		return executions;
	}

	public void setExecutions(int executions) {
		this.executions = executions;
	}
}
