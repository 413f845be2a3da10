/*
 * Builds an administration panel with three actions: uploading a resource file, opening a resource
 * download address, and closing the panel. An uploaded file is written to a temporary file. If it
 * is recognised as a zip resource bundle, its bean definitions and files are imported through the
 * DAO taken from the Spring context, skipping any that already exist, and a notification reports
 * the counts. The receiver and the success listener share the uploadFile field, so the listener
 * reads the file the receiver last created. The Close button calls the registered close listener,
 * which must be set before it is pressed.
 */
package de.torvivo.ipo.wui.dialog;

import com.vaadin.terminal.ExternalResource;
import com.vaadin.terminal.gwt.server.WebApplicationContext;
import com.vaadin.ui.Button;
import com.vaadin.ui.Upload;
import com.vaadin.ui.VerticalLayout;

import de.torvivo.ipo.persistence.IpoDao;
import de.torvivo.ipo.resources.I_IpoBeanDefinition;
import de.torvivo.ipo.resources.I_IpoFileResource;
import de.torvivo.ipo.resources.bundle.impl.ZipIpoResourceBundle;
import de.torvivo.ipo.wui.dialog.interfaces.I_GlobalServices;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class Administration extends VerticalLayout {
	
	OnAdministrationCloseListener onAdministrationCloseListener;

	File uploadFile = null;
	I_GlobalServices gs = null;
	
	public Administration(I_GlobalServices gs) {

		this.setSizeFull();
		
		this.gs = gs;

		Upload upload = new Upload("Upload resource file", new Upload.Receiver() {
			public OutputStream receiveUpload(String filename, String mimeType) {
				try {
					// Each upload gets a new temporary file. A failure to create or open it is
					// rethrown unchecked, which aborts the upload.
					uploadFile = File.createTempFile("rqb", "bdl");
					return new FileOutputStream(uploadFile);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});

		upload.addListener(new Upload.SucceededListener() {
			public void uploadSucceeded(Upload.SucceededEvent event) {
				String message = "";
				// Files the bundle class does not support are only reported by size and are not
				// imported.
				if (ZipIpoResourceBundle.supports(uploadFile.getAbsolutePath())) {
					ZipIpoResourceBundle bundle = new ZipIpoResourceBundle(uploadFile.getAbsolutePath());
					message += "Upload result: ";
					message += "Files: " + bundle.getFiles().size();
					message += " Beans: " + bundle.getBeanDefinitions().size();
					importBundle(bundle);
				} else {
					message = "File uploaded with size: " + uploadFile.length();
				}

				getApplication().getMainWindow().showNotification(message);
			}
		});
		
		addComponent(upload);


		final Button downLoadResources = new Button("Download Resources");
		downLoadResources.addListener(new Button.ClickListener() {
			public void buttonClick(Button.ClickEvent event) {
				// Opens the address formed by appending /impexp to the servlet base URL.
				getApplication().getMainWindow().open(new ExternalResource(gs.getServletBaseURL() + "/impexp"));
			} 
		});
		addComponent(downLoadResources);
		
		final Button button = new Button("Close");
		addComponent(button);
		button.addListener(new Button.ClickListener() {
			public void buttonClick(Button.ClickEvent event) {
				getApplication().getMainWindow().showNotification("Close");
				getOnAdministrationCloseListener().onClose();
			} 
		});
		
	}
	
	/**
	 * Looks up the DAO bean named txIpoDao in the Spring web context of the current HTTP session;
	 * a missing context makes getRequiredWebApplicationContext throw. Bean definitions are matched
	 * on name and type, files on name alone. Only new entries are added and counted, and the names
	 * of added beans are collected for the message.
	 */
	public void importBundle(ZipIpoResourceBundle bundle) {
		WebApplicationContext ctx = (WebApplicationContext) getApplication().getContext();
		ApplicationContext springFactory = WebApplicationContextUtils.getRequiredWebApplicationContext(ctx.getHttpSession().getServletContext());
		IpoDao ipoDao = (IpoDao) springFactory.getBean("txIpoDao");
		int beansAdded = 0;
		int filesAdded = 0;
		String addedNames = "";
		for(I_IpoBeanDefinition ibd : bundle.getBeanDefinitions()) {
			if(ipoDao.findBeanDefinitionByNameAndType(ibd.getName(), ibd.getType()) != null) {
				continue;
			}
			addedNames += " " + ibd.getName();
			beansAdded += 1;
			ipoDao.addBeanDefinition(ibd);
		}
		
		for(I_IpoFileResource ifr : bundle.getFiles()) {
			if(ipoDao.findFileByName(ifr.getName()) != null) {
				continue;
			}
			ipoDao.addFile(ifr);
			filesAdded += 1;
		}
		
		getApplication().getMainWindow().showNotification(" files added: " + filesAdded + " beans added: " + beansAdded + " " + addedNames);
	}
	public Administration.OnAdministrationCloseListener getOnAdministrationCloseListener() {
		return onAdministrationCloseListener;
	}

	public void setOnAdministrationCloseListener(Administration.OnAdministrationCloseListener onAdministrationCloseListener) {
		this.onAdministrationCloseListener = onAdministrationCloseListener;
	}
	
	public  interface OnAdministrationCloseListener {
		public void onClose();
	}
}
