/*
 * Holds the old password, the new one and its repetition for a password change, with constraints a
 * validator checks: both passwords must be non-empty and isNewPasswordRepeated must hold.
 */
package de.torvivo.ipo.wui.dialog.profile;

import javax.validation.constraints.AssertTrue;

import org.hibernate.validator.constraints.NotEmpty;

/**
 * What the password change asks for; its constraints are the change's rules.
 */
public class ChangePasswordData {

	@NotEmpty
	String oldPassword;

	@NotEmpty
	String newPassword;

	String newPasswordRepetition;

	public String getOldPassword() {
		return oldPassword;
	}

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	public String getNewPasswordRepetition() {
		return newPasswordRepetition;
	}

	public void setNewPasswordRepetition(String newPasswordRepetition) {
		this.newPasswordRepetition = newPasswordRepetition;
	}

	@AssertTrue(message = "the password repetition differs from the new password")
	public boolean isNewPasswordRepeated() {
		// A null new password passes here, so only @NotEmpty reports it; "new" against "wen" gives
		// false.
		return newPassword == null || newPassword.equals(newPasswordRepetition);
	}
}
