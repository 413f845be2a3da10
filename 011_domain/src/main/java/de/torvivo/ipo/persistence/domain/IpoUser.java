package de.torvivo.ipo.persistence.domain;

import java.io.Serializable;
import java.util.Arrays;

import javax.persistence.Entity;

/**
 * A registered user. The password is kept as SHA-1 hex, status is "NC" until the account is
 * activated and "OK" after, roles is a comma-separated list such as "admin".
 */
@Entity
public class IpoUser extends IpoBase implements Serializable {

	private static final long serialVersionUID = 1L;

	String nickname;

	String email;

	String password;

	String status;

	String roles;

	String activationKey;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRoles() {
		return roles;
	}

	public void setRoles(String roles) {
		this.roles = roles;
	}

	public String getActivationKey() {
		return activationKey;
	}

	public void setActivationKey(String activationKey) {
		this.activationKey = activationKey;
	}

	public boolean hasRole(String role) {
		return getRoles() != null && Arrays.asList(getRoles().split("\\s*,\\s*")).contains(role);
	}
}
