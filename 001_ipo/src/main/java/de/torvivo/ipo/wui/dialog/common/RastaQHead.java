/*
 * Lays out the page header: a logo on the left, and beside it a column with the home and donate
 * links plus the login/logout, register and admin buttons, above a banner with the headline and
 * version text. Each button forwards its click to the shared application event handler as a fixed
 * event type, through a small listener class. setLoggedInAs and setLoggedOut change the button
 * captions and the admin button's visibility to match the session state. The event each button
 * sends never changes.
 */
package de.torvivo.ipo.wui.dialog.common;

import com.vaadin.terminal.ThemeResource;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;

import de.torvivo.ipo.persistence.domain.IpoUser;
import de.torvivo.ipo.wui.dialog.E_TextResources;
import de.torvivo.ipo.wui.dialog.I_ApplicationEventHandler;
import de.torvivo.ipo.wui.dialog.interfaces.I_GlobalServices;

public class RastaQHead extends HorizontalLayout {

    /**
     * This row holds the links and the button group; it is filled only in the constructor.
     */
    HorizontalLayout buttonsAndLinks;
    HorizontalLayout banner;
    Button loginLogoutButton;
    Button registerButton;
    Button adminButton;
    /**
     * Receives the event type of every button click, so the handler must decide what a LOGINOUT or
     * REGISTER click means in the current state.
     */
    I_ApplicationEventHandler appEventHandler;
    I_GlobalServices globalServices;

    public RastaQHead(I_ApplicationEventHandler applicationEventHandler, I_GlobalServices globalServices) {
        HorizontalLayout innerLayout = new HorizontalLayout();
        this.appEventHandler = applicationEventHandler;
        this.globalServices = globalServices;
        this.setSizeFull();

        // the logo
        Label logo = new Label();
        logo.setIcon(new ThemeResource("images/AssetMonkeySvgExportedSmallGreyScale.png"));
        logo.setWidth("40px");

        // banner/title
        VerticalLayout main = new VerticalLayout();
        main.setSizeFull();
        buttonsAndLinks = new HorizontalLayout();
        buttonsAndLinks.setSizeFull();


        HorizontalLayout loginLogoutRegister = new HorizontalLayout();
        // Every text comes from the message service by key. The header shows the logged-out
        // captions until setLoggedInAs is called.
        this.loginLogoutButton = new Button(globalServices.getMessageService().getMessageForKey(E_TextResources.ID_RASTAQ_HEAD_BTN_LOGIN));
        this.registerButton = new Button(globalServices.getMessageService().getMessageForKey(E_TextResources.ID_RASTAQ_HEAD_BTN_REGISTER));
        this.adminButton = new Button(globalServices.getMessageService().getMessageForKey(E_TextResources.ID_RASTAQ_HEAD_BTN_ADMIN));
        loginLogoutRegister.addComponent(this.loginLogoutButton);
        loginLogoutRegister.addComponent(this.registerButton);
        loginLogoutRegister.addComponent(adminButton);
        // Hidden from the start. Only setLoggedInAs, given a user with the "admin" role, makes it
        // visible.
        this.adminButton.setVisible(false);
        this.loginLogoutButton.addListener(new MyClickListener(I_ApplicationEventHandler.E_EventType.LOGINOUT, this.appEventHandler));
        this.registerButton.addListener(new MyClickListener(I_ApplicationEventHandler.E_EventType.REGISTER, this.appEventHandler));
        this.adminButton.addListener(new MyClickListener(I_ApplicationEventHandler.E_EventType.ADMIN, this.appEventHandler));

        HorizontalLayout links = new HorizontalLayout();
        links.addComponent(new Label(globalServices.getMessageService().getMessageForKey(E_TextResources.ID_RASTAQ_HEAD_LBL_HOME), Label.CONTENT_XHTML));
        // A non-breaking space label that serves as a spacer between the two links.
        links.addComponent(new Label("&#160;", Label.CONTENT_XHTML));
        links.addComponent(new Label(globalServices.getMessageService().getMessageForKey(E_TextResources.ID_RASTAQ_HEAD_LBL_DONATE), Label.CONTENT_XHTML));
        this.buttonsAndLinks.addComponent(links);
        this.buttonsAndLinks.addComponent(loginLogoutRegister);
        // Giving the links all the spare width pushes the button group to the right edge of the
        // row.
        this.buttonsAndLinks.setExpandRatio(links, 1.0f);

        main.addComponent(this.buttonsAndLinks);
        main.setComponentAlignment(buttonsAndLinks, Alignment.TOP_RIGHT);



        banner = new HorizontalLayout();
        banner.setSizeFull();
        String bannerXhtml = "<div class='headline'>- "
                + globalServices.getMessageService().getMessageForKey(E_TextResources.ID_RASTAQ_HEAD_LBL_HEADLINE)
                + " <span class='appversion'>"
                + globalServices.getMessageService().getMessageForKey(E_TextResources.ID_RASTAQ_HEAD_LBL_VERSION)
                + "</span></div>";
        Label l = new Label(bannerXhtml, Label.CONTENT_XHTML);
        this.banner.addComponent(l);
        main.addComponent(this.banner);

        innerLayout.addComponent(logo);
        innerLayout.addComponent(main);
        innerLayout.setComponentAlignment(logo, Alignment.MIDDLE_CENTER);
        // The logo keeps its 40px, and the column with the buttons and banner takes the rest of
        // the width.
        innerLayout.setExpandRatio(main, 1.0f);
        innerLayout.setSizeFull();
        this.addComponent(innerLayout);
        this.setComponentAlignment(innerLayout, Alignment.MIDDLE_CENTER);

    }

    /**
     * Sets the logout caption, with the user's nickname as the message argument. The admin button
     * is only ever shown here, never hidden, so switching from an admin to a non-admin user needs
     * setLoggedOut in between.
     */
    public void setLoggedInAs(IpoUser user) {
        this.loginLogoutButton.setCaption(globalServices.getMessageService().getMessageForKey(E_TextResources.ID_RASTAQ_HEAD_BTN_LOGOUT, new Object[]{user.getNickname()}));
        if (user.hasRole("admin")) {
            this.adminButton.setVisible(true);
        }
        // After this caption change the button still sends REGISTER.
        this.registerButton.setCaption(globalServices.getMessageService().getMessageForKey(E_TextResources.ID_RASTAQ_HEAD_BTN_MYPROFILE));
    }

    /**
     * Restores the captions the constructor set and hides the admin button again.
     */
    public void setLoggedOut() {
        this.adminButton.setVisible(false);
        this.loginLogoutButton.setCaption(globalServices.getMessageService().getMessageForKey(E_TextResources.ID_RASTAQ_HEAD_BTN_LOGIN));
        this.registerButton.setCaption(globalServices.getMessageService().getMessageForKey(E_TextResources.ID_RASTAQ_HEAD_BTN_REGISTER));
    }

    /**
     * Static, so it keeps no reference to the header. Each instance binds one event type to the
     * handler and passes only that type on; the click event itself is dropped.
     */
    private static class MyClickListener implements Button.ClickListener {

        I_ApplicationEventHandler.E_EventType eventType;
        I_ApplicationEventHandler eventHandler;

        private MyClickListener(I_ApplicationEventHandler.E_EventType eventType, I_ApplicationEventHandler eventHandler) {
            this.eventType = eventType;
            this.eventHandler = eventHandler;
        }

        public void buttonClick(Button.ClickEvent event) {
            this.eventHandler.handleEvent(eventType);
        }
    }
}
