/*
 * Declares a single access point for the services, URL bases and current user that dialog code
 * needs, plus a resource bundle through the interface it extends.
 */
package de.torvivo.ipo.wui.dialog.interfaces;

import de.torvivo.ipo.persistence.domain.IpoUser;
import de.torvivo.ipo.processing.PlanExecutor;
import de.torvivo.ipo.service.I_EmailService;
import de.torvivo.ipo.wui.ajax.IpoRemoteService;
import de.torvivo.ipo.wui.content.MainContentSupplier;
import de.torvivo.ipo.wui.dialog.util.ComponentFactory;
import de.torvivo.ipo.wui.util.SessionDao;

public interface I_GlobalServices extends I_ResourceBundleProvider {
    IpoRemoteService getIpoRemoteService();

    ComponentFactory getComponentFactory();

    MainContentSupplier getMainContentSupplier();

    SessionDao getSessionDao();

    PlanExecutor getPlanExecutor();

    /**
     * PlanPreview builds its URLs as this base, a slash, then getAppBase or getPeBase, then a
     * path.
     */
    String getServletBaseURL();

    String getAppBase();

    String getPeBase();

    IpoUser getCurrentUser();

    I_MessageService getMessageService();

    I_EmailService getEmailService();

}
