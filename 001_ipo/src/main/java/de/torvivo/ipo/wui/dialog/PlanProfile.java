/*
 * Renders one plan as a small card: an XHTML label with a thumbnail, author, creation date,
 * execution count and version, followed by a horizontal bar of action buttons. The buttons shown
 * depend on the user passed in. With no user only Use appears; if the plan's author equals the
 * user's nickname, Play and Use appear; otherwise Adopt and Use. Each button forwards its click,
 * with the card's plan, to the I_PlanProfileActionListener. That listener is read at click time,
 * so it may be set after construction.
 */
package de.torvivo.ipo.wui.dialog;

import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;

import de.torvivo.ipo.persistence.domain.IpoUser;
import de.torvivo.ipo.wui.dialog.interfaces.I_GlobalServices;
import de.torvivo.ipo.wui.dto.PlanDto;

import java.text.SimpleDateFormat;

/**
 * A plan profile with some metadata and possible actions depending on the current user and his relation
 * to the plan.
 */
public class PlanProfile extends VerticalLayout {

    /**
     * The plan shown on this card; this same instance is passed to every listener callback.
     */
    PlanDto plan;
    /**
     * Receiver of the Play, Adopt and Use clicks. While it is null, clicks do nothing.
     */
    I_PlanProfileActionListener profileActionListener;
    I_GlobalServices globalServices;
    private final String BUTTON_STYLE = "small";


    public PlanProfile(final PlanDto _plan, final String webAppBaseUrl, final IpoUser user, final I_GlobalServices _globalServices) {

        this.plan = _plan;
        this.globalServices = _globalServices;

        setStyleName("planResultItem");

        // Identifies the plan version for the thumbnail URL, for example id 7 and version 2 give
        // "7-2".
        String id_version = plan.getId() + "-" + plan.getVersion();

        // With that example the image path becomes webAppBaseUrl + "/pe/thumb/7-2/100/60/7-2.png".
        String imageUrl = webAppBaseUrl + "/pe/thumb/" + id_version + "/100/60/" + id_version + ".png";

        String xhtml = "<table class='planProfile'><tr><td colspan='2'><div class='title'>" + plan.getName() + "</div></td></tr>"
                + "<tr><td>(i) " + plan.getId() + "</td>"
                + "<td rowspan='4'><img src='" + imageUrl + "'></td>"
                + "</tr>"
                + "<tr><td>(v) " + plan.getVersion().toString() + "</td></tr>"
                + "<tr><td>(u) " + plan.getAuthor() + "</td></tr>"
                + "<tr><td>(#) " + plan.getExecutions() + "</td></tr>"
                + "</table>";


        // Creation date is shown as day.month.year, for example 05.03.2024.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");

        // Name and author are escaped because they are free text placed inside markup; the numeric
        // fields and the formatted date are inserted as they are.
        String xhtml2 = "<div class='plan'><div class='plan_title'>" + escapeXml(plan.getName()) + "</div>"
                + "<div class='plan_body'> "
                + "<div class='plan_tn'> "
                + "<div class='plan_tn_img_holder'><img class='plan_tn_img'"
                + " src='" + imageUrl + "' /> "
                + "</div> "
                + "</div> "
                + "<div class='plan_meta'>"
                + "<div class='plan_author'>(u) " + escapeXml(plan.getAuthor()) + "</div>"
                + "<div class='plan_date'>(@) " + sdf.format(plan.getCreationDate()) + "</div>"
                + "<div class='plan_execs'>(#) " + plan.getExecutions() + "</div> "
                + "<div class='plan_execs'>(v) " + plan.getVersion().toString()+ "</div> "
                + "<div class='plan_execs'>&nbsp;</div> "
                + "</div> "
                + "</div> "
                + "</div> ";


        // CONTENT_XHTML makes the label render the string as markup rather than as literal text.
        Label planComponent = new Label(xhtml2, Label.CONTENT_XHTML);
        planComponent.setStyleName("planItemContainer");

        addComponent(planComponent);

        HorizontalLayout buttonBar = new HorizontalLayout();
        buttonBar.setStyleName("plan-actions-bar");
        buttonBar.setSizeFull();
        addComponent(buttonBar);

        // Plan actions
        if (user != null) {

            // This case-sensitive match of author against nickname decides between Play for the
            // author and Adopt for everyone else.
            if (plan.getAuthor().equals(user.getNickname())) {
                Button playButton = new Button(globalServices.getMessageService().getMessageForKey(
                    E_TextResources.ID_PLAN_PROFILE_BTN_PLAY));
                buttonBar.addComponent(playButton);
                playButton.addStyleName(BUTTON_STYLE);
                playButton.addListener(onPlay);
            } else {
                Button adoptButton = new Button(globalServices.getMessageService().getMessageForKey(
                    E_TextResources.ID_PLAN_PROFILE_BTN_ADOPT));
                buttonBar.addComponent(adoptButton);
                adoptButton.addStyleName(BUTTON_STYLE);
                adoptButton.addListener(onAdopt);
            }

        }

        // Use is added whether or not a user is logged in.
        Button useButton = new Button(globalServices.getMessageService().getMessageForKey(
            E_TextResources.ID_PLAN_PROFILE_BTN_USE));
        buttonBar.addComponent(useButton);
        useButton.addStyleName(BUTTON_STYLE);
        useButton.addListener(onUse);

        // Giving Use the only expand ratio lets it take the remaining width of the bar.
        buttonBar.setExpandRatio(useButton, 1);

    }

    /**
     * Escapes text for use inside XHTML content.
     */
    private static String escapeXml(String text) {

        // String.valueOf turns a null text into "null". The ampersand is replaced first so that
        // the entities added afterwards are not escaped again: "a<b" becomes "a&lt;b", not
        // "a&amp;lt;b".
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("'", "&#39;").replace("\"", "&quot;");
    }


    /**
     * The click listeners are instance field initializers, which run before the constructor body,
     * so they are already set when the constructor attaches them to the buttons.
     */
    Button.ClickListener onPlay = new Button.ClickListener() {

        public void buttonClick(Button.ClickEvent event) {

            // With no listener set, the click is ignored.
            if (profileActionListener != null)
                profileActionListener.onPlay(plan);
        }
    };

    Button.ClickListener onAdopt = new Button.ClickListener() {

        public void buttonClick(Button.ClickEvent event) {

            if (profileActionListener != null)
                profileActionListener.onAdopt(plan);
        }
    };

    Button.ClickListener onUse = new Button.ClickListener() {

        public void buttonClick(Button.ClickEvent event) {

            if (profileActionListener != null)
                profileActionListener.onUse(plan);
        }
    };

    public I_PlanProfileActionListener getProfileActionListener() {

        return profileActionListener;
    }

    public void setProfileActionListener(I_PlanProfileActionListener profileActionListener) {

        this.profileActionListener = profileActionListener;
    }

    /**
     * Receiver of the three card actions; each call gets the plan of the card whose button was
     * pressed.
     */
    public interface I_PlanProfileActionListener {

        /**
         * Called when the play button is pressed. This is only set, when the user
         * is an author of this plan.
         */
        void onPlay(PlanDto plan);

        /**
         * Called when the adopt button is pressed. This is only set, when the
         * user is not the author of this plan.
         */
        void onAdopt(PlanDto plan);

        /**
         * Called when the use button was pressed - that is, when the user wants
         * to execute this plan like any other operator out of the library.
         */
        void onUse(PlanDto plan);
    }

}
