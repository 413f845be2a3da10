/*
 * Shows a Vaadin form bound to an IpoOpNode through a BeanItem, with only its name and className
 * properties visible. A nested field factory builds the fields. Name gets the default field, and
 * className gets the operators select from the shared component factory. Each of these fields
 * notifies an optional listener, passing the node and the caller's refItem so the caller can tell
 * which entry changed. Listeners are read when an event fires, so they can be set through the
 * setters after construction.
 */
package de.torvivo.ipo.wui.dialog.ops;

import com.vaadin.data.Item;
import com.vaadin.data.Property;
import com.vaadin.data.util.BeanItem;
import com.vaadin.ui.Component;
import com.vaadin.ui.DefaultFieldFactory;
import com.vaadin.ui.Field;
import com.vaadin.ui.Form;
import com.vaadin.ui.VerticalLayout;

import de.torvivo.ipo.core.IpoOpNode;
import de.torvivo.ipo.wui.dialog.interfaces.I_GlobalServices;

public class IpoOpForm extends VerticalLayout {
    IpoOpNode opNode;
    IpoOpForm.OpNodeNameChangeListener nameChangeListener;
    IpoOpForm.OpNodeTypeChangeListener typeChangeListener;
    /**
     * Caller-supplied handle that is passed back unchanged to both listeners; the form itself
     * never reads it.
     */
    Object refItem;
    I_GlobalServices gs;

    public IpoOpForm(IpoOpNode opNode, Object refItem, I_GlobalServices gs) {

        this.gs=gs;
        this.refItem=refItem;
        setSizeFull();
        this.opNode = opNode;
        Form opForm = new Form();

        BeanItem<IpoOpNode> item = new BeanItem<IpoOpNode>(opNode);

        // Immediate mode sends each edit to the server at once, so the value listeners fire per
        // change, and invalid values are not written into the node.
        opForm.setImmediate(true);
        opForm.setInvalidCommitted(false);
        opForm.setItemDataSource(item);
        // The factory gets the form itself so its listeners can reach the node, refItem, listener
        // fields and services.
        opForm.setFormFieldFactory(new OpNodeFormFieldFactory(this));
        // Limits the form to these two properties, in this order; the factory treats each one
        // specially.
        opForm.setVisibleItemProperties(new String[]{"name", "className"});
        addComponent(opForm);
    }

    public interface OpNodeTypeChangeListener {
        public void onOpNodeTypeChange(IpoOpNode opNode, Object refItem);
    }

    public interface OpNodeNameChangeListener {
        public void onOpNodeNameChange(IpoOpNode opNode, Object refItem);
    }

    private static class OpNodeFormFieldFactory extends DefaultFieldFactory {

        IpoOpForm ipoOpForm;

        private OpNodeFormFieldFactory(IpoOpForm ipoOpForm) {
            this.ipoOpForm = ipoOpForm;
        }


        @Override
        public Field createField(Item item, Object propertyId, Component uiContext) {

            Field f = super.createField(item, propertyId, uiContext);

            if (propertyId.equals("name")) {
                f.addListener(new Property.ValueChangeListener() {

                    public void valueChange(final Property.ValueChangeEvent event) {

                       // The null check keeps editing working when no name listener has been
                       // registered.
                       if (ipoOpForm.nameChangeListener != null) {
                            ipoOpForm.nameChangeListener.onOpNodeNameChange(ipoOpForm.opNode, ipoOpForm.refItem);
                        }

                    }
                });
            }

            if (propertyId.equals("className")) {
                // The default field is dropped for the shared operators select. The form binds
                // whatever field is returned to the className property, so the chosen entry is
                // written into the node.
                f = ipoOpForm.gs.getComponentFactory().getOperatorsSelect();

                f.addListener(new Property.ValueChangeListener() {

                    public void valueChange(final Property.ValueChangeEvent event) {

                        if (ipoOpForm.typeChangeListener != null) {
                            ipoOpForm.typeChangeListener.onOpNodeTypeChange(ipoOpForm.opNode, ipoOpForm.refItem);
                        }

                    }

                });

                f.setCaption("Type");
            }
            return f;
        }
    }

    public void setNameChangeListener(OpNodeNameChangeListener nameChangeListener) {
        this.nameChangeListener = nameChangeListener;
    }

    public void setTypeChangeListener(OpNodeTypeChangeListener typeChangeListener) {
        this.typeChangeListener = typeChangeListener;
    }

}
