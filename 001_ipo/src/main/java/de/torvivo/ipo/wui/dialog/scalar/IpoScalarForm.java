/*
 * Edits one string value held in a map: the constructor reads the entry at path, with null
 * becoming "", and shows it in a TextField or, for type "longtext", a 50 by 10 TextArea. A
 * value-change listener writes every edit back into the same map under path. After each write, the
 * optional IpoScalarFormValueChangeListener is notified through callbackListener.
 */
package de.torvivo.ipo.wui.dialog.scalar;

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
		{
			value = map.get(path);
			if (value == null) {
				value = "";
			}
			AbstractField component = new TextField();
			// getType() is compared with equals, so a null type throws here.
			if (ipd.getType().equals("longtext")) {
				component = new TextArea();
				((TextArea)component).setColumns(50);
				((TextArea)component).setRows(10);
			}
			component.setCaption("value");
			component.setPropertyDataSource(new ObjectProperty(value));
			component.setImmediate(true);
			// Immediate mode sends each edit to the server at once, and write-through puts it
			// straight into the ObjectProperty, so valueChange fires for every edit.
			component.setWriteThrough(true);

			addComponent(component);
			component.addListener(new SimpleTypeFieldValueChangeListener(map, path, this));
		}

	}

	public interface IpoScalarFormValueChangeListener {
		void onScalarFormValueChange();
	}
	
	/**
	 * Stores the property's toString under key, so a null value would throw; map and key are
	 * shared with the form that created it.
	 */
	public static final class SimpleTypeFieldValueChangeListener implements Property.ValueChangeListener {
		Map map;
		String key;
		IpoScalarForm form;

		public SimpleTypeFieldValueChangeListener(Map map, String key, IpoScalarForm form) {
			this.map = map;
			this.key = key;
			this.form = form;
		}
		public void valueChange(Property.ValueChangeEvent event) {
			System.out.println("Value change event on scalar form.");
			map.put(key, event.getProperty().getValue().toString());
			// With a null form, only the map is updated.
			if (form != null) {
				form.callbackListener();
			}
		}
		
	}

	public void setValueChangeListener(
			IpoScalarFormValueChangeListener valueChangeListener) {
		this.valueChangeListener = valueChangeListener;
	}
	

	/**
	 * Does nothing until setValueChangeListener has been given a listener.
	 */
	protected void callbackListener() {
		if (this.valueChangeListener != null) {
			valueChangeListener.onScalarFormValueChange();
		}
	}

    
}
