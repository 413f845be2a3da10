/*
 * Edits one definition node in a Vaadin form bound to the node's bean properties, showing only
 * name, type and array. A custom field factory sets field widths, validates the name and swaps the
 * type field for the type select from the component factory. It also attaches listeners that
 * report name changes, and type or array changes, to callbacks set by the caller, along with the
 * UI item given at construction. The callbacks are read only when an event fires, so they can be
 * set after construction.
 */
package de.torvivo.ipo.wui.dialog.defs;

import com.vaadin.data.Item;
import com.vaadin.data.Property;
import com.vaadin.data.util.BeanItem;
import com.vaadin.data.validator.RegexpValidator;
import com.vaadin.ui.Component;
import com.vaadin.ui.DefaultFieldFactory;
import com.vaadin.ui.Field;
import com.vaadin.ui.Form;
import com.vaadin.ui.VerticalLayout;

import de.torvivo.ipo.core.IpoDefNode;
import de.torvivo.ipo.wui.dialog.interfaces.I_GlobalServices;

import java.util.Arrays;

public class IpoDefNodeForm extends VerticalLayout {
	NameChangeListener nameChangeListener;
	DefChangeListener defChangelistener;
	private static final String COMMON_FIELD_WIDTH = "12em";
	IpoDefNode defNode;
	I_GlobalServices gs;
	Form myForm;
	/**
	 * An opaque item from the caller, passed back unchanged in every callback so the caller can
	 * tell which UI entry the form belongs to.
	 */
	Object uiReferenceItem;

	public IpoDefNodeForm(IpoDefNode defNode, I_GlobalServices gs,
			Object item, boolean readOnly) {
		this.defNode = defNode;
		this.gs = gs;
		this.uiReferenceItem = item;
		BeanItem<IpoDefNode> defNodeItem = new BeanItem<IpoDefNode>(defNode);
		myForm = new Form();
		myForm.setCaption("Variable definition:");
		// Invalid field values are not committed to the bean, and immediate mode sends each change
		// to the server right away, so the listeners fire on each edit.
		myForm.setInvalidCommitted(false);
		myForm.setImmediate(true);
		myForm.setItemDataSource(defNodeItem);
		myForm.setFormFieldFactory(new DefnodeFieldFactory(gs));
		myForm.setVisibleItemProperties(Arrays.asList(new String[] { "name",
				"type", "array" }));
		myForm.setReadOnly(readOnly);
		this.addComponent(myForm);
	}

	private class DefnodeFieldFactory extends DefaultFieldFactory {

		I_GlobalServices gs;

		public DefnodeFieldFactory(I_GlobalServices gs) {
			this.gs = gs;
		}

		@Override
		public Field createField(Item item, Object propertyId,
				Component uiContext) {
			// The width is set on the default field before the type field is replaced, so the type
			// select never gets this width from here.
			Field f = super.createField(item, propertyId, uiContext);
			f.setWidth(COMMON_FIELD_WIDTH);
			if ("type".equals(propertyId)) {
				f = gs.getComponentFactory().getTypesSelect();
			} else if ("name".equals(propertyId)) {
				f.setRequired(true);
				f.setRequiredError("name is required");
				// starts with a letter, followed by letters, digits, '_' or '-'
				f.addValidator(new RegexpValidator("[a-zA-Z][_\\-a-zA-Z0-9]+",
						"Name must start with a letter and can contain '_','-',a-z,A-Z,0-9"));
				// The field refuses invalid input. Because of the + in the pattern, at least one
				// character must follow the first letter: "a" fails, while "a1" and "x-y" pass.
				f.setInvalidAllowed(false);
				Property.ValueChangeListener vcl = new Property.ValueChangeListener() {
					@Override
					public void valueChange(
							Property.ValueChangeEvent event) {
						// The new value is passed as text. Nothing fires while no listener is set.
						if (nameChangeListener != null) {
							nameChangeListener.onNameChange(event
									.getProperty().getValue().toString(),
									uiReferenceItem);
						}
					}
				};
				f.addListener(vcl);
			}
			// Type and array changes report the whole node, not the new value.
			if ("type".equals(propertyId) || "array".equals(propertyId)) {
				Property.ValueChangeListener vcl = new Property.ValueChangeListener() {

					@Override
					public void valueChange(
							Property.ValueChangeEvent event) {
						if (defChangelistener != null) {
							System.out.println(event.getProperty());
							defChangelistener.onChange(defNode, uiReferenceItem);
						}

					}

				};
				f.addListener(vcl);
			}

			return f;
		}
	}

	public interface NameChangeListener {
		void onNameChange(String name, Object uiReferenceItem);
	}

	public void setNameChangeListener(NameChangeListener listener) {
		this.nameChangeListener = listener;
	}

	public interface DefChangeListener {
		void onChange(IpoDefNode defNode, Object uiReferenceItem);
	}

	public void setDefChangelistener(DefChangeListener defChangelistener) {
		this.defChangelistener = defChangelistener;
	}
}
