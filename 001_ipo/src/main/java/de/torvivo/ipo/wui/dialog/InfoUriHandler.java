/*
 * Serves plan information pages. A URI starting with info/ is answered with an HTML page built
 * from the plan version that the remaining text finds, styled by the theme stylesheet under the
 * servlet base URL. Any other URI returns null, leaving it to other handlers. The application
 * passed in must implement I_GlobalServices, because the constructor casts it.
 */
package de.torvivo.ipo.wui.dialog;

import com.vaadin.Application;
import com.vaadin.terminal.DownloadStream;
import com.vaadin.terminal.URIHandler;

import de.torvivo.ipo.persistence.domain.IpoPlan;
import de.torvivo.ipo.wui.dialog.interfaces.I_GlobalServices;
import de.torvivo.ipo.wui.util.QsheetProducer;
import de.torvivo.ipo.wui.util.SessionDao;

import java.io.ByteArrayInputStream;
import java.net.URL;

public class InfoUriHandler implements URIHandler{

	private SessionDao sessionDao;
	private Application app;
	private I_GlobalServices gs;

	public InfoUriHandler(Application app) {
		this.sessionDao = sessionDao;
		this.app = app;
		gs = (I_GlobalServices) app;
	}

	@Override
	public DownloadStream handleURI(URL context, String relativeUri) {
		if(relativeUri.startsWith("info/")) {
			// For example, info/abc passes abc to findPlanVersion.
			String idAndVersion = relativeUri.substring("info/".length());
			IpoPlan plan = gs.getIpoRemoteService().findPlanVersion(idAndVersion);
			QsheetProducer qsp = new QsheetProducer(gs, plan);
			StringBuffer documentBuffer = new StringBuffer();
			documentBuffer.append("<html>" + "<head>" + "<link rel=\"stylesheet\" " + "type=\"text/css\" " + "href=\""
					+ gs.getServletBaseURL() + "/VAADIN/themes/rastaq/styles.css\">" + "</head>");
			documentBuffer.append("<body class=\"v-window\">" );       
			documentBuffer.append(qsp.getPlanInfoXHTML());
			documentBuffer.append("</body></html>");
			// The page text is encoded with the platform default charset.
			ByteArrayInputStream bis= new ByteArrayInputStream(documentBuffer.toString().getBytes());
			DownloadStream ds = new DownloadStream(bis,"text/html",null);
			ds.setCacheTime(-1);
			return ds;
		} else
			return null;
	}
	public SessionDao getSessionDao() {
		return sessionDao;
	}

	public void setSessionDao(SessionDao sessionDao) {
		this.sessionDao = sessionDao;
	}
}
