/*
 * Stores a named, typed file whose bytes are kept as Base64 text in a large-object column,
 * optionally linked to an IpoUser. It extends IpoBase's hand-written persistence contract with
 * four more managed fields (base64Content, name, type, user) numbered after the three inherited
 * ones. Each pc* method handles its own fields and delegates indices below pcInheritedFieldCount
 * to IpoBase. getContent and setContent convert between raw bytes and the stored Base64 string.
 * Custom serialization hooks set or clear the detached state around the Java serialization stream.
 */
package de.torvivo.ipo.persistence.domain;

import de.torvivo.ipo.resources.I_IpoFileResource;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import org.apache.commons.codec.binary.Base64;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;

/**
 * Name and type together must be unique across file rows, so a second file with the same name and
 * type cannot be stored.
 */
@Entity
@Table(uniqueConstraints = { @UniqueConstraint(name = "FILES_UK", columnNames = { "name", "type" }) })
public class IpoFileResource extends IpoBase implements I_IpoFileResource, Serializable, PersistenceCapable
{
    private static final long serialVersionUID = 6640805720594058617L;

    // Large-object column holding the file bytes as Base64 text.
    @Lob
    String base64Content;
    
    String name;

    String type;

    // Optional many-to-one link, so a file may have no owning user.
    @ManyToOne(optional = true)
    IpoUser user;

    public String getBase64Content()
    {
	return pcGetbase64Content(this);
    }

    public void setBase64Content(String base64Content)
    {
	pcSetbase64Content(this, base64Content);
    }

    @Override
    public String getName()
    {
	return pcGetname(this);
    }

    public void setName(String name)
    {
	pcSetname(this, name);
    }

    @Override
    public String getType()
    {
	return pcGettype(this);
    }

    public void setType(String type)
    {
	pcSettype(this, type);
    }

    // Decodes the stored text back to bytes. Base64 content must be set first; a null value throws
    // NullPointerException on getBytes.
    @Override
    public byte[] getContent()
    {
	Base64 b64 = new Base64();
	return b64.decode(getBase64Content().getBytes());
    }

    // Encodes the bytes as Base64 before storing them; for example the bytes 1, 2, 3 are stored as
    // "AQID". The write goes through setBase64Content, so a manager sees the change.
    public void setContent(byte[] content)
    {
	Base64 b64 = new Base64();
	setBase64Content(new String(b64.encode(content)));
    }

    public IpoUser getUser()
    {
	return pcGetuser(this);
    }

    public void setUser(IpoUser user)
    {
	pcSetuser(this, user);
    }

    //
    // OpenJPA
    //

    // --- Start enhancement code ---

    private static int pcInheritedFieldCount = IpoBase.pcGetManagedFieldCount();

    @Override
    public int pcGetEnhancementContractVersion()
    {
	return 1241207;
    }

    static Class classForName(String pClassName)
    {
	try
	{
	    return Class.forName(pClassName);
	} 
	catch (ClassNotFoundException classnotfoundexception)
	{
	    throw new NoClassDefFoundError(classnotfoundexception.getMessage());
	}
    }

    // Clears the inherited fields first, then the four local ones, leaving every managed field
    // null.
    protected void pcClearFields()
    {
	super.pcClearFields();
	base64Content = null;
	name = null;
	type = null;
	user = null;
    }

    // Same steps as IpoBase's version, but creates an IpoFileResource so the manager gets the
    // subclass. The inherited key-copy method sets id from the LongId.
    @Override
    public PersistenceCapable pcNewInstance(StateManager pcStateManager, Object oid, boolean clear)
    {
	IpoFileResource result = new IpoFileResource();
	if (clear)
	{
	    result.pcClearFields();
	}
	result.pcStateManager = pcStateManager;
	result.pcCopyKeyFieldsFromObjectId(oid);

	return result;
    }

    @Override
    public PersistenceCapable pcNewInstance(StateManager pcStateManager, boolean clear)
    {
	IpoFileResource result = new IpoFileResource();
	if (clear)
	{
	    result.pcClearFields();
	}
	result.pcStateManager = pcStateManager;

	return result;
    }

    // Relative numbers 0 to 3 in this order; they must stay aligned with pcFieldTypes,
    // pcFieldFlags and the switches below.
    private static String[] pcFieldNames =
    { 
	"base64Content", 
	"name", 
	"type", 
	"user" 
    };

    // Built while the class initializes, before the static block below runs, so register receives
    // a filled array.
    private static Class[] pcFieldTypes =
    { 
        (IpoFileResource.stringClass != null ? IpoFileResource.stringClass : (IpoFileResource.stringClass = classForName("java.lang.String"))), 
        (IpoFileResource.stringClass != null ? IpoFileResource.stringClass : (IpoFileResource.stringClass = classForName("java.lang.String"))), 
        (IpoFileResource.stringClass != null ? IpoFileResource.stringClass : (IpoFileResource.stringClass = classForName("java.lang.String"))),
	(IpoFileResource.ipoUserClass != null ? IpoFileResource.ipoUserClass : (IpoFileResource.ipoUserClass = classForName("de.torvivo.ipo.persistence.domain.IpoUser"))) 
    };
    private static byte[] pcFieldFlags =
    { 
	26, 26, 26, 26 
    };
    // Points registration at IpoBase, so the runtime links this class's three inherited fields to
    // the parent's metadata.
    private static Class pcPCSuperclass = ( IpoFileResource.ipoBaseClass != null ? IpoFileResource.ipoBaseClass : ( IpoFileResource.ipoBaseClass = classForName("de.torvivo.ipo.persistence.domain.IpoBase") ) );

    // Placed after the field initializers it reads. Static initialization runs in text order, so
    // moving this block above them would register null arrays.
    static
    {
	PCRegistry.register((IpoFileResource.ipoFileResourceClass != null ? IpoFileResource.ipoFileResourceClass : (IpoFileResource.ipoFileResourceClass = classForName("de.torvivo.ipo.persistence.domain.IpoFileResource") ) ), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "IpoFileResource", new IpoFileResource());
    }

    // 4 + 3 = 7 managed fields in all.
    protected static int pcGetManagedFieldCount()
    {
	return 4 + IpoBase.pcGetManagedFieldCount();
    }

    @Override
    public void pcReplaceField(int index)
    {
	// pcInheritedFieldCount is 3 here, taken from IpoBase.pcGetManagedFieldCount(). Index 4 gives
	// i = 1 and replaces name; index 1 gives i = -2 and goes to IpoBase, where it becomes id.
	int i = index - pcInheritedFieldCount;

	// Negative means the index belongs to IpoBase, so the parent's switch handles it.
	if (i < 0)
	{
	    super.pcReplaceField(index);
	    return;
	}

	switch (i)
	{
	    case 0:
		base64Content = pcStateManager.replaceStringField(this, index);
		return;

	    case 1:
		name = pcStateManager.replaceStringField(this, index);
		return;

	    case 2:
		type = pcStateManager.replaceStringField(this, index);
		return;

	    case 3:
		user = (IpoUser) pcStateManager.replaceObjectField(this, index);
		return;

	    default:
		throw new IllegalArgumentException();
	}
    }

    @Override
    public void pcReplaceFields(int[] fieldIndices)
    {
	for (int i = 0; i < fieldIndices.length; ++i)
	{
	    pcReplaceField(fieldIndices[i]);
	}
    }

    @Override
    public void pcProvideField(int index)
    {
	int i = index - pcInheritedFieldCount;

	if (i < 0)
	{
	    super.pcProvideField(index);
	    return;
	}

	switch (i)
	{
	    case 0:
		pcStateManager.providedStringField(this, index, base64Content);
		return;

	    case 1:
		pcStateManager.providedStringField(this, index, name);
		return;

	    case 2:
		pcStateManager.providedStringField(this, index, type);
		return;

	    case 3:
		pcStateManager.providedObjectField(this, index, user);
		return;

	    default:
		throw new IllegalArgumentException();
	}
    }

    @Override
    public void pcProvideFields(int[] fieldIndices)
    {
	for (int i = 0; i < fieldIndices.length; ++i)
	{
	    pcProvideField(fieldIndices[i]);
	}
    }

    // Copies the local field for indices 3 to 6 and hands lower indices to IpoBase's field copy.
    protected void pcCopyField(IpoFileResource pIpoFileResource, int index)
    {
	int i = index - pcInheritedFieldCount;

	if (i < 0)
	{
	    super.pcCopyField(pIpoFileResource, index);
	    return;
	}

	switch (i)
	{
	    case 0:
		base64Content = pIpoFileResource.base64Content;
		return;

	    case 1:
		name = pIpoFileResource.name;
		return;

	    case 2:
		type = pIpoFileResource.type;
		return;

	    case 3:
		user = pIpoFileResource.user;
		return;

	    default:
		throw new IllegalArgumentException();
	}
    }

    // Same checks as in IpoBase, but the cast requires an IpoFileResource so that the local fields
    // can be read.
    @Override
    public void pcCopyFields(Object fromObject, int[] fieldIndices)
    {
	IpoFileResource other = (IpoFileResource) fromObject;

	if (other.pcStateManager != pcStateManager)
	{
	    throw new IllegalArgumentException();
	}

	if (pcStateManager == null)
	{
	    throw new IllegalStateException();
	}

	for (int i = 0; i < fieldIndices.length; ++i)
	{
	    pcCopyField(other, fieldIndices[i]);
	}
    }

    // Overrides IpoBase's version, so the inherited pcNewObjectIdInstance builds LongIds that name
    // IpoFileResource.
    @Override
    public Class pcGetIDOwningClass() 
    {
	return ipoFileResourceClass != null ? ipoFileResourceClass : (ipoFileResourceClass = classForName("de.torvivo.ipo.persistence.domain.IpoFileResource"));
    }

    // Uses absolute index 3 (inherited 3 + 0). The name, type and user accessors below use 4, 5
    // and 6 with the same get and set pattern.
    static final String pcGetbase64Content(IpoFileResource resource) {
        if (resource.pcStateManager == null) {
            return resource.base64Content;
        }
        int fieldIndex = IpoFileResource.pcInheritedFieldCount + 0;
        resource.pcStateManager.accessingField(fieldIndex);
        return resource.base64Content;
    }

    // Uses the String form of the manager callback, matching replaceStringField in pcReplaceField.
    static final void pcSetbase64Content(IpoFileResource resource, String value) {
        if (resource.pcStateManager == null) {
            resource.base64Content = value;
            return;
        }
        resource.pcStateManager.settingStringField(resource, IpoFileResource.pcInheritedFieldCount + 0, resource.base64Content, value, 0);
    }

    static final String pcGetname(IpoFileResource resource) {
        if (resource.pcStateManager == null) {
            return resource.name;
        }
        int fieldIndex = IpoFileResource.pcInheritedFieldCount + 1;
        resource.pcStateManager.accessingField(fieldIndex);
        return resource.name;
    }

    static final void pcSetname(IpoFileResource resource, String value) {
        if (resource.pcStateManager == null) {
            resource.name = value;
            return;
        }
        resource.pcStateManager.settingStringField(resource, IpoFileResource.pcInheritedFieldCount + 1, resource.name, value, 0);
    }

    static final String pcGettype(IpoFileResource resource) {
        if (resource.pcStateManager == null) {
            return resource.type;
        }
        int fieldIndex = IpoFileResource.pcInheritedFieldCount + 2;
        resource.pcStateManager.accessingField(fieldIndex);
        return resource.type;
    }

    static final void pcSettype(IpoFileResource resource, String value) {
        if (resource.pcStateManager == null) {
            resource.type = value;
            return;
        }
        resource.pcStateManager.settingStringField(resource, IpoFileResource.pcInheritedFieldCount + 2, resource.type, value, 0);
    }

    static final IpoUser pcGetuser(IpoFileResource resource) {
        if (resource.pcStateManager == null) {
            return resource.user;
        }
        int fieldIndex = IpoFileResource.pcInheritedFieldCount + 3;
        resource.pcStateManager.accessingField(fieldIndex);
        return resource.user;
    }

    static final void pcSetuser(IpoFileResource resource, IpoUser value) {
        if (resource.pcStateManager == null) {
            resource.user = value;
            return;
        }
        resource.pcStateManager.settingObjectField(resource, IpoFileResource.pcInheritedFieldCount + 3, resource.user, value, 0);
    }

    // These have no initializer, so values cached by the static initializers above stay in place
    // when class initialization reaches this point.
    static Class ipoBaseClass;
    static Class stringClass;
    static Class ipoUserClass;
    static Class ipoFileResourceClass;

 // -------------------------------------------------------------------------------------//

    private void writeObject(ObjectOutputStream oos)
	    throws IOException
	{
	    // The manager's serializing flag is read before the fields are written. If it was true,
	    // detached state is cleared once the stream write has finished.
	    boolean serializing = pcSerializing();
	    oos.defaultWriteObject();
	    if (serializing)
		pcSetDetachedState(null);
	}

    private void readObject(ObjectInputStream ois)
        throws IOException, ClassNotFoundException {
        // Marks the instance as deserialized before the fields are read. pcIsDetached ignores this
        // marker and falls back to checking the id.
        pcSetDetachedState(DESERIALIZED);
        ois.defaultReadObject();
    }

}
