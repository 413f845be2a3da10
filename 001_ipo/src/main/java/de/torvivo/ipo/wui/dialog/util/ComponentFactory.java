/*
 * Builds Vaadin Select and Label components for the dialogs from data fetched through irs: types,
 * enum values from JSON, named beans, customizable bean implementations, definitions from an
 * IpoDefNodeProvider, and operators. Each Select stores a "display" string property on every item
 * and uses it as the caption, while the item id holds the value handed back, such as a class name,
 * bean name or prefixed id. setIrs must be called before any getter that uses irs.
 */
package de.torvivo.ipo.wui.dialog.util;

import com.vaadin.data.Container;
import com.vaadin.data.Item;
import com.vaadin.ui.Label;
import com.vaadin.ui.Select;

import de.torvivo.ipo.core.Ipo;
import de.torvivo.ipo.core.IpoBean;
import de.torvivo.ipo.core.IpoBeanDesc;
import de.torvivo.ipo.core.IpoOpDesc;
import de.torvivo.ipo.service.IpoInfrastructure;
import de.torvivo.ipo.wui.ajax.IpoRemoteService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

public class ComponentFactory {
	IpoRemoteService irs;
	IpoInfrastructure ipoInfrastructure;
	
	public void setIpoInfrastructure(IpoInfrastructure ipoInfrastructure) {
		this.ipoInfrastructure = ipoInfrastructure;
	}

	public void setIrs(IpoRemoteService irs) {
		this.irs = irs;
	}

	private ComponentFactory() {
	}

	public Label getXhtmlLabel(String content) {
		Label l = new Label(content);
		// XHTML mode renders the content as markup instead of escaped text.
		l.setContentMode(Label.CONTENT_XHTML);
		return l;
	}

	Select typesSelect;

	/**
	 * Filled on the first getTypesSelect call and reused afterwards, so later calls share one
	 * container and types that irs reports later are not shown.
	 */
	Container _typeSelectContainer;

	public Select getTypesSelect() {
		

		typesSelect = new Select("Type");
		typesSelect.setItemCaptionMode(Select.ITEM_CAPTION_MODE_PROPERTY);
		typesSelect.setItemCaptionPropertyId("display");

		// Each call creates a new Select, but only the first builds items; later ones attach the
		// cached container.
		if (_typeSelectContainer != null) {
			typesSelect.setContainerDataSource(_typeSelectContainer);
		} else {
			// Scalar types
			typesSelect.addContainerProperty("display", String.class, "");
			typesSelect.removeAllItems();
			String[] simpleTypes = Ipo.getSimpleTypes();
		
			// IpoBeans
			String[] types = irs.getImplementationsOf(IpoBean.class.getName());
			// Only bean type names are sorted; simple types keep the order given by
			// Ipo.getSimpleTypes() and come first.
			Arrays.sort(types);

			// TODO: Sorting for scalars

			for (int i =0; i < simpleTypes.length; i++) {
				String name = simpleTypes[i];
				Item item = typesSelect.addItem(name);
				item.getItemProperty("display").setValue(name);
				System.out.println("Select size " + typesSelect.size());
			}

			for (int i = 0; i < types.length; i++) {
				String name = types[i];

				IpoBeanDesc beanDesc = irs.getBeanDescriptionForClass(name);
				String pkg = beanDesc.getImplDesc().getPackageMnemonic();
				Item item = typesSelect.addItem(name);
				// Caption is the package mnemonic and the name joined by a colon; mnemonic "p" and
				// name "N" give "p:N".
				item.getItemProperty("display").setValue(pkg + ":" + beanDesc.getImplDesc().getName());
				System.out.println("Select size " + typesSelect.size());
			}

			_typeSelectContainer = typesSelect.getContainerDataSource();
		}
		return typesSelect;
	}

	public Select getEnumSelect(String enumJson) {
		System.out.println("json: " + enumJson);
		// The JSON text must be an array or the cast fails; each element needs "value", used as
		// the item id, and "text", used as the caption.
		JSONArray jsonArray = (JSONArray) JSONSerializer.toJSON(enumJson);
		Select enumSelect = new Select("Enum");
		enumSelect.setNewItemsAllowed(false);
		enumSelect.addContainerProperty("display", String.class, "");
		enumSelect.setItemCaptionMode(Select.ITEM_CAPTION_MODE_PROPERTY);
		enumSelect.setItemCaptionPropertyId("display");
		// Added before the JSON entries, so "!skip" is always the first choice.
		enumSelect.addItem("!skip").getItemProperty("display").setValue("!skip") ;
		for (int i = 0; i < jsonArray.size(); i++) {
			JSONObject o = jsonArray.getJSONObject(i);
			String id = o.getString("value");
			String display = o.getString("text");
			Item item = enumSelect.addItem(id);
			item.getItemProperty("display").setValue(display);
		}
		return enumSelect;
	}

	public Select getNamedBeansSelect(String type) {
		String[] names = irs.getBeanNamesByType(type);

		Select beanSelect = new Select("Beans");
		beanSelect.setNewItemsAllowed(false);
		beanSelect.addContainerProperty("display", String.class, "");
		beanSelect.setItemCaptionMode(Select.ITEM_CAPTION_MODE_PROPERTY);
		beanSelect.setItemCaptionPropertyId("display");
		// A null names array gives a Select with no items.
		for (int i = 0; names != null && i < names.length; i++) {
			Item item = beanSelect.addItem(names[i]);
			item.getItemProperty("display").setValue(names[i]);
		}
		return beanSelect;
	}

	/**
	 * Item order is "!skip", then implementations sorted by name with id "!custom:" plus class and
	 * caption "[mnemonic:name]", then bean names, then definitions. A definition "x" gives both id
	 * and caption "!def:x". addItem returns null for an id already present, so a repeated id makes
	 * getItemProperty throw.
	 */
	public Select getNamedBeansAndCustomizableTypes(String type, IpoDefNodeProvider defnodeProvider) {
		String[] types = irs.getImplementationsOf(type);
		String[] names = irs.getBeanNamesByType(type);
		String[] defs = defnodeProvider.getScalarDefsByType(type);
		
		Select beanSelect = new Select("Beans");
		beanSelect.setNewItemsAllowed(false);
		beanSelect.addContainerProperty("display", String.class, "");
		beanSelect.setItemCaptionMode(Select.ITEM_CAPTION_MODE_PROPERTY);
		beanSelect.setItemCaptionPropertyId("display");
		Item skip = beanSelect.addItem("!skip");
		skip.getItemProperty("display").setValue("!skip");

		List<IpoBeanDesc> beanDescs = new ArrayList<IpoBeanDesc>();

		for (int i = 0; types != null && i < types.length; i++) {
			IpoBeanDesc beanDesc = irs.getBeanDescriptionForClass(types[i]);
			beanDescs .add(beanDesc);
		}
		Collections.sort(beanDescs, new Comparator<IpoBeanDesc>() {
			public int compare(IpoBeanDesc o1, IpoBeanDesc o2) {
				// String.compareTo orders by character code, so names starting in uppercase come
				// before lowercase ones.
				return o1.getImplDesc().getName().compareTo(o2.getImplDesc().getName());
			}
		});

		for (IpoBeanDesc beanDesc : beanDescs) {
			String pkg = beanDesc.getImplDesc().getPackageMnemonic();
			Item item = beanSelect.addItem("!custom:" + beanDesc.getImplDesc().getClazz());
			item.getItemProperty("display").setValue("[" + pkg + ":" + beanDesc.getImplDesc().getName() + "]");
		}

		for (int i = 0; names != null && i < names.length; i++) {
			Item item = beanSelect.addItem(names[i]);
			item.getItemProperty("display").setValue(names[i]);
		}
		for (int i = 0; defs != null && i < defs.length; i++) {
			Item item = beanSelect.addItem("!def:" + defs[i]);
			item.getItemProperty("display").setValue("!def:" + defs[i]);
		}
		return beanSelect;
	}

	/**
	 * Like getNamedBeansAndCustomizableTypes but without the "!custom:" implementation entries.
	 */
	public Select getNamedBeans(String type, IpoDefNodeProvider defnodeProvider) {
		irs.getImplementationsOf(type);
		String[] names = irs.getBeanNamesByType(type);
		String[] defs = defnodeProvider.getScalarDefsByType(type);
		Select beanSelect = new Select("Beans");
		beanSelect.setNewItemsAllowed(false);
		beanSelect.addContainerProperty("display", String.class, "");
		beanSelect.setItemCaptionMode(Select.ITEM_CAPTION_MODE_PROPERTY);
		beanSelect.setItemCaptionPropertyId("display");
		Item skip = beanSelect.addItem("!skip");
		skip.getItemProperty("display").setValue("!skip");

		for (int i = 0; names != null && i < names.length; i++) {
			Item item = beanSelect.addItem(names[i]);
			item.getItemProperty("display").setValue(names[i]);
		}
		for (int i = 0; defs != null && i < defs.length; i++) {
			Item item = beanSelect.addItem("!def:" + defs[i]);
			item.getItemProperty("display").setValue("!def:" + defs[i]);
		}
		return beanSelect;
	}

	public Select getOperatorsSelect() {
		IpoOpDesc[] opDescs = irs.getOperators();
		
		// Sorted by implementation name; the item id is the implementation class and the caption
		// is "[mnemonic] name".
		List<IpoOpDesc> asList = asSortedList(opDescs);

		Select opSelect = new Select();
		opSelect.setNewItemsAllowed(false);
		opSelect.addContainerProperty("display", String.class, "");
		opSelect.setItemCaptionMode(Select.ITEM_CAPTION_MODE_PROPERTY);
		opSelect.setItemCaptionPropertyId("display");
		for (IpoOpDesc desc : asList) {
			Item item = opSelect.addItem(desc.getImplDesc().getClazz());
			item.getItemProperty("display").setValue("[" + desc.getImplDesc().getPackageMnemonic() + "] " + desc.getImplDesc().getName());

		}
		return opSelect;
	}

	public Select getOperatorsWithSourcesSelect() {
		IpoOpDesc[] opDescs = irs.getOperators();
		
		List<IpoOpDesc> asList = asSortedList(opDescs);

		Select opSelect = new Select();
		opSelect.setNewItemsAllowed(false);
		opSelect.addContainerProperty("display", String.class, "");
		opSelect.setItemCaptionMode(Select.ITEM_CAPTION_MODE_PROPERTY);
		opSelect.setItemCaptionPropertyId("display");
		for (IpoOpDesc desc : asList) {
			// Only operators with a sources description whose maximum is above zero are listed.
			if (desc.getSourcesDesc() != null && desc.getSourcesDesc().getMax() > 0) {
				Item item = opSelect.addItem(desc.getImplDesc().getClazz());
				item.getItemProperty("display").setValue("[" + desc.getImplDesc().getPackageMnemonic() + "] " + desc.getImplDesc().getName());
			}
		}
		return opSelect;
	}

	private List<IpoOpDesc> asSortedList(IpoOpDesc[] opDescs) {
		// Arrays.asList writes through to the array, so sorting also reorders the caller's
		// opDescs; a null array throws.
		List<IpoOpDesc> asList = Arrays.asList(opDescs);
		Collections.sort(asList, new Comparator<IpoOpDesc>() {
			public int compare(IpoOpDesc o1, IpoOpDesc o2) {
					String l1 = o1.getImplDesc().getName();

					String l2 = o2.getImplDesc().getName();
					return l1.compareTo(l2);
			}
		});
		return asList;
	}

}
