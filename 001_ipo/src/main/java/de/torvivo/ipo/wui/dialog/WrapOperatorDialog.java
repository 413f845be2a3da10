/*
 * Modal dialog that asks the user to pick an operator from a selector built by the component
 * factory and passes the choice to an I_Recipient. It shows itself during construction by adding
 * itself to the parent window.
 */
package de.torvivo.ipo.wui.dialog;

import com.vaadin.ui.Button;
import com.vaadin.ui.Select;
import com.vaadin.ui.Window;

import de.torvivo.ipo.wui.dialog.interfaces.I_GlobalServices;

public class WrapOperatorDialog extends Window {

    I_Recipient r;

    public WrapOperatorDialog( final I_GlobalServices gs, final Window parent, String question, I_Recipient recipient ) {
        r = recipient;

        setCaption( question );
        setModal(true);
        setSizeUndefined();
        setWidth("40%");

        final Select opSelect = gs.getComponentFactory().getOperatorsWithSourcesSelect();
        addComponent(opSelect);
        // Kept because inside the anonymous listener below, this refers to the listener rather
        // than to the window.
        final Window dialog = this;

        addComponent( new Button( "Ok", new Button.ClickListener() {
            public void buttonClick(Button.ClickEvent event) {
                // The selection's string form is handed over before the dialog closes. With no
                // operator selected, Ok only closes the dialog.
                if (opSelect.getValue() != null)
                    r.gotInput( opSelect.getValue().toString() );
                parent.removeWindow(dialog);
            }
        }) );

        parent.addWindow(this);
    }
}
