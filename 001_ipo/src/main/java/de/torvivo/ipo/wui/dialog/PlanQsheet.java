/*
 * Shows a plan's info sheet: a printer-friendly link in the top right and, centred below it, the
 * XHTML that QsheetProducer builds for the same plan.
 */
package de.torvivo.ipo.wui.dialog;

import com.vaadin.ui.Alignment;
import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;

import de.torvivo.ipo.persistence.domain.IpoPlan;
import de.torvivo.ipo.wui.dialog.interfaces.I_GlobalServices;
import de.torvivo.ipo.wui.util.QsheetProducer;

public class PlanQsheet extends VerticalLayout {

    IpoPlan plan;
    I_GlobalServices gs;

    public PlanQsheet(IpoPlan plan, I_GlobalServices gs) {
        super();

        this.plan = plan;
        this.gs = gs;

        QsheetProducer qsp = new QsheetProducer(gs, plan);


        setSizeFull();

        Label linkPrint = new Label();
        linkPrint.setContentMode(Label.CONTENT_XHTML);
        // The link ends in the info path for id and version joined by a hyphen, so id 42 and
        // version 3 give ".../info/42-3". It opens in a browser window or frame named
        // printerfriendly.
        linkPrint.getPropertyDataSource().setValue("<a href=\"" + gs.getServletBaseURL() + "/" + gs.getAppBase()
                + "/info/" + plan.getId() + "-" + plan.getVersion() + "\"" + " target=\"printerfriendly\">"
                + "Printer friendly</a>");

        final Label l = new Label();
        l.setContentMode(Label.CONTENT_XHTML);
        l.getPropertyDataSource().setValue(qsp.getPlanInfoXHTML());

        addComponent(linkPrint);

        addComponent(l);

        this.setComponentAlignment(linkPrint, Alignment.TOP_RIGHT);
        this.setComponentAlignment(l, Alignment.MIDDLE_CENTER);

    }

}
