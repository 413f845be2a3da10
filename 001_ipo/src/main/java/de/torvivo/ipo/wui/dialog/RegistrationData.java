/*
 * Holds the four values of the registration form and states its rules as Bean Validation
 * constraints: nickname, email and password must be non-empty, email must be well formed, and
 * isPasswordRepeated ties the repetition to the password; a validator reports each broken rule
 * with its message.
 */
package de.torvivo.ipo.wui.dialog;

import javax.validation.constraints.AssertTrue;

import org.hibernate.validator.constraints.Email;
import org.hibernate.validator.constraints.NotEmpty;

/**
 * What the registration form asks for; its constraints are the registration's rules.
 */
public class RegistrationData {

	@NotEmpty
	String nickname;

	@NotEmpty
	@Email
	String email;

	@NotEmpty
	String password;

	String passwordRepetition;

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

	public String getPasswordRepetition() {
		return passwordRepetition;
	}

	public void setPasswordRepetition(String passwordRepetition) {
		this.passwordRepetition = passwordRepetition;
	}

	@AssertTrue(message = "the password repetition differs from the password")
	public boolean isPasswordRepeated() {
		// A null password counts as repeated, which leaves that case to @NotEmpty; "pw" against
		// "wp" or against null gives false.
		return password == null || password.equals(passwordRepetition);
	}
}
