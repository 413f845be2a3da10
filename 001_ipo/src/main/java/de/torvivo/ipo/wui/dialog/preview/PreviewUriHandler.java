/*
 * Serves the session's stored preview image for any relative URI starting with preview/, so
 * PlanPreview can change its image URL while the bytes come from the HTTP session. Other URIs, or
 * a null SessionDao, return null, which leaves the request to Vaadin's normal handling.
 */
package de.torvivo.ipo.wui.dialog.preview;

import com.vaadin.Application;
import com.vaadin.terminal.DownloadStream;
import com.vaadin.terminal.URIHandler;
import com.vaadin.terminal.gwt.server.WebApplicationContext;

import de.torvivo.ipo.wui.util.SessionDao;

import java.io.ByteArrayInputStream;
import java.net.URL;

import javax.servlet.http.HttpSession;

public class PreviewUriHandler implements URIHandler {

    private SessionDao sessionDao;
    private Application app;

    public PreviewUriHandler(SessionDao sessionDao, Application app) {
        this.sessionDao = sessionDao;
        this.app = app;
    }

    public DownloadStream handleURI(URL context, String relativeUri) {
        if (relativeUri.startsWith("preview/") && sessionDao != null) {

            // Reads from the application's own HTTP session, the same one PlanPreview wrote the
            // bytes into.
            HttpSession session = ((WebApplicationContext) app.getContext()).getHttpSession();

            byte[] imageData = sessionDao.getPreview(session);

            ByteArrayInputStream bis = new ByteArrayInputStream(imageData);
            DownloadStream ds = new DownloadStream(bis, "image/png", null);
            // A negative cache time disables caching of this stream, so each new preview is
            // fetched fresh.
            ds.setCacheTime(-1L);
            return ds;
        }
        return null;
    }

    public SessionDao getSessionDao() {
        return sessionDao;
    }

    public void setSessionDao(SessionDao sessionDao) {
        this.sessionDao = sessionDao;
    }

}
