/*
 * Persistent tag entity that links a tag string to a plan and a user through two many-to-one
 * associations and follows OpenJPA's PersistenceCapable contract. Getters and setters route
 * through static pc accessors, which notify an attached state manager or use the fields directly
 * when none is attached. The state manager moves values by absolute field index via pcReplaceField
 * and pcProvideField. These offset by pcInheritedFieldCount and defer lower indices to IpoBase.
 * Class loading registers the field metadata with PCRegistry, and the serialization hooks set the
 * detached state around reads and writes.
 */
package de.torvivo.ipo.persistence.domain;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;

@Entity
public class IpoTag extends IpoBase implements Serializable, PersistenceCapable {

	/**
	 * Local indices follow pcFieldNames, so plan is 0, tag is 1 and user is 2, regardless of the
	 * declaration order here.
	 */
	@ManyToOne
	IpoUser user;
	@ManyToOne
	IpoPlan plan;
	String tag;

	public IpoPlan getPlan() {
		return pcGetplan(this);
	}

	public void setPlan(IpoPlan plan) {
		pcSetplan(this, plan);
	}

	public String getTag() {
		return pcGettag(this);
	}

	public void setTag(String tag) {
		pcSettag(this, tag);
	}

	public IpoUser getUser() {
		return pcGetuser(this);
	}

	public void setUser(IpoUser user) {
		pcSetuser(this, user);
	}

	// OpenJPA PersistenceCapable contract

	public int pcGetEnhancementContractVersion() {
		return 1241207;
	}

	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException cnfe) {
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}

	/**
	 * Lets IpoBase clear its fields first, then nulls the three own fields.
	 */
	protected void pcClearFields() {
		super.pcClearFields();
		this.plan = null;
		this.tag = null;
		this.user = null;
	}

	/**
	 * The oid variant fills key fields after attaching sm; the two-argument variant below skips
	 * that step.
	 */
	public PersistenceCapable pcNewInstance(StateManager sm, Object oid,
			boolean clear) {
		IpoTag result = new IpoTag();
		if (clear)
			result.pcClearFields();
		result.pcStateManager = sm;
		result.pcCopyKeyFieldsFromObjectId(oid);
		return result;
	}

	public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
		IpoTag result = new IpoTag();
		if (clear)
			result.pcClearFields();
		result.pcStateManager = sm;
		return result;
	}

	protected static int pcGetManagedFieldCount() {
		// Three own fields on top of IpoBase's count.
		return 3 + IpoBase.pcGetManagedFieldCount();
	}

	public void pcReplaceField(int index) {
		// E.g. if IpoBase manages 2 fields, absolute index 4 becomes local 2 and replaces user,
		// while index 0 becomes -2 and is sent back to IpoBase as 0.
		index -= pcInheritedFieldCount;
		if (index < 0) {
			super.pcReplaceField(index + pcInheritedFieldCount);
			return;
		}
		switch (index) {
		case 0:
			// plan and user come back through replaceObjectField and are cast to their entity
			// types; tag uses the string variant.
			this.plan = (IpoPlan) this.pcStateManager.replaceObjectField(this,
					pcInheritedFieldCount + index);
			return;
		case 1:
			this.tag = (String) this.pcStateManager.replaceStringField(this,
					pcInheritedFieldCount + index);
			return;
		case 2:
			this.user = (IpoUser) this.pcStateManager.replaceObjectField(this,
					pcInheritedFieldCount + index);
			return;

		default:
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Processed in array order; an out-of-range index throws after earlier fields were already
	 * replaced.
	 */
	public void pcReplaceFields(int[] indices) {
		for (int i = 0; i < indices.length; i++)
			pcReplaceField(indices[i]);
	}

	/**
	 * Pushes the current value of the chosen field to the state manager under its absolute index.
	 */
	public void pcProvideField(int index) {
		index -= pcInheritedFieldCount;
		if (index < 0) {
			super.pcProvideField(index + pcInheritedFieldCount);
			return;
		}
		switch (index) {
		case 0:
			this.pcStateManager.providedObjectField(this,
					pcInheritedFieldCount + index, this.plan);
			return;
		case 1:
			this.pcStateManager.providedStringField(this,
					pcInheritedFieldCount + index, this.tag);
			return;
		case 2:
			this.pcStateManager.providedObjectField(this,
					pcInheritedFieldCount + index, this.user);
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
	 * Copies references only, so plan and user end up shared with copy rather than duplicated.
	 */
	protected void pcCopyField(IpoTag copy, int index) {
		int i = index - pcInheritedFieldCount;
		if (i < 0) {
			super.pcCopyField(copy, i + pcInheritedFieldCount);
			return;
		}
		switch (i) {
		case 0:
			this.plan = copy.plan;
			return;
		case 1:
			this.tag = copy.tag;
			return;
		case 2:
			this.user = copy.user;
			return;

		default:
			throw new IllegalArgumentException();
		}
	}

	public void pcCopyFields(Object from, int[] indices) {
		IpoTag fromObj = (IpoTag) from;
		// Requires the same non-null state manager on both sides; mismatched managers give
		// IllegalArgumentException, and two null ones give IllegalStateException.
		if (fromObj.pcStateManager != this.pcStateManager)
			throw new IllegalArgumentException();
		if (this.pcStateManager == null)
			throw new IllegalStateException();
		for (int i = 0; i < indices.length; i++)
			pcCopyField(fromObj, indices[i]);
	}

	public Class pcGetIDOwningClass() {
		return (ipoTagClass != null) ? ipoTagClass
				: (ipoTagClass = classForName("de.torvivo.ipo.persistence.domain.IpoTag"));
	}

	static final IpoPlan pcGetplan(IpoTag c) {
		if (c.pcStateManager == null)
			return c.plan;
		int i = 0 + pcInheritedFieldCount;
		c.pcStateManager.accessingField(i);
		return c.plan;
	}

	static final void pcSetplan(IpoTag c, IpoPlan val) {
		// Managed instances hand the old and new plan to the state manager instead of assigning
		// the field here.
		if (c.pcStateManager == null)
			c.plan = val;
		else
			c.pcStateManager.settingObjectField(c, 0 + pcInheritedFieldCount,
					c.plan, val, 0);
	}

	static final String pcGettag(IpoTag c) {
		if (c.pcStateManager == null)
			return c.tag;
		int i = 1 + pcInheritedFieldCount;
		c.pcStateManager.accessingField(i);
		return c.tag;
	}

	static final void pcSettag(IpoTag c, String val) {
		if (c.pcStateManager == null)
			c.tag = val;
		else
			c.pcStateManager.settingStringField(c, 1 + pcInheritedFieldCount,
					c.tag, val, 0);
	}

	static final IpoUser pcGetuser(IpoTag c) {
		if (c.pcStateManager == null)
			return c.user;
		int i = 2 + pcInheritedFieldCount;
		c.pcStateManager.accessingField(i);
		return c.user;
	}

	static final void pcSetuser(IpoTag c, IpoUser val) {
		if (c.pcStateManager == null)
			c.user = val;
		else
			c.pcStateManager.settingObjectField(c, 2 + pcInheritedFieldCount,
					c.user, val, 0);
	}

	// Lazily resolved class references
	static Class ipoBaseClass;
	static Class ipoPlanClass;
	static Class stringClass;
	static Class ipoUserClass;
	static Class ipoTagClass;

	/**
	 * Set before the static block runs, since static initializers execute in textual order.
	 */
	private static int pcInheritedFieldCount = IpoBase.pcGetManagedFieldCount();
	private static String[] pcFieldNames;
	private static Class[] pcFieldTypes;
	private static byte[] pcFieldFlags;
	private static Class pcPCSuperclass;

	static {
		pcPCSuperclass = (ipoBaseClass != null) ? ipoBaseClass
				: (ipoBaseClass = classForName("de.torvivo.ipo.persistence.domain.IpoBase"));
		// Parallel arrays in local index order; adding a field means extending all three and every
		// switch together.
		pcFieldNames           = new String[]{ "plan", "tag", "user", };
		pcFieldTypes           = new Class[]  { (ipoPlanClass != null) ? ipoPlanClass : (ipoPlanClass = classForName("de.torvivo.ipo.persistence.domain.IpoPlan")), (stringClass != null)  ? stringClass  : (stringClass  = classForName("java.lang.String"))      , (ipoUserClass != null) ? ipoUserClass : (ipoUserClass = classForName("de.torvivo.ipo.persistence.domain.IpoUser"))};
		pcFieldFlags           = new byte[]   { (byte) 26, (byte) 26, (byte) 26 };
		// Registers IpoTag with its metadata, IpoBase as superclass and a prototype instance.
		PCRegistry.register((ipoTagClass != null) ? ipoTagClass : (ipoTagClass = classForName("de.torvivo.ipo.persistence.domain.IpoTag")), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "IpoTag", new IpoTag());
	}

	private static final long serialVersionUID = 6164649657055028654L;

	private void writeObject(ObjectOutputStream out)
			throws IOException {
		// When pcSerializing returns true, the detached state is cleared only after the default
		// fields are written.
		boolean writeDetached = pcSerializing();
		out.defaultWriteObject();
		if (writeDetached)
			pcSetDetachedState(null);
	}

	private void readObject(ObjectInputStream in)
			throws IOException, ClassNotFoundException {
		// Flags the object as deserialized before its fields are read back.
		pcSetDetachedState(PersistenceCapable.DESERIALIZED);
		in.defaultReadObject();
	}

}
