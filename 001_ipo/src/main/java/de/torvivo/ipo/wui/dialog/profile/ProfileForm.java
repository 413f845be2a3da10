/*
 * Builds a password-change panel: a Vaadin Form bound through a BeanItem to a ChangePasswordData
 * bean shows three password fields, and the button checks that bean with Bean Validation. With no
 * violations, the user is loaded again by the current user's nickname, and the SHA-1 hex of the
 * entered old password is compared with the stored value. On a match, the new password's hash is
 * saved, a confirmation is shown and the listener's onClose runs. A wrong old password only shows
 * an error notification.
 */
package de.torvivo.ipo.wui.dialog.profile;

import com.vaadin.data.Item;
import com.vaadin.data.util.BeanItem;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.DefaultFieldFactory;
import com.vaadin.ui.Field;
import com.vaadin.ui.Form;
import com.vaadin.ui.PasswordField;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import de.torvivo.ipo.persistence.IpoDao;
import de.torvivo.ipo.persistence.domain.IpoUser;
import de.torvivo.ipo.wui.ajax.IpoRemoteServiceImpl;
import de.torvivo.ipo.wui.dialog.E_TextResources;
import de.torvivo.ipo.wui.dialog.interfaces.I_GlobalServices;

import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;

import org.apache.commons.codec.digest.DigestUtils;

public class ProfileForm extends VerticalLayout {
	/**
	 * Implemented by the owner of this panel; onClose is called only after a password was changed
	 * and saved.
	 */
	public interface I_ProfileFormListener {
		void onClose();
	}
	
	I_GlobalServices globalServices;
	I_ProfileFormListener profileFormListener;

	
	private Form form;

	/**
	 * The form writes into this same instance, and the click handler validates and reads it, so
	 * both must refer to one object.
	 */
	private ChangePasswordData changePasswordData;

	public ProfileForm(I_GlobalServices globalServices, I_ProfileFormListener profileFormListener) {
		this.globalServices = globalServices;
		this.profileFormListener = profileFormListener;
		initUI();
	}

	private void initUI() {
		changePasswordData = new ChangePasswordData();
		BeanItem<ChangePasswordData> item = new BeanItem<ChangePasswordData>(changePasswordData);

		
		form = new Form();
		form.setImmediate(true);
		// Values that fail field-level checks still reach the bean, so the Bean Validation run in
		// the click handler decides what is accepted.
		form.setInvalidCommitted(true);
		
		form.setFormFieldFactory(new MyFormFieldFactory());


		form.setItemDataSource(item);
		
		// The order of these ids sets the field order, and bean properties not listed here get no
		// field.
		form.setVisibleItemProperties(new Object[]{"oldPassword", "newPassword", "newPasswordRepetition"});
		addComponent(form);
		Button b = new Button("Change password");
		addComponent(b);
		
		b.addListener(new Button.ClickListener() {
			public void buttonClick(Button.ClickEvent event) {
				Validator v = Validation.buildDefaultValidatorFactory().getValidator();
				Set<ConstraintViolation<ChangePasswordData>> violations = v.validate(changePasswordData);
				// Any violation shows the raw toString of the violation set and stops; nothing is
				// looked up or stored.
				if (violations != null && violations.size() > 0) {
					getApplication().getMainWindow().showNotification(violations.toString(), Window.Notification.TYPE_ERROR_MESSAGE);
				}
				else {
					IpoRemoteServiceImpl iri = (IpoRemoteServiceImpl) globalServices.getIpoRemoteService();
					IpoDao dao = iri.getIpoDao();
					
					IpoUser ipoUser = globalServices.getCurrentUser();
					// The user is fetched again through the DAO, and that fetched object is the
					// one whose password is changed and passed to updateUser.
					IpoUser user = dao.findUserByNickname(ipoUser.getNickname());
					
					// Passwords are kept as SHA-1 hex strings; getBytes uses the platform default
					// charset, so the hash of non-ASCII input depends on it.
					if(user.getPassword().equals(DigestUtils.shaHex(changePasswordData.getOldPassword().getBytes()))) {
						user.setPassword(DigestUtils.shaHex(changePasswordData.getNewPassword().getBytes()));
						dao.updateUser(user);
						getApplication().getMainWindow().showNotification(globalServices.getMessageService().getMessageForKey(E_TextResources.ID_PROFILE_PASSWORD_CHANGED));
						profileFormListener.onClose();
					}
					else {
						getApplication().getMainWindow().showNotification(globalServices.getMessageService().getMessageForKey(E_TextResources.ID_ERROR_WRONG_PASSWORD), Window.Notification.TYPE_ERROR_MESSAGE);
					}
					
				}
			}
		});

	}

	/**
	 * Uses the default fields except for the three password properties, which become PasswordField
	 * instances that keep the caption the default factory derived.
	 */
	public static class MyFormFieldFactory extends DefaultFieldFactory {


	    public Field createField(Item item, Object propertyId, Component uiContext) {
	    	Field o = super.createField(item, propertyId, uiContext);
	    	if (propertyId.equals("oldPassword")
	    			|| propertyId.equals("newPassword")
	    			|| propertyId.equals("newPasswordRepetition")) {
	    		o = new PasswordField (o.getCaption());
	    	}
	    	// Any resulting TextField shows a null property value as an empty string instead of
	    	// the text "null".
	    	if (o instanceof TextField) {
	    		((TextField)o).setNullRepresentation("");
	    	}
	        return o;
	        
	    }
	}

}
