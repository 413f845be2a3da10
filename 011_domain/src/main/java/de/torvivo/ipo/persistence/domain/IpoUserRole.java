/*
 * Stores a user's nickname and role as a JPA entity that implements OpenJPA's PersistenceCapable
 * contract directly. The public getters and setters go through static pcGet/pcSet helpers. When a
 * StateManager is attached, these helpers notify it of each read and write; when none is attached,
 * they touch the fields directly. Field numbers are absolute: nickname and role come after the
 * fields IpoBase manages, so every per-field method subtracts pcInheritedFieldCount and passes
 * negative indices to the superclass.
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
public class IpoUserRole extends IpoBase implements Serializable, PersistenceCapable {
	/**
	 * Constants
	 */
	public static final String ROLE_NORMAL_USER = "ipo_user";
	public static final String ROLE_ADMIN_USER = "ipo_admin";
	
	/**
	 * Member variables
	 */
	String nickname;
	String role;
	
	/*
	 * Class object corresponding to IpoBase
	 */
	static Class ipoBaseClass;
	/*
	 * Class object corresponding to String
	 */
	static Class stringClass;
	/*
	 * Class object corresponding to IpoUserRole
	 */
	static Class ipoUserRoleClass;

	/**
	 * Persistence capable logic
	 *
	 */
	private static int pcInheritedFieldCount = IpoBase.pcGetManagedFieldCount();

	/**
	 * Names of Persistence capable fields
	 */
	private static String[] pcFieldNames = {"nickname", "role"};
	/**
	 * Type array of pc fields
	 */
	private static Class[] pcFieldTypes = new Class[] {
			(stringClass != null) ? stringClass : (stringClass = classForName("java.lang.String")),
			(stringClass != null) ? stringClass : (stringClass = classForName("java.lang.String"))};
	
	private static byte[] pcFieldFlags = new byte[] {
			26,
			26};
	
	private static Class pcPCSuperclass = (ipoBaseClass != null) ? ipoBaseClass : (ipoBaseClass = classForName("de.torvivo.ipo.persistence.domain.IpoBase"));

	private static final long serialVersionUID = 7216500851265889767L;
	
	/* enhanced methods */
	public String getNickname() {
		return pcGetnickname(this);
	}
	
	public void setNickname(String nickname) {
		pcSetnickname(this, nickname);
	}
	
	public String getRole() {
		return pcGetrole(this);
	}
	
	public void setRole(String role) {
		pcSetrole(this, role);
	}

	public int pcGetEnhancementContractVersion() {
		return 1241207;
	}

	// added during enhancement
	static
	{
		// Static initializers run in textual order, so the field names, types, flags and
		// superclass above are already set when this registration runs; the new instance passed
		// last is registered along with them.
		PCRegistry.register(
			(ipoUserRoleClass != null) ? ipoUserRoleClass : (ipoUserRoleClass = classForName("de.torvivo.ipo.persistence.domain.IpoUserRole")),
			pcFieldNames,
			pcFieldTypes,
			pcFieldFlags,
			pcPCSuperclass, 
			"IpoUserRole",
			new IpoUserRole());
	}
	
	/**
	 * Converts the checked ClassNotFoundException into an Error so the helper can be called from
	 * static initializers.
	 */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	protected void pcClearFields() {
		super.pcClearFields();
		nickname = null;
		role = null;
	}

	public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
		IpoUserRole result = new IpoUserRole();
		if (clear)
			result.pcClearFields();
		result.pcStateManager = sm;
		// Unlike the two-argument variant, this one also fills the key fields from the given
		// object id.
		result.pcCopyKeyFieldsFromObjectId(oid);
		return result;
	}

	public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
		IpoUserRole result = new IpoUserRole();
		if (clear)
			result.pcClearFields();
		result.pcStateManager = sm;
		return result;
	}

	protected static int pcGetManagedFieldCount() {
		// Example: if IpoBase reports 3 managed fields, this returns 5, with nickname numbered 3
		// and role numbered 4.
		return 2 + IpoBase.pcGetManagedFieldCount();
	}

	public void pcReplaceField(int pcFieldNumber) {
		// With 3 inherited fields, field 4 gives index 1 and sets role, field 1 gives -2 and goes
		// to IpoBase, and field 5 gives 2 and throws IllegalArgumentException.
		int index = pcFieldNumber - pcInheritedFieldCount;
		if (index < 0) {
			super.pcReplaceField(pcFieldNumber);
			return;
		}
		switch (index) {
		case 0:
			// The state manager supplies the value that is stored into the field.
			nickname = (String) pcStateManager.replaceStringField(this, pcFieldNumber);
			return;
		case 1:
			role = (String) pcStateManager.replaceStringField(this, pcFieldNumber);
			return;
		default:
			throw new IllegalArgumentException();
		}
	}

	public void pcReplaceFields(int[] fields) {
		for (int i = 0; i < fields.length; i++)
			pcReplaceField(fields[i]);
	}

	public void pcProvideField(int pcFieldNumber) {
		int index = pcFieldNumber - pcInheritedFieldCount;
		if (index < 0) {
			super.pcProvideField(pcFieldNumber);
			return;
		}
		switch (index) {
		case 0:
			// The reverse of pcReplaceField: the field's current value is handed to the state
			// manager.
			pcStateManager.providedStringField(this, pcFieldNumber, nickname);
			return;
		case 1:
			pcStateManager.providedStringField(this, pcFieldNumber, role);
			return;
		default:
			throw new IllegalArgumentException();
		}
	}

	public void pcProvideFields(int[] fields) {
		for (int i = 0; i < fields.length; i++)
			pcProvideField(fields[i]);
	}

	protected void pcCopyField(IpoUserRole from, int pcFieldNumber) {
		int index = pcFieldNumber - pcInheritedFieldCount;
		if (index < 0) {
			super.pcCopyField(from, pcFieldNumber);
			return;
		}
		switch (index) {
		case 0:
			nickname = from.nickname;
			return;
		case 1:
			role = from.role;
			return;
		default:
			throw new IllegalArgumentException();
		}
	}

	public void pcCopyFields(Object fromObject, int[] fields) {
		IpoUserRole obj = (IpoUserRole) fromObject;
		// Copying is allowed only between instances that share the same state manager, and that
		// manager must be non-null; both checks happen before any field is copied.
		if (obj.pcStateManager != pcStateManager)
			throw new IllegalArgumentException();
		if (pcStateManager == null)
			throw new IllegalStateException();
		for (int i = 0; i < fields.length; i++)
			pcCopyField(obj, fields[i]);
	}

	public Class pcGetIDOwningClass() {
		return (ipoUserRoleClass != null) ? ipoUserRoleClass : (ipoUserRoleClass = classForName("de.torvivo.ipo.persistence.domain.IpoUserRole"));
	}

	// implemented for each field
	static final String pcGetnickname(IpoUserRole obj) {
		// With no state manager attached, the field is returned without notifying anyone.
		if (obj.pcStateManager == null)
			return obj.nickname;
		int fieldIndex = pcInheritedFieldCount + 0;
		// Notifies the state manager before the read so it can act on the field first.
		obj.pcStateManager.accessingField(fieldIndex);
		return obj.nickname;
	}

	 // implemented for each field
	static final void pcSetnickname(IpoUserRole obj, String val) {
		if (obj.pcStateManager == null) {
			obj.nickname = val;
			return;
		}
		// On a managed instance, the field is not assigned here; the state manager receives the
		// old and new values and handles the change.
		obj.pcStateManager.settingStringField(obj, pcInheritedFieldCount + 0, obj.nickname, val, 0);
	}

	static final String pcGetrole(IpoUserRole obj) {
		if (obj.pcStateManager == null)
			return obj.role;
		int fieldIndex = pcInheritedFieldCount + 1;
		obj.pcStateManager.accessingField(fieldIndex);
		return obj.role;
	}

	static final void pcSetrole(IpoUserRole obj, String val) {
		if (obj.pcStateManager == null) {
			obj.role = val;
			return;
		}
		obj.pcStateManager.settingStringField(obj, pcInheritedFieldCount + 1, obj.role, val, 0);
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		// The result is taken before writing; if it is true, the detached state is cleared to null
		// once default serialization has finished.
		boolean doUnenhance = pcSerializing();
		out.defaultWriteObject();
		if (doUnenhance)
			pcSetDetachedState(null);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// Sets the detached-state marker before the fields are restored, so the object is flagged
		// as deserialized from the start.
		pcSetDetachedState(PersistenceCapable.DESERIALIZED);
		in.defaultReadObject();
	}
}
