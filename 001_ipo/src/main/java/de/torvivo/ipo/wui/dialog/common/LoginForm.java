/*
 * Builds the page that the Vaadin login form shows in its own frame, with the user name, password
 * and button captions taken from the message service. On load, the page's script points the form
 * at the application's loginHandler address and focuses the username field. It also copies the
 * parent window's linked stylesheets so the frame matches the theme, and it submits on Enter.
 * Posts go to a hidden iframe, so the frame's own page is not replaced. The result is the whole
 * document returned as bytes.
 */
package de.torvivo.ipo.wui.dialog.common;

import de.torvivo.ipo.wui.dialog.E_TextResources;
import de.torvivo.ipo.wui.dialog.interfaces.I_GlobalServices;

public class LoginForm extends com.vaadin.ui.LoginForm {

    I_GlobalServices globalServices;

    public LoginForm(I_GlobalServices globalServices) {
        this.globalServices = globalServices;
    }

    /**
     * The Vaadin LoginForm base class calls this to get the frame content. It relies on the form
     * being attached, because it reads the application URL and the window name.
     */
    @Override
    protected byte[] getLoginHTML() {
        String usernameCaption = globalServices.getMessageService().getMessageForKey(E_TextResources.ID_LOGIN_FORM_LBL_USER);
        String passwordCaption = globalServices.getMessageService().getMessageForKey(E_TextResources.ID_LOGIN_FORM_LBL_PASSWORD);
        String submitCaption = globalServices.getMessageService().getMessageForKey(E_TextResources.ID_LOGIN_FORM_BTN_LOGIN);
        // This is the base address the script posts to. For an application URL ending in "/app/"
        // and a window named "main", the form action becomes ".../app/main/loginHandler".
        String appUri = getApplication().getURL().toString() + getWindow().getName()
                + "/";

        String doctype = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n";

        // setTarget runs from the body's onload, so the action and focus are set only after the
        // form exists. The stylesheet loop runs as the script is parsed and copies only sheets
        // that have an href, which means linked sheets and not inline style blocks.
        String head = new StringBuilder()
                .append("<head><script type='text/javascript'>var setTarget = function() { var uri = '").append(appUri).append("loginHandler';")
                .append(" var f = document.getElementById('loginf');")
                .append(" document.forms[0].action = uri;")
                .append(" document.forms[0].username.focus();")

                .append("};")
                .append("")
                // copy the parent window's stylesheets into the login frame
                .append("var styles = window.parent.document.styleSheets;")
                .append("for(var j = 0; j < styles.length; j++) {\n")
                .append(" if(styles[j].href) {")

                .append("var stylesheet = document.createElement('link');\n")
                .append("stylesheet.setAttribute('rel', 'stylesheet');\n")
                .append("stylesheet.setAttribute('type', 'text/css');\n")
                .append("stylesheet.setAttribute('href', styles[j].href);\n")
                .append("document.getElementsByTagName('head')[0]")
                .append(".appendChild(stylesheet);\n")

                .append(" }")
                .append("}\n")

                .append("function submitOnEnter(e) {")
                .append(" var keycode = e.keyCode || e.which;")
                .append(" if (keycode == 13) {document.forms[0].submit();}")
                .append("}\n")
                .append("</script>")
                .append("</head>").toString();

        // The zero-sized iframe named logintarget receives the post response, so this frame keeps
        // its page. The form has no submit input; the login button is a div styled like a Vaadin
        // button that calls submit on click.
        String body = new StringBuilder()
                .append("<body onload='setTarget();' style='margin:0;padding:0; background:transparent;' class='v-generated-body'>")
                .append("<div class='v-app v-app-loginpage'style='background:transparent;'>")
                .append("<iframe name='logintarget' style='width:0;height:0;border:0;margin:0;padding:0;'></iframe>")
                .append("<form id='loginf' target='logintarget'onkeypress='submitOnEnter(event)'method='post'>")
                .append("<table><tr><td>").append(usernameCaption).append("</td>")
                .append("<td><input class='v-textfield' style='display:block;'")
                .append("type='text' name='username'></td></tr>")
                .append("<tr><td>").append(passwordCaption).append("</td>")
                .append("<td><input class='v-textfield'")
                .append("style='display:block;' type='password'")
                .append("name='password'></td></tr>")
                .append("</table>")
                .append("<div>")
                .append("<div onclick='document.forms[0].submit();'")
                .append("tabindex='0' class='v-button' role='button'>")
                .append("<span class='v-button-wrap'>")
                .append("<span class='v-button-caption'>").append(submitCaption).append("</span>")
                .append("</span></div></div>").append("</form></div></body>")
                .toString();

        // getBytes() with no argument encodes with the JVM's default charset, so non-ASCII
        // captions depend on how the server is configured.
        return (doctype + "<html>" + head + body + "</html>").getBytes();
    }
}
