/*
 * Persistent statistics record holding a category, an object id, a text item and an int item,
 * hooked into OpenJPA through its PersistenceCapable contract. The public getters and setters go
 * through static pc accessors. These notify the instance's state manager when one is attached and
 * touch the fields directly when none is. The state manager reads and writes fields by absolute
 * index through pcProvideField and pcReplaceField, which subtract pcInheritedFieldCount and pass
 * lower indices to IpoBase. The static initializer registers the field metadata with PCRegistry,
 * and writeObject and readObject adjust the detached state around Java serialization.
 */
package de.torvivo.ipo.persistence.domain;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.persistence.Entity;

import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;

@Entity
public class IpoStatistics extends IpoBase implements Serializable, PersistenceCapable {

	/**
	 * Local indices 0 to 3 follow pcFieldNames (category, integerItem, item, objectId), not this
	 * declaration order, and every switch below must keep that mapping.
	 */
	String category;
	Long objectId;
	String item;
	int integerItem;

	public int getIntegerItem() {
		// Reads go through pcGetintegerItem so an attached state manager learns of the access; the
		// other accessors below follow the same pattern.
		return pcGetintegerItem(this);
	}

	public void setIntegerItem(int integerItem) {
		pcSetintegerItem(this, integerItem);
	}

	public String getCategory() {
		return pcGetcategory(this);
	}

	public void setCategory(String category) {
		pcSetcategory(this, category);
	}

	public String getItem() {
		return pcGetitem(this);
	}

	public void setItem(String item) {
		pcSetitem(this, item);
	}

	public Long getObjectId() {
		return pcGetobjectId(this);
	}

	public void setObjectId(Long objectId) {
		pcSetobjectId(this, objectId);
	}

	// OpenJPA PersistenceCapable contract

	public int pcGetEnhancementContractVersion() {
		return 1241207;
	}

	/**
	 * Turns the checked ClassNotFoundException into a NoClassDefFoundError so it can be called
	 * from field initializers and the static block.
	 */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException cnfe) {
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}

	/**
	 * Clears IpoBase's fields first, then resets each own field to its Java default; pcNewInstance
	 * calls this only when clear is true.
	 */
	protected void pcClearFields() {
		super.pcClearFields();
		category = null;
		integerItem = 0;
		item = null;
		objectId = null;
	}

	/**
	 * Builds a fresh instance bound to sm; this variant also fills key fields from oid after
	 * attaching the manager, while the two-argument one leaves them as constructed or cleared.
	 */
	public PersistenceCapable pcNewInstance(StateManager sm, Object oid,
			boolean clear) {
		IpoStatistics result = new IpoStatistics();
		if (clear)
			result.pcClearFields();
		result.pcStateManager = sm;
		result.pcCopyKeyFieldsFromObjectId(oid);
		return result;
	}

	public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
		IpoStatistics result = new IpoStatistics();
		if (clear)
			result.pcClearFields();
		result.pcStateManager = sm;
		return result;
	}

	protected static int pcGetManagedFieldCount() {
		// Adds the four own fields to IpoBase's count, giving the total a subclass would use as
		// its inherited offset.
		return 4 + IpoBase.pcGetManagedFieldCount();
	}

	public void pcReplaceField(int index) {
		// Converts absolute to local index; e.g. if IpoBase manages 2 fields, index 3 becomes 1
		// and selects integerItem, while index 1 becomes -1 and goes back to IpoBase as 1.
		index -= pcInheritedFieldCount;
		if (index < 0) {
			super.pcReplaceField(index + pcInheritedFieldCount);
			return;
		}
		switch (index) {
		case 0:
			// Each case pulls the new value from the state manager, passing the absolute index,
			// and casts it to the field type.
			this.category = (String) this.pcStateManager.replaceStringField(
					this, pcInheritedFieldCount + index);
			return;
		case 1:
			this.integerItem = this.pcStateManager.replaceIntField(this,
					pcInheritedFieldCount + index);
			return;
		case 2:
			this.item = (String) this.pcStateManager.replaceStringField(this,
					pcInheritedFieldCount + index);
			return;
		case 3:
			this.objectId = (Long) this.pcStateManager.replaceObjectField(this,
					pcInheritedFieldCount + index);
			return;

		default:
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Indices are applied in array order; an empty array does nothing, and an out-of-range index
	 * throws after earlier fields were already replaced.
	 */
	public void pcReplaceFields(int[] indices) {
		for (int i = 0; i < indices.length; i++)
			pcReplaceField(indices[i]);
	}

	/**
	 * Mirror of pcReplaceField: pushes the current value to the state manager instead of pulling
	 * one in.
	 */
	public void pcProvideField(int index) {
		index -= pcInheritedFieldCount;
		if (index < 0) {
			super.pcProvideField(index + pcInheritedFieldCount);
			return;
		}
		switch (index) {
		case 0:
			this.pcStateManager.providedStringField(this, pcInheritedFieldCount
					+ index, this.category);
			return;
		case 1:
			this.pcStateManager.providedIntField(this, pcInheritedFieldCount
					+ index, this.integerItem);
			return;
		case 2:
			this.pcStateManager.providedStringField(this, pcInheritedFieldCount
					+ index, this.item);
			return;
		case 3:
			this.pcStateManager.providedObjectField(this, pcInheritedFieldCount
					+ index, this.objectId);
			return;

		default:
			throw new IllegalArgumentException();
		}
	}

	public void pcProvideFields(int[] indices) {
		for (int i = 0; i < indices.length; i++)
			pcProvideField(indices[i]);
	}

	/**
	 * Copies a single field straight from another instance, without going through any state
	 * manager; indices below the own range are handled by IpoBase.
	 */
	protected void pcCopyField(IpoStatistics copy, int index) {
		int i = index - pcInheritedFieldCount;
		if (i < 0) {
			super.pcCopyField(copy, i + pcInheritedFieldCount);
			return;
		}
		switch (i) {
		case 0:
			this.category = copy.category;
			return;
		case 1:
			this.integerItem = copy.integerItem;
			return;
		case 2:
			this.item = copy.item;
			return;
		case 3:
			this.objectId = copy.objectId;
			return;

		default:
			throw new IllegalArgumentException();
		}
	}

	public void pcCopyFields(Object from, int[] indices) {
		IpoStatistics fromObj = (IpoStatistics) from;
		// Both instances must share one non-null state manager; if both are null the first check
		// passes and IllegalStateException is thrown instead.
		if (fromObj.pcStateManager != this.pcStateManager)
			throw new IllegalArgumentException();
		if (this.pcStateManager == null)
			throw new IllegalStateException();
		for (int i = 0; i < indices.length; i++)
			pcCopyField(fromObj, indices[i]);
	}

	public Class pcGetIDOwningClass() {
		// Resolves the class on first call and caches it in ipoStatisticsClass.
		return (ipoStatisticsClass != null) ? ipoStatisticsClass
				: (ipoStatisticsClass = classForName("de.torvivo.ipo.persistence.domain.IpoStatistics"));
	}

	static final String pcGetcategory(IpoStatistics c) {
		// With no state manager the instance is unmanaged, so the raw field is returned without
		// notification.
		if (c.pcStateManager == null)
			return c.category;
		int i = 0 + pcInheritedFieldCount;
		// The read is reported by absolute index before the field is returned, so the state
		// manager can act on it first.
		c.pcStateManager.accessingField(i);
		return c.category;
	}

	static final void pcSetcategory(IpoStatistics c, String val) {
		// Unmanaged instances are written directly; managed ones pass the old and new values to
		// the state manager and leave the assignment to it.
		if (c.pcStateManager == null)
			c.category = val;
		else
			c.pcStateManager.settingStringField(c, 0 + pcInheritedFieldCount,
					c.category, val, 0);
	}

	static final int pcGetintegerItem(IpoStatistics c) {
		if (c.pcStateManager == null)
			return c.integerItem;
		int i = 1 + pcInheritedFieldCount;
		c.pcStateManager.accessingField(i);
		return c.integerItem;
	}

	static final void pcSetintegerItem(IpoStatistics c, int val) {
		if (c.pcStateManager == null)
			c.integerItem = val;
		else
			c.pcStateManager.settingIntField(c, 1 + pcInheritedFieldCount,
					c.integerItem, val, 0);
	}

	static final String pcGetitem(IpoStatistics c) {
		if (c.pcStateManager == null)
			return c.item;
		int i = 2 + pcInheritedFieldCount;
		c.pcStateManager.accessingField(i);
		return c.item;
	}

	static final void pcSetitem(IpoStatistics c, String val) {
		if (c.pcStateManager == null)
			c.item = val;
		else
			c.pcStateManager.settingStringField(c, 2 + pcInheritedFieldCount,
					c.item, val, 0);
	}

	static final Long pcGetobjectId(IpoStatistics c) {
		if (c.pcStateManager == null)
			return c.objectId;
		int i = 3 + pcInheritedFieldCount;
		c.pcStateManager.accessingField(i);
		return c.objectId;
	}

	static final void pcSetobjectId(IpoStatistics c, Long val) {
		if (c.pcStateManager == null)
			c.objectId = val;
		else
			c.pcStateManager.settingObjectField(c, 3 + pcInheritedFieldCount,
					c.objectId, val, 0);
	}

	// Lazily resolved class references
	static Class ipoBaseClass;
	static Class stringClass;
	static Class longClass;
	static Class ipoStatisticsClass;

	/**
	 * Static initializers run in textual order, so this offset is set before the static block
	 * registers the class.
	 */
	private static int pcInheritedFieldCount = IpoBase.pcGetManagedFieldCount();
	private static String[] pcFieldNames;
	private static Class[] pcFieldTypes;
	private static byte[] pcFieldFlags;
	private static Class pcPCSuperclass;

	static {
		pcPCSuperclass = (ipoBaseClass != null) ? ipoBaseClass
				: (ipoBaseClass = classForName("de.torvivo.ipo.persistence.domain.IpoBase"));
		// The three arrays are parallel: entry k in each describes local field k and must match
		// the switch cases above.
		pcFieldNames           = new String[]{ "category", "integerItem", "item", "objectId", };
		pcFieldTypes           = new Class[]  { (stringClass != null)  ? stringClass  : (stringClass  = classForName("java.lang.String"))      , Integer.TYPE, (stringClass != null)  ? stringClass  : (stringClass  = classForName("java.lang.String")), (longClass != null)    ? longClass    : (longClass    = classForName("java.lang.Long"))};
		pcFieldFlags           = new byte[]   { (byte) 26, (byte) 26, (byte) 26, (byte) 26 };
		// Registers the metadata together with a prototype instance built by the no-argument
		// constructor.
		PCRegistry.register((ipoStatisticsClass != null) ? ipoStatisticsClass : (ipoStatisticsClass = classForName("de.torvivo.ipo.persistence.domain.IpoStatistics")), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "IpoStatistics", new IpoStatistics());
	}

	private static final long serialVersionUID = -4359176775314755853L;

	private void writeObject(ObjectOutputStream out)
			throws IOException {
		// pcSerializing is checked before the fields are written; when it returns true, the
		// detached state is reset to null after writing.
		boolean writeDetached = pcSerializing();
		out.defaultWriteObject();
		if (writeDetached)
			pcSetDetachedState(null);
	}

	private void readObject(ObjectInputStream in)
			throws IOException, ClassNotFoundException {
		// Marks the instance as deserialized before the default field read.
		pcSetDetachedState(PersistenceCapable.DESERIALIZED);
		in.defaultReadObject();
	}

}
