/*
 * Builds a sign-up panel: a Form bound to a RegistrationData bean shows nickname, email and two
 * password fields, and the Register button checks the bean with Bean Validation. With no
 * violations and an unused nickname, addUser stores a new user with a SHA-1 hex password and an
 * activation key. It then emails an activation link built from the servlet base URL, the
 * application base and that key, after which the listener's onClose runs. A taken nickname or any
 * violation only shows an error notification.
 */
package de.torvivo.ipo.wui.dialog.registration;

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

import de.torvivo.ipo.core.util.ActivationKey;
import de.torvivo.ipo.persistence.IpoDao;
import de.torvivo.ipo.persistence.domain.IpoUser;
import de.torvivo.ipo.service.EMail;
import de.torvivo.ipo.service.I_EmailService;
import de.torvivo.ipo.wui.ajax.IpoRemoteServiceImpl;
import de.torvivo.ipo.wui.dialog.E_TextResources;
import de.torvivo.ipo.wui.dialog.RegistrationData;
import de.torvivo.ipo.wui.dialog.interfaces.I_GlobalServices;

import java.text.MessageFormat;
import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;

import org.apache.commons.codec.digest.DigestUtils;

public class RegistrationForm extends VerticalLayout {

	/**
	 * Implemented by the owner; onClose is called only after addUser has returned, never on a
	 * validation error or a taken nickname.
	 */
	public interface I_RegistrationFormListener {
		void onClose();
	}

	private Form form;
	private RegistrationData registrationData;
	private I_GlobalServices globalServices;
	private I_RegistrationFormListener registrationFormListener;


	public RegistrationForm(I_GlobalServices globalServices, I_RegistrationFormListener rfl) {
		this.globalServices = globalServices;
		this.registrationFormListener = rfl;
		initUI();
	}

	private void initUI() {
		registrationData = new RegistrationData();
		BeanItem<RegistrationData> item = new BeanItem<RegistrationData>(registrationData);

		
		form = new Form();
		form.setImmediate(true);
		// Values failing field-level checks still reach the bean; the Bean Validation in the click
		// handler is what blocks registration.
		form.setInvalidCommitted(true);
		
		form.setFormFieldFactory(new MyFormFieldFactory());


		form.setItemDataSource(item);
		
		// The listed ids set which fields appear and in what order.
		form.setVisibleItemProperties(new Object[]{"nickname", "email", "password", "passwordRepetition"});
		addComponent(form);
		Button b = new Button("Register");
		addComponent(b);
		
		b.addListener(new Button.ClickListener() {
			public void buttonClick(Button.ClickEvent event) {
				Validator v = Validation.buildDefaultValidatorFactory().getValidator();
				Set<ConstraintViolation<RegistrationData>> violations = v.validate(registrationData);
				if (violations != null && violations.size() > 0) {
					getApplication().getMainWindow().showNotification(violations.toString(), Window.Notification.TYPE_ERROR_MESSAGE);
				}
				else {
					IpoRemoteServiceImpl iri = (IpoRemoteServiceImpl) globalServices.getIpoRemoteService();
					IpoDao dao = iri.getIpoDao();
					
					// A null result means the nickname is free; any non-null user blocks
					// registration with an error notification.
					IpoUser user = dao.findUserByNickname(registrationData.getNickname());
					if (user != null) {
						getApplication().getMainWindow().showNotification("nick name is in use", Window.Notification.TYPE_ERROR_MESSAGE);
					}
					else {
						addUser(registrationData);
						registrationFormListener.onClose();
					}
				}
			}
		});

	}

	/**
	 * Uses the default fields, but password and passwordRepetition become PasswordField instances
	 * that keep the caption the default factory derived.
	 */
	public static class MyFormFieldFactory extends DefaultFieldFactory {


	    public Field createField(Item item, Object propertyId, Component uiContext) {
	    	Field o = super.createField(item, propertyId, uiContext);
	    	if (propertyId.equals("password") || propertyId.equals("passwordRepetition")) {
	    		o = new PasswordField (o.getCaption());
	    	}
	    	// A TextField shows a null property value as an empty string rather than the text
	    	// "null".
	    	if (o instanceof TextField) {
	    		((TextField)o).setNullRepresentation("");
	    	}
	        return o;
	        
	    }
	}
	
	/**
	 * getPassword() is dereferenced for hashing, so a null password makes this method throw before
	 * anything is stored.
	 */
	private void addUser(RegistrationData registrationData) {
		IpoUser user = new IpoUser();
		user.setEmail(registrationData.getEmail());
		user.setNickname(registrationData.getNickname());
		user.setPassword(DigestUtils.shaHex(registrationData.getPassword().getBytes()));
		// Every new user starts with this fixed status code.
		user.setStatus("NC");

		IpoRemoteServiceImpl iri = (IpoRemoteServiceImpl) globalServices.getIpoRemoteService();
		IpoDao ipoDao = iri.getIpoDao();
		
		// The user is stored first, and the activation key is set afterwards and saved with a
		// second updateUser call.
		ipoDao.addUser(user);

		// send confirmation email
		user.setActivationKey(ActivationKey.generate());
		ipoDao.updateUser(user);
		String msg = globalServices.getResourceBundle().getString("msg.activation.mail");
		String subject = globalServices.getResourceBundle().getString("msg.activation.subject");
		// MessageFormat fills {0} with the nickname and {1} with the link; with servlet base URL
		// "B", app base "/A" and key "K", the link is "B/A/activation/K".
		msg = MessageFormat.format(msg, user.getNickname(), globalServices.getServletBaseURL() + globalServices.getAppBase() + "/activation/" + user.getActivationKey());

		I_EmailService esi = globalServices.getEmailService();
		EMail email = new EMail();
		email.setBodyText(msg);
		email.setReceiver(user.getEmail());
		email.setSubject(subject);
		
		// If sending throws, the user is already stored with its key, and neither the notice below
		// nor the listener's onClose is reached.
		esi.send(email);
		
		// The notice message receives the receiver's email address as its only argument.
		getApplication().getMainWindow().showNotification(globalServices.getMessageService().getMessageForKey(E_TextResources.ID_REGISTRATION_EMAIL_NOTICE, new Object[]{user.getEmail()}));
		
		
	}

}
