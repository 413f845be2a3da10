/*
 * Shows a rendered plan image with a caption and, if requested, a button that opens the plan's
 * URL. showCustomizedPlan and showTemporaryPlan run a plan through the shared executor, and then
 * setBufferedImage stores the image bytes in the HTTP session. It also points the Embedded at a
 * URL ending in preview/ plus a random id, which PreviewUriHandler answers from that session.
 * Every public action uses getApplication(), so the component must already be attached. currentUrl
 * is set only by showCustomizedPlan, which means showUrl links to an empty address until that has
 * run.
 */
package de.torvivo.ipo.wui.dialog.preview;

import com.vaadin.terminal.ExternalResource;
import com.vaadin.terminal.gwt.server.WebApplicationContext;
import com.vaadin.terminal.gwt.server.WebBrowser;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Embedded;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Panel;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import de.torvivo.ipo.persistence.domain.IpoPlan;
import de.torvivo.ipo.wui.dialog.interfaces.I_GlobalServices;

import java.awt.image.BufferedImage;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpSession;

public class PlanPreview extends VerticalLayout {
    String servletAppUrl;
    String appBase;
    String peBase;
    I_GlobalServices gs;
    Label previewLabel;
    Button showUrlButton;
    Embedded previewComponent;
    /**
     * Placeholder image shown before any plan is rendered, resolved against the servlet base URL.
     */
    public static final String DEFAULT_RESOURCE ="VAADIN/themes/runo/icons/64/document-image.png";
    /**
     * Empty until showCustomizedPlan sets it; showTemporaryPlan leaves it as it was.
     */
    String currentUrl="";

    public PlanPreview(I_GlobalServices gs, boolean showUrl) {
        servletAppUrl = gs.getServletBaseURL();
        appBase = gs.getAppBase();
        peBase = gs.getPeBase();
        this.gs = gs;
        this.setSizeFull();

        previewLabel = new Label();
        addComponent(previewLabel);

        if (showUrl) {
            showUrlButton = new Button("Show URL");
            addComponent(showUrlButton);
            showUrlButton.addListener(new Button.ClickListener() {
                public void buttonClick(Button.ClickEvent event) {
                    showUrl();
                }
            });
        }

        Panel panel = new Panel();

        panel.setStyleName("light");

        panel.setSizeFull();
        addComponent(panel);

        HorizontalLayout imageHolder = new HorizontalLayout();
        imageHolder.setSizeFull();
        previewComponent = new Embedded("", new ExternalResource(servletAppUrl + "/" + DEFAULT_RESOURCE));

        panel.addComponent(imageHolder);
        imageHolder.addComponent(previewComponent);
        imageHolder.setComponentAlignment(previewComponent, Alignment.TOP_CENTER);
        // The expand ratio gives the panel all height left over after the label and the optional
        // button.
        this.setExpandRatio(panel, 1.0f);
        this.setComponentAlignment(panel, Alignment.MIDDLE_CENTER);
    }

    /**
     * Opens the "Plan URL" window with the URL of the last showCustomizedPlan call.
     */
    public void showUrl() {
        Window urlWindow = new Window("Plan URL");

        urlWindow.setStyleName("light");
        urlWindow.setWidth("80%");
        urlWindow.setModal(true);
        // The cast relies on a new Window's default content being a VerticalLayout.
        VerticalLayout layout = (VerticalLayout) urlWindow.getContent();
        layout.setMargin(true);
        layout.setSpacing(true);

        // empty spans after each slash let the browser wrap the long URL
        String escapedUrl=escapeXml(currentUrl);
        String wrappableUrl=escapedUrl.replaceAll("/","/<span></span>");
        // The href uses the escaped URL without spans, while the visible text uses the wrappable
        // copy. Because both are escaped, quotes and angle brackets in the URL cannot break the
        // XHTML.
        Label label = new Label("<b>Plan URL:</b> <a target='blank' href='"+escapedUrl+"'>"+wrappableUrl+"</a>",Label.CONTENT_XHTML);
        layout.addComponent(label);

        // The window is added to the main window, which is why the preview must be attached to an
        // application.
        getApplication().getMainWindow().addWindow(urlWindow);
    }

    /**
     * Escapes the five XML special characters for XHTML text and quoted attributes, e.g. a&b
     * becomes a&amp;b. A null argument throws.
     */
    private static String escapeXml(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public void showCustomizedPlan(IpoPlan plan, Map<String, String> params) {

        // The session is where setBufferedImage will store the rendered bytes for the preview
        // handler.
        HttpSession session = ((WebApplicationContext) this.getApplication().getContext()).getHttpSession();

        // params may be null. It goes to the executor as given, and only the URL building below
        // guards against null.
        BufferedImage bi = gs.getPlanExecutor().execute(plan, params);

        String paramUrl = "";

        if (params != null) {
            if (params.size() > 0) {

                // Each entry becomes key/value, joined by slashes, and entries follow the map's
                // iteration order. Only values are encoded, so {a=1, b=x y} gives a/1/b/x+y.
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (paramUrl.length() > 0) {
                        paramUrl += "/";
                    }
                    paramUrl += entry.getKey();
                    paramUrl += "/";
                    try {
                        paramUrl += URLEncoder.encode(entry.getValue(), "UTF-8");
                    } catch (Throwable t) {
                        // If the UTF-8 call throws, this falls back to the overload that uses the
                        // platform default charset.
                        paramUrl += URLEncoder.encode(entry.getValue());

                    }

                }

            }
        }

        // Example: id 7, version 2 and {a=1} give <servletBase>/<peBase>/plan/7-2/a/1. With no
        // params the URL ends in a slash.
        currentUrl=servletAppUrl + "/" + peBase + "/plan/" + plan.getId() + "-" + plan.getVersion() + "/" +  paramUrl;

        // The caption repeats id-version, pixel size and the same parameter path used in the URL.
        setBufferedImage(bi, "Plan " + plan.getId() + "-" + plan.getVersion() + "(" + bi.getWidth() + "x" + bi.getHeight() + ") parameters: " + paramUrl, session);
    }

    public void showTemporaryPlan(Long planIdVersion, Map<String, String> params) {
        HttpSession session = ((WebApplicationContext) this.getApplication().getContext()).getHttpSession();

        // The plan is looked up in the session store by the combined id-version value.
        IpoPlan plan = gs.getSessionDao().getPlan(session, planIdVersion);
        // The executor receives an empty map rather than null.
        Map<String, String> noParams = new HashMap<String, String>();

        BufferedImage bi = gs.getPlanExecutor().execute(plan, noParams);

        // This caption has no parameter part.
        setBufferedImage(bi, "Plan " + planIdVersion + "(" + bi.getWidth() + "x" + bi.getHeight() + ")", session);
    }

    public void setBufferedImage(BufferedImage bi, String caption, HttpSession session) {

        // The bytes are stored per session with no id, and the handler reads them back by session
        // alone.
        SerializableBufferedImage sbi = new SerializableBufferedImage(bi);

        gs.getSessionDao().setPreview(session, sbi.getBytes());

        // random suffix keeps the browser from showing a cached preview
        UUID uuid = UUID.randomUUID();
        // The uuid is not read by PreviewUriHandler, which only checks for the preview/ prefix.
        previewComponent.setSource(new ExternalResource(servletAppUrl + "/" + appBase + "/preview/" + uuid.toString()));
        previewLabel.setCaption(caption);

        WebBrowser browser = ((WebApplicationContext) this.getApplication().getContext()).getBrowser();

        // Floats keep the scale divisions below from truncating.
        float ih = bi.getHeight();
        float iw = bi.getWidth();

        // scale the image down proportionally to fit a part of the screen
        float h = browser.getScreenHeight() * 0.4f;
        float w = browser.getScreenWidth() * 0.3f;

        float scaleX = 1.0f;
        float scaleY = 1.0f;

        if (iw > w) {
            scaleX = w / iw;
        }

        if (ih > h) {
            scaleY = h / ih;
        }

        // Example: a 1000x800 screen gives a box of w 300 and h 320. A 600x400 image then gets
        // scaleX 0.5 and scaleY 0.8, min 0.5, and is shown at 300x200. Images that already fit
        // keep scale 1 and are never enlarged.
        float propScale = Math.min(scaleX, scaleY);

        System.out.println(String.format("h: %.2f w: %.2f ih: %.2f iw: %.2f scale: %.2f", h, w, ih, iw, propScale));

        // The int cast truncates, so a size of 199.9 pixels becomes 199px.
        previewComponent.setHeight(String.format("%dpx", (int) (ih * propScale)));
        previewComponent.setWidth(String.format("%dpx", (int) (iw * propScale)));
    }
}
