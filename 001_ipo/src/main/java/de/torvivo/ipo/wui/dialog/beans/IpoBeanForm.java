/*
 * Builds a Vaadin editor panel for one bean's parameters from a flat string map keyed by dotted
 * access paths, and reports edits to registered BeanChangeListeners. The constructor resolves the
 * implementation type and its IpoBeanDesc. It then turns the values under the prefix into a
 * PropertysetItem and a set of skipped parameter names. After that it adds a named-bean/type
 * selector (except for OP), a parameter table and, for a predefined customizable bean, a customize
 * button. Each table row pairs an enable checkbox, which moves the name in or out of the skipped
 * set, with a value field bound to the item.
 */
package de.torvivo.ipo.wui.dialog.beans;

import com.vaadin.data.Property;
import com.vaadin.data.util.ObjectProperty;
import com.vaadin.data.util.PropertysetItem;
import com.vaadin.ui.AbstractField;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.Field;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.Select;
import com.vaadin.ui.Table;
import com.vaadin.ui.TextArea;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import de.torvivo.ipo.core.IpoBeanDesc;
import de.torvivo.ipo.core.IpoParameterDesc;
import de.torvivo.ipo.core.util.BeanHelper;
import de.torvivo.ipo.wui.dialog.PlanEditor;
import de.torvivo.ipo.wui.dialog.interfaces.I_GlobalServices;
import de.torvivo.ipo.wui.dialog.interfaces.SkippedFieldRegistry;
import de.torvivo.ipo.wui.dialog.util.Pair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IpoBeanForm extends VerticalLayout implements
		de.torvivo.ipo.wui.dialog.interfaces.SkippedFieldRegistry {
	
	/**
	 * OP forms use the bean name as the class name unresolved, take their description from the
	 * plan editor, merge in source parameters and get no type selector; the code treats BEAN and
	 * DEF alike.
	 */
	public static enum E_Flavour {BEAN,DEF,OP};

	/**
	 * Counter shared by all forms; it is read and incremented only inside the synchronized nextId,
	 * so forms built concurrently get distinct ids.
	 */
	private static int ID_SRC = 0;
	
	private final static String COMMON_FIELD_WIDTH = "12em";

	/**
	 * Notified in list order by the customize button and by every ForwardingValueChangeListener; a
	 * listener added twice is called twice.
	 */
	List<BeanChangeListener> listeners = new ArrayList<BeanChangeListener>();
	/**
	 * Names of disabled parameters, filled by getItemFor during construction and then changed only
	 * through the SkippedFieldRegistry methods the checkbox listeners call.
	 */
	Set<String> skippedFields;

	private int id;
	
	private I_GlobalServices gs;
	
	
	private IpoBeanDesc beanDesc;
	private PropertysetItem beanItem;
	private Object reference;
	private PlanEditor planEditor;
	private IpoBeanForm.E_Flavour flavour;
	List<IpoParameterDesc> sourceParameters = null;
	/**
	 * Values for source parameters, keyed by the same access paths as the constructor's values
	 * map.
	 */
	Map<String, String> sourceParameterMap = null;
	/**
	 * Initialized at declaration, so the map exists before the constructor body calls
	 * setSourceParameters and is never null.
	 */
	Map<String,IpoParameterDesc> sourceParameterDescByName = new HashMap<String, IpoParameterDesc>();
	/**
	 * return the set of properties set for this bean.
	 * @return
	 */
	public PropertysetItem getBeanItem(){
		return this.beanItem;
	}
	
	/**
	 * True when the name came from any list passed to setSourceParameters.
	 */
	public boolean isSourcePropertyId(String propertyId){
		return this.sourceParameterDescByName != null && this.sourceParameterDescByName.containsKey(propertyId);
	}
	
	/**
	 * A an arbitrary reference object
	 * @return
	 */
	public Object getReference() {
		return reference;
	}
	
	public IpoBeanForm(String bean, String prefix, Map<String, String> values,PlanEditor pe, I_GlobalServices gs, Object reference, boolean allowTypes, boolean allowProperties, E_Flavour flavour){
		this(bean, prefix, values,pe, gs, reference, allowTypes, allowProperties,flavour,null,null);
	}
	
	
	public IpoBeanForm(String bean, 
						String prefix, 
						Map<String, String> values,
						PlanEditor pe, 
						I_GlobalServices gs,
						Object reference, 
						boolean allowTypes, 
						boolean allowProperties,
						E_Flavour flavour,
						List<IpoParameterDesc> sourceParameters,
						Map<String, String> sourceParameterMap
						) {
		super();

		// assign id
		this.id = nextId();
		
		this.gs = gs; // accesss to global services
		
		this.reference = reference; // arbitrary reference object
		this.planEditor = pe; 		// container container
		this.flavour = flavour;
		// Must run before getItemFor and the field builders, which read sourceParameterDescByName
		// and sourceParameterMap.
		this.setSourceParameters(sourceParameters);
		this.setSourceParameterMap(sourceParameterMap);
		
		String baseType = bean;
		// The entry at the prefix itself is the bean reference, e.g. prefix "foo" reads
		// values["foo"]; values must not be null.
		String value = values.get(prefix);
		
		boolean isNull = false;
		
		// A missing, blank or "!skip" reference counts as no bean at all.
		if (value == null || value.trim().length() == 0 || value.equals("!skip")) {
			isNull = true;
		}

		// check if referenced bean is either 
		// - defined or 
		// - a named entry from a library (later on)
		boolean isDefOrNamed = !isNull && !value.startsWith("!custom") ;
		
		// if prefix is sth. like foo.bar and foo[bar] is a named bean
		// then this is a typeAndParameter bean of a "proper" type.
		boolean isDefOrNamedUnNested = isDefOrNamed &&!BeanHelper.isNested(prefix, values);

		// Determine type or unnested
		// named bean
		String implType = null;
		
		if (flavour.equals(E_Flavour.OP)){
			implType = baseType;
		} else {
			// Non-OP forms let the plan editor turn the reference into a concrete type.
			implType = pe.resolveBeanType(bean, values.get(prefix));
		}
		
		if (allowProperties && value != null && value.startsWith("!def")) {
			// FIXME Hier enfach abfragen, ob das DEF customizable ist 
		}

		
		// FIXME anpassen an neue Einheitlichkeit. 
		// get predefined/dynamic provisioned bean description
		if (flavour.equals(E_Flavour.OP)){
			beanDesc = this.planEditor.getOpDescByClassName(implType);
		} else {
			// Falls back to the base type when resolution gives null; beanDesc can still be null,
			// leaving an item with only ".this".
			beanDesc = gs.getIpoRemoteService().getBeanDescriptionForClass((implType != null ? implType : baseType));
		}
		boolean isTypeCustomizable = beanDesc != null &&  beanDesc.getImplDesc().isCustomizable();
		
		// Collect properties and bean refs
		// and determine whether a typefield is shown or not
		Pair<PropertysetItem, Set<String>> itemAndSkippedProps = getItemFor(values, prefix);
		// getItemFor reads beanDesc, flavour and the source parameter maps, so it must follow
		// their assignment; skippedFields must be set before createFormTable calls isSkipped.
		beanItem = itemAndSkippedProps.getElementOne();
		skippedFields = itemAndSkippedProps.getElementTwo();
		// --- basic layout ---
		
		
		/*
		 *  In principe muss man hier (kompoenten m√§ssig)
		 *  die folgenden faelle auseinanderfummeln:
		 *  
		 *  
		 *  
		 *  # display type field ?
		 *  # display named preselector field ?
		 *  # display fields?
		 *  
		 *  Experimental 
		 * 
		 */
		
		
		Table table = null;
		
		// display simplified flavour if 
		// the bean is not customizable
		boolean showProperties = (
				     isTypeCustomizable
				  && !isNull
				  && !isDefOrNamedUnNested);
		
		
		
		// OP is always handled internally (shows always only parameter selector)
		if (showProperties || allowProperties || flavour.equals(E_Flavour.OP)) {
			// Example: a customizable type with reference "!custom..." gives showProperties true,
			// while a named reference "foo" at an unnested prefix gives false, so its table
			// appears only if allowProperties or OP asks for it. The ids are copied so removing
			// ".this" leaves the item itself untouched.
			Collection<?> propertyIds = new ArrayList<Object>(beanItem.getItemPropertyIds());
			
			// allows or suppresses type selector
			if (!allowTypes){
				// The table skips ".this" anyway; removing it here matters for emptiness, since an
				// item holding only ".this" then yields an empty array and no table at all.
				propertyIds.remove(".this");
			}
			// if props should be shown, or are not customizable but typeselectable is set!
			
			table = createFormTable(propertyIds.toArray(new String[0]));
		} 

		if (this.flavour != E_Flavour.OP){
			addComponent(createTypeAndNamedBeanSelector(baseType));			
		} 

		if (table != null){
			addComponent(table);
		}

		
		// A "!def..." or named reference of a customizable type with hidden properties gets this
		// button; a click sends BEAN_CUSTOMIZE_REQUEST to every listener with isSourceProperty
		// false.
		if (!showProperties && isDefOrNamed && isTypeCustomizable){
			final Button customizePredefinedButton = new Button("Customize this predefined bean!");
			addComponent(customizePredefinedButton);

			customizePredefinedButton.addListener(new Button.ClickListener(){
				public void buttonClick(Button.ClickEvent clickEvent) {
					for (BeanChangeListener bcl : listeners) {
						bcl.onChange(IpoBeanForm.this,BeanEventTypeEnum.BEAN_CUSTOMIZE_REQUEST, false);
					}
				}
			});
		}
	}

	/**
	 * For a non-customizable type only named beans are offered; otherwise customizable types are
	 * offered too and typed entries are accepted. The select is bound to ".this", immediate and
	 * write-through, so each choice is written into the item at once and forwarded as
	 * BEAN_CHANGED.
	 */
	private Component createTypeAndNamedBeanSelector(String requestedType) {
		FormLayout layout = new FormLayout();
		Select namedBeans = null;
		// Select only customizable subtypes resp. subtypes
		if (beanDesc != null && !beanDesc.getImplDesc().isCustomizable()){
			namedBeans = gs.getComponentFactory().getNamedBeans(requestedType,planEditor.getDefSectionRegistry());	
		} else {
			namedBeans = gs.getComponentFactory().getNamedBeansAndCustomizableTypes(requestedType,planEditor.getDefSectionRegistry());
			namedBeans.setNewItemsAllowed(true);
		}
		
		namedBeans.setPropertyDataSource(getBeanItem().getItemProperty(".this"));
		// determine the listener
		boolean sourceParameter = false;
		if (this.flavour.equals(E_Flavour.OP) && sourceParameterDescByName.containsKey(".this")){
			sourceParameter = true;
		}
		ForwardingValueChangeListener vcl 
		   = new ForwardingValueChangeListener(this,this.listeners, ".this" ,sourceParameter);
		
		namedBeans.addListener(vcl);
		namedBeans.setImmediate(true);
		namedBeans.setWriteThrough(true);
		namedBeans.setCaption("Named Bean/Type");
		
		
		layout.addComponent(namedBeans);
		
		return layout;
	}
	
	/**
	 * Returns null for a null or empty id array; otherwise one row per parameter id with its name
	 * and type, plus two generated columns showing the checkbox and value field built for that
	 * name.
	 */
	private Table createFormTable(String[] properties){
		Table result = null;
		if (properties != null && properties.length != 0) {
			result = new Table();
			result.addContainerProperty("attribute", 	String.class, null);
			result.addContainerProperty("type", 		String.class, null);
	        // The generators keep references to the maps, so they see the fields that
	        // prepareFields adds just below.
	        result.addGeneratedColumn("active", new FieldMapColumnGenerator("attribute",this.checkBoxes));
	        result.addGeneratedColumn("value", new FieldMapColumnGenerator("attribute",this.valueFields));
	        
	        int rowId = 0;
	        prepareFields();
			for (final Object propId : properties) {
				// ".this" is edited through the selector, not as a row.
				if (propId.equals(".this")){
					continue;
				}
				IpoParameterDesc ipd = null;
				// Uses the same lookup rule as prepareFields, so a source parameter's description
				// wins over a bean parameter with the same name.
				if (flavour.equals(E_Flavour.OP) && sourceParameterDescByName.containsKey(propId)){ 
					ipd = sourceParameterDescByName.get(propId);
				} else {
					ipd = beanDesc.getParameterDescByName(propId.toString());
				}
				
				// Row ids run 0, 1, 2 ... as Integer; the cells hold the parameter name and its
				// declared type.
				result.addItem(new Object[]{propId, ipd.getType()}, new Integer(rowId++));
			}
			
			// Shows seven rows before scrolling.
			result.setPageLength(7);
	        result.setSizeFull();
		}
		return result;
	}
	
	/**
	 * Keyed by parameter name; filled by prepareFields and read back by FieldMapColumnGenerator
	 * when cells are drawn.
	 */
	Map<String,Field> checkBoxes = new HashMap<String,Field>();
	Map<String,Field> valueFields = new HashMap<String,Field>();
	
	/**
	 * Builds one checkbox and one value field per item property except ".this" and stores them in
	 * checkBoxes and valueFields; a repeated call replaces the stored fields for each name.
	 */
	private void prepareFields(){
		for (final Object propertyId : getBeanItem().getItemPropertyIds()){
			if (propertyId.equals(".this")){
				continue;
			}
			
			final CheckBox enableField = new CheckBox();
			enableField.setImmediate(true);
			
			AbstractField component = new TextField();
			
			// is it a source parameter?
			IpoParameterDesc ipd = null;
			if (flavour.equals(E_Flavour.OP) && sourceParameterDescByName.containsKey(propertyId)){ 
				ipd = sourceParameterDescByName.get(propertyId);
			} else {
				
				ipd = beanDesc.getParameterDescByName(propertyId.toString());
			}
			
			
			
			// A non-blank enumbase not starting with "!" yields the factory's enum select; one
			// starting with "!" keeps the plain TextField; with no enumbase, type "longtext"
			// yields a ten-row TextArea.
			String enumBase = ipd.getEnumbase();
			if (enumBase != null && enumBase.trim().length() > 0) {
				if (!enumBase.startsWith("!")) {
					component = gs.getComponentFactory().getEnumSelect(enumBase);
				} 
			} else if (ipd.getType().equals("longtext")) {
				component = new TextArea();
				((TextArea)component).setWidth("80%");
				// TODO make this row count configurable;
				((TextArea)component).setRows(10);
			}
			// Immediate and write-through mean every edit lands in beanItem right away.
			component.setPropertyDataSource(getBeanItem().getItemProperty(propertyId));
			component.setImmediate(true);
			component.setWriteThrough(true);
			component.setWidth(COMMON_FIELD_WIDTH);
			
			// Skipped parameters start unchecked and disabled but keep their value in the item.
			if (isSkipped(propertyId.toString())){
				enableField.setValue(false);
				component.setEnabled(false);
				
			} else {
				enableField.setValue(true);
			} 
			
			enableField.addListener(new DisableFieldCheckBoxListener(enableField, component,this,propertyId.toString()));
			// determine if property is from a source parameter
			boolean sourceParameter = false;
			if (this.flavour.equals(E_Flavour.OP) && sourceParameterDescByName.containsKey(propertyId)){ 
				sourceParameter = true;
			}
			// The source flag travels with every change event from this field.
			ForwardingValueChangeListener vcl = new ForwardingValueChangeListener(this,this.listeners, propertyId, sourceParameter);
			
			component.addListener(vcl);
			
			checkBoxes.put(propertyId.toString(), enableField);
			valueFields.put(propertyId.toString(), component);
		}
	}
	
	
	/**
	 * Returns the item for the bean at the prefix and the names found missing or marked "!skip".
	 * ".this" holds the raw reference; each scalar parameter of the description, plus source
	 * parameters for OP, gets a string property.
	 */
	private Pair<PropertysetItem,Set<String>> getItemFor(Map<String, String> values,String prefix){
		PropertysetItem item = new PropertysetItem();
		Set<String> skippedProperties = new HashSet<String>();
		
		Pair<PropertysetItem,Set<String>> pair = new Pair<PropertysetItem,Set<String>>();
		
		/*
		 *  ".this" property
		 */
		item.addItemProperty(".this", 
				new ObjectProperty<String>(values.get(prefix), String.class));
		

		// Without a description the item holds only ".this" and nothing is skipped.
		if (beanDesc != null) {
			
			List<IpoParameterDesc> ipds = new ArrayList<IpoParameterDesc>();
			
			// need to make this list and combine it into one 
			// it is represented in the source parameter list
			// as well.
			// also add the source parameters.
			if (flavour.equals(E_Flavour.OP) && this.getSourceParameters() != null){
				// Source parameters go in first, so on a name clash PropertysetItem keeps the
				// source property and ignores the later one.
				ipds.addAll(this.getSourceParameters());
			}
			
			if (beanDesc.getParameterDescs() != null){ 
				ipds.addAll(Arrays.asList(beanDesc.getParameterDescs()));
			}
			
			for (IpoParameterDesc ipd : ipds) {
				
				// Array- and bean-typed parameters get no property and no row.
				if (ipd.isArrayType() || ipd.isBeanType()) { // skip arrays and beans atm
					continue;
				}
				// Example: prefix "foo" and parameter "bar" give "foo.bar"; a blank prefix gives
				// just "bar".
				String accessPath = (prefix != null && prefix.trim().length() >  0) ? prefix + "." + ipd.getName() : ipd.getName();
				
				
				boolean isSource = false;
				if (flavour.equals(E_Flavour.OP) && sourceParameterDescByName.containsKey(ipd.getName())){ 
					isSource = true;
				}
				// Source values are read from sourceParameterMap, which must be non-null whenever
				// an OP form has source parameters.
				String value = isSource ?  this.sourceParameterMap.get(accessPath) : values.get(accessPath);
				
				// a missing value or "!skip" marks the property as skipped;
				// a missing or blank value falls back to the default value
				boolean mustBeSkipped = (value == null) || value.equals("!skip");
				if (mustBeSkipped){
					skippedProperties.add(ipd.getName());
				}
				// Trace: null is skipped and becomes the default or ""; "  " is not skipped but
				// takes the default if one exists; "!skip" is skipped and, being non-blank, stays
				// "!skip" as the field text.
				if (
						(value == null || value.trim().length() == 0) && 
						ipd.getDefaultValue() != null){
					
					value = ipd.getDefaultValue();
				}
				
				if (value == null) {
					value = "";
				}

				// Unlike ".this", parameter properties use the listener-dropping subclass.
				item.addItemProperty(ipd.getName(),
						new ObjectPropertyOverride<String>(value, String.class));
			}
		}
		
		pair.setElementOne(item);
		pair.setElementTwo(skippedProperties);
		
		return pair;
	}
	
	/** Assign id to a component.
	 * 
	 * @return
	 */
	private static synchronized int nextId(){
		// Post-increment hands out 0, 1, 2 ...; after Integer.MAX_VALUE it wraps to negative
		// values.
		return ID_SRC++;
	}
	
	public int getId(){
		return id;
	}

	public void addListener(BeanChangeListener bcl){
		listeners.add(bcl);
	}
	
	public void removeListener(BeanChangeListener bcl){
		listeners.remove(bcl);
	}
	
	public static interface BeanChangeListener {
		
		
		/**
		 * This is called whenever the beanForm data has been changed
		 * @param beanForm
		 * @param whichOne
		 */
		public void onChange(IpoBeanForm beanForm,BeanEventTypeEnum whichOne, boolean isSourceProperty);
		
	}
	
	/**
	 * BEAN_CHANGED comes from ".this", PROP_CHANGED from any other property including checkbox
	 * toggles, and BEAN_CUSTOMIZE_REQUEST from the customize button.
	 */
	public static enum BeanEventTypeEnum {
		BEAN_CHANGED,
		BEAN_CUSTOMIZE_REQUEST,
		PROP_CHANGED
	}

	/**
	 * Maps a field's value change to one onChange call per listener; the event kind depends only
	 * on the property id it was built for.
	 */
	private class ForwardingValueChangeListener implements Property.ValueChangeListener {
		IpoBeanForm ibf;
		List<BeanChangeListener> bcls;
		Object propertyId;
		boolean isSourceProperty = false;
		
		public ForwardingValueChangeListener(IpoBeanForm ibf, List<BeanChangeListener> bcls, Object propertyId, boolean isSource){
			this.bcls = bcls;
			this.propertyId = propertyId;
			this.ibf = ibf;
			this.isSourceProperty = isSource;
		}
		
		public void valueChange(Property.ValueChangeEvent event) {
			// Iterates the form's own listener list, the same list the form passes in as bcls, so
			// listeners added later are reached too.
			for (BeanChangeListener bcl : listeners) {
				// we have to distinguish between 
				// - bean type changes (new/other referenced bean or the choice of a new unnested bean) and 
				//   parameter connects
				// - others
				if (propertyId.equals(".this")){
					bcl.onChange(ibf, BeanEventTypeEnum.BEAN_CHANGED, this.isSourceProperty);
				} else {
					bcl.onChange(ibf, BeanEventTypeEnum.PROP_CHANGED, this.isSourceProperty);
				}
			}
		}
	}
	
	/**
	 * An ObjectProperty that ignores any attempt
	 * to attach further value change listeners.
	 *
	 * @param <T>
	 */
	private static class ObjectPropertyOverride<T> extends ObjectProperty<T> {

		private ObjectPropertyOverride(Object value, Class<T> type, boolean readOnly) {
			super(value, type, readOnly);
		}

		private ObjectPropertyOverride(Object value, Class<T> type) {
			super(value, type);
		}

		private ObjectPropertyOverride(T value) {
			super(value);
		}

		@Override
        public void addListener(ValueChangeListener listener) {
            System.out.println("We dont accept listeners");
        }

        @SuppressWarnings("unchecked")
        @Override
        public void setValue(Object newValue)
            throws ReadOnlyException, ConversionException {
            super.setValue(newValue);
        }
	}
	
	/**
	 * A Checkbox listener that disables 
	 * the commoncheckboxes[key] property and field
	 */
	public static class DisableFieldCheckBoxListener implements Button.ClickListener {
		Field target;
		CheckBox checkBox;
		SkippedFieldRegistry skippedFieldRegistry;
		String propertyId;
		
		/**
		 * Private, so only the enclosing form creates these listeners.
		 */
		private  DisableFieldCheckBoxListener(CheckBox checkBox,Field target, SkippedFieldRegistry skippedFieldRegistry, String property){
			this.checkBox = checkBox;
			this.target = target;
			this.skippedFieldRegistry = skippedFieldRegistry;
			this.propertyId = property;
		}
		
		@Override
		public void buttonClick(Button.ClickEvent event) {
			// Read inside the click handler, so the value is the state after the click.
			Boolean val = checkBox.booleanValue();
			if (val) {
				target.setEnabled(true);
				// The registry is updated before the event is fired, so listeners that call
				// isSkipped see the new state.
				skippedFieldRegistry.unSkipField(this.propertyId);
				// The field's value does not change, so a synthetic event is passed to the field
				// to run its value change listeners; these include the
				// ForwardingValueChangeListener, which reports PROP_CHANGED.
				target.valueChange(
						new PropertyValueChangeEvent(target.getPropertyDataSource())
				);
				
			} else {
				target.setEnabled(false);
				skippedFieldRegistry.skipField(this.propertyId);
				target.valueChange(
						new PropertyValueChangeEvent(target.getPropertyDataSource())
				);
			}
			
			
		}
	}
	
	/**
	 * Carries the property as the event source, letting the checkbox listener fire a change event
	 * without a new value.
	 */
	public static class PropertyValueChangeEvent extends EventObject implements Property.ValueChangeEvent, Serializable {

		/**
		 * Constructs a prototypical event.
		 * 
		 * @param source
		 *            The object on which the Event initially occurred.
		 * @throws IllegalArgumentException
		 *             if source is null.
		 */
		private PropertyValueChangeEvent(Property source) {
			super(source);
		}

		
		/* (non-Javadoc)
		 * @see com.vaadin.data.Property.ValueChangeEvent#getProperty()
		 */
		@Override
		public Property getProperty() {
			return (Property) getSource();
		}
		
	}

	@Override
	public void skipField(String name) {
		// Names not present before are added; a repeated call has no further effect.
		skippedFields.add(name);
	}


	@Override
	public void unSkipField(String name) {
		skippedFields.remove(name);
	}


	@Override
	public boolean isSkipped(String name) {
		return skippedFields.contains(name);
	}

	public List<IpoParameterDesc> getSourceParameters() {
		return this.sourceParameters;
	}

	/**
	 * Adds names to the lookup map without clearing it, so names from earlier calls stay. Calling
	 * it after construction does not rebuild the item or the fields.
	 */
	public void setSourceParameters(List<IpoParameterDesc> sourceParameters) {
		this.sourceParameters = sourceParameters;
		if (sourceParameters != null) {
			for (IpoParameterDesc ipd : sourceParameters){
				sourceParameterDescByName.put(ipd.getName(),ipd);
			}
		}
	}
	
	public void setSourceParameterMap(Map<String, String> sourceParameterMap) {
		this.sourceParameterMap = sourceParameterMap;
	}

	public IpoBeanForm.E_Flavour getFlavour(){
		return this.flavour;
	}

	static class FieldMapColumnGenerator implements Table.ColumnGenerator {
		Map<String,Field> fieldMap;
		String keyProperty;
		public FieldMapColumnGenerator(String keyProperty, Map<String,Field> fieldMap){
			this.fieldMap = fieldMap;
			this.keyProperty = keyProperty;
		}
		
		/**
		 * Looks up the row's name in the shared map and returns that field as the cell; a name
		 * without a stored field gives null.
		 */
		public Object generateCell(Table source, Object itemId, Object columnId) {
			String propName = source.getItem(itemId).getItemProperty(keyProperty).getValue().toString();
			return fieldMap.get(propName);
		}
	}
	
}
