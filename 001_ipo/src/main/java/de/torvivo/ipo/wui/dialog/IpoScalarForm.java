/*
 * Edits one scalar value in a string map. The constructor reads the entry at the given path, using
 * an empty string if it is absent, and shows it in a text field, or in a 10-row, 50-column text
 * area when the parameter type is longtext. Each change writes the new text back into the same map
 * under that path, then notifies the optional form listener. The map is shared with the caller, so
 * edits appear there directly.
 */
package de.torvivo.ipo.wui.dialog;

import com.vaadin.data.Property;
import com.vaadin.data.util.ObjectProperty;
import com.vaadin.ui.AbstractField;
import com.vaadin.ui.TextArea;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import de.torvivo.ipo.core.IpoParameterDesc;

import java.util.Map;

public class IpoScalarForm extends VerticalLayout {

	IpoParameterDesc ipd;
	String path;
	Map<String, String> map;
	Object reference;
	IpoScalarFormValueChangeListener valueChangeListener;

	public IpoScalarForm(IpoParameterDesc ipd, String path, Map<String, String> map, Object reference) {
		this.ipd = ipd;
		this.path = path;
		this.map = map;
		this.reference = reference;

		String value = null;
		value = map.get(path);
		if (value == null) {
			value = "";
		}

		AbstractField component = new TextField();
		if (ipd.getType().equals("longtext")) {
			component = new TextArea();
			((TextArea) component).setColumns(50);
			((TextArea) component).setRows(10);
		}
		component.setCaption("value");

		component.setPropertyDataSource(new ObjectProperty<String>(value));

		// Immediate mode sends each edit to the server at once, so the map updates without a
		// separate submit.
		component.setImmediate(true);
		component.setWriteThrough(true);

		addComponent(component);

		component.addListener(new SimpleTypeFieldValueChangeListener(map, path, this));

	}

	public interface IpoScalarFormValueChangeListener {
		public void onScalarFormValueChange();
	}

	public static final class SimpleTypeFieldValueChangeListener implements Property.ValueChangeListener {
		Map map;
		String key;
		IpoScalarForm form;

		public SimpleTypeFieldValueChangeListener(Map map, String key, IpoScalarForm form) {
			this.map = map;
			this.key = key;
			this.form = form;
		}

		@Override
		public void valueChange(Property.ValueChangeEvent event) {
			System.out.println("Value change event on scalar form.");
			map.put(key, event.getProperty().getValue().toString());
			// The form may be null, in which case only the map is updated.
			if (form != null) {
				form.callbackListener();
			}
		}
	}

	public void setValueChangeListener(
			IpoScalarFormValueChangeListener valueChangeListener) {
		this.valueChangeListener = valueChangeListener;
	}

	protected void callbackListener() {
		if (valueChangeListener != null) {
			valueChangeListener.onScalarFormValueChange();
		}
	}
}
