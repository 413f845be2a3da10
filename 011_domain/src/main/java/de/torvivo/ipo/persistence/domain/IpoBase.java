/*
 * Holds an identifier and creation and update timestamps for entities that extend it, and
 * implements OpenJPA's PersistenceCapable contract directly so that a StateManager can read, write
 * and track these three fields. Each field has a fixed relative number (creationDate 0, id 1,
 * updateDate 2) shared by the name and type arrays, every switch statement and the static
 * accessors, offset by pcInheritedFieldCount. Public getters and setters call static pcGet/pcSet
 * helpers, which use the raw field when no manager is attached and otherwise go through
 * pcStateManager. The static initializer registers the field metadata with PCRegistry when the
 * class loads.
 */
package de.torvivo.ipo.persistence.domain;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.TableGenerator;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.LongId;

/**
 * Mapped superclass, so these columns are mapped into each subclass entity's table. The table
 * generator reserves identifiers in blocks of ten, starting from zero.
 */
@MappedSuperclass
@TableGenerator(name = "tab", initialValue = 0, allocationSize = 10)
public class IpoBase implements PersistenceCapable 
{

    /**
     * Primary key drawn from the "tab" table generator. It is null until the object is persisted
     * or has its key copied in from an object id.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "tab")
    Long id;
    
    /**
     * Stored with both date and time. It is set in the constructor, so any instance built with new
     * gets the current time.
     */
    @Temporal(TemporalType.TIMESTAMP)
    Date creationDate;
    
    /**
     * Stored with both date and time. Nothing in this class sets it; it stays null until
     * setUpdateDate is called.
     */
    @Temporal(TemporalType.TIMESTAMP)
    Date updateDate;
    
    public IpoBase()
    {
	super();
	// Instances that the manager builds with clear=true have this value wiped again by
	// pcClearFields.
	creationDate = new Date();
    }
    
    
    /* 
     * OpenJPA
     */

   
    // --- Start enhancement code ---

    private static int pcInheritedFieldCount;

    /**
     * Alphabetical order that fixes each field's relative number. It must match pcFieldTypes,
     * pcFieldFlags and the case numbers in every switch below.
     */
    private static String[] pcFieldNames = { "creationDate", "id", "updateDate" };
    /**
     * Filled by the static initializer in the same order as pcFieldNames: Date, Long, Date.
     */
    private static Class[] pcFieldTypes = new Class[3];
    private static byte[] pcFieldFlags = { 26, 26, 26 };
    /**
     * Never assigned, so registration reports no persistent superclass for this class.
     */
    private static Class pcPCSuperclass;
    /**
     * Null while the object is unmanaged. Every pc* helper checks it and falls back to plain field
     * access or a neutral answer when it is null.
     */
    protected transient StateManager pcStateManager;

    public Date getCreationDate()
    {
	return pcGetcreationDate(this);
    }

    public void setCreationDate(Date creationDate)
    {
	pcSetcreationDate(this, creationDate);
    }

    public Long getId()
    {
	return pcGetid(this);
    }

    public void setId(Long id)
    {
	pcSetid(this, id);
    }

    public Date getUpdateDate()
    {
	return pcGetupdateDate(this);
    }

    public void setUpdateDate(Date updateDate)
    {
	pcSetupdateDate(this, updateDate);
    }

    @Override
    public int pcGetEnhancementContractVersion()
    {
	return 1241207;
    }

    /**
     * Lazily filled Class caches, so each classForName lookup runs at most once per name.
     */
    static Class ipoBaseClass;
    static Class dateClass;
    static Class longClass;

    /**
     * Runs once when the class loads. The type array has to be filled before register is called,
     * because register receives the array.
     */
    static
    {
	IpoBase.pcFieldTypes[0] = (IpoBase.dateClass != null ? IpoBase.dateClass : (IpoBase.dateClass = classForName("java.util.Date")));
	IpoBase.pcFieldTypes[1] = (IpoBase.longClass != null ? IpoBase.longClass : (IpoBase.longClass = classForName("java.lang.Long")));
	IpoBase.pcFieldTypes[2] = (IpoBase.dateClass != null ? IpoBase.dateClass : (IpoBase.dateClass = classForName("java.util.Date")));

	// Passes a fresh IpoBase as the template instance, so the constructor runs here during class
	// loading.
	PCRegistry.register((ipoBaseClass != null ? ipoBaseClass : (ipoBaseClass = classForName("de.torvivo.ipo.persistence.domain.IpoBase"))), pcFieldNames, IpoBase.pcFieldTypes, pcFieldFlags, pcPCSuperclass, "IpoBase",
	        new IpoBase());
    }

    /**
     * Turns a missing class into a NoClassDefFoundError, an unchecked error, so the lookup can be
     * used inside static initializers.
     */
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

    /**
     * Nulls all three fields, including the creationDate that the constructor set, so the manager
     * can load stored values into a blank instance.
     */
    protected void pcClearFields()
    {
	creationDate = null;
	id = null;
	updateDate = null;
    }

    /**
     * Builds an instance bound to the given manager and sets its id from oid; oid must be a LongId
     * or the cast fails.
     */
    @Override
    public PersistenceCapable pcNewInstance(StateManager pcStateManager, Object oid, boolean clear)
    {
	IpoBase result = new IpoBase();

	if (clear)
	{
	    result.pcClearFields();
	}

	result.pcStateManager = pcStateManager;
	// Runs after pcClearFields, so a cleared instance still ends up with its key. The id is
	// assigned directly without notifying the manager.
	result.pcCopyKeyFieldsFromObjectId(oid);

	return result;
    }

    @Override
    public PersistenceCapable pcNewInstance(StateManager pcStateManager, boolean clear)
    {
	IpoBase result = new IpoBase();

	if (clear)
	{
	    result.pcClearFields();
	}

	result.pcStateManager = pcStateManager;

	return result;
    }

    /**
     * Three fields for this class. Subclasses add this count to their own to get their total field
     * count.
     */
    protected static int pcGetManagedFieldCount()
    {
	return 3;
    }

    /**
     * Maps an absolute field index to a field and stores the value that the manager hands back.
     * With no inherited fields, index 2 gives relative number 2 and replaces updateDate.
     */
    @Override
    public void pcReplaceField(int index)
    {
	// pcInheritedFieldCount is never assigned here, so it stays 0 and absolute and relative
	// numbers are the same. A negative result or one above 2 throws IllegalArgumentException.
	int fieldNumber = index - IpoBase.pcInheritedFieldCount;

	if (fieldNumber < 0)
	{
	    throw new IllegalArgumentException();
	}

	switch (fieldNumber)
	{
	    case 0:
		creationDate = (Date) pcStateManager.replaceObjectField(this, index);

		break;
	    case 1:
		id = (Long) pcStateManager.replaceObjectField(this, index);

		break;
	    case 2:
		updateDate = (Date) pcStateManager.replaceObjectField(this, index);

		break;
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

    /**
     * Reverse of pcReplaceField: passes the current value of the indexed field to the manager.
     */
    @Override
    public void pcProvideField(int index)
    {
	int fieldNumber = index - IpoBase.pcInheritedFieldCount;

	if (fieldNumber < 0)
	{
	    throw new IllegalArgumentException();
	}

	switch (fieldNumber)
	{
	    case 0:
		pcStateManager.providedObjectField(this, index, creationDate);

		break;
	    case 1:
		pcStateManager.providedObjectField(this, index, id);

		break;
	    case 2:
		pcStateManager.providedObjectField(this, index, updateDate);

		break;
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

    /**
     * Copies one field by index straight from another instance's raw fields, bypassing either
     * manager.
     */
    protected void pcCopyField(IpoBase pIpoBase, int index)
    {
	int fieldNumber = index - IpoBase.pcInheritedFieldCount;
	if (fieldNumber < 0)
	{
	    throw new IllegalArgumentException();
	}

	switch (fieldNumber)
	{
	    case 0:
		creationDate = pIpoBase.creationDate;

		break;
	    case 1:
		id = pIpoBase.id;

		break;
	    case 2:
		updateDate = pIpoBase.updateDate;

		break;
	    default:
		throw new IllegalArgumentException();
	}
    }

    /**
     * Both objects must share the same non-null manager; otherwise IllegalArgumentException or
     * IllegalStateException is thrown before anything is copied. A fromObject that is not an
     * IpoBase fails the cast.
     */
    @Override
    public void pcCopyFields(Object fromObject, int[] fieldIndices)
    {
	IpoBase other = (IpoBase) fromObject;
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

    @Override
    public Object pcGetGenericContext()
    {
	if (pcStateManager == null)
	{
	    return null;
	}

	return pcStateManager.getGenericContext();
    }

    @Override
    public Object pcFetchObjectId()
    {
	if (pcStateManager == null)
	{
	    return null;
	}

	return pcStateManager.fetchObjectId();
    }

    @Override
    public boolean pcIsDeleted()
    {
	if (pcStateManager == null)
	{
	    return false;
	}

	return pcStateManager.isDeleted();
    }

    /**
     * Unmanaged objects always report clean. For managed ones RedefinitionHelper.dirtyCheck runs
     * before the manager is asked for its dirty state.
     */
    @Override
    public boolean pcIsDirty()
    {
	if (pcStateManager == null)
	{
	    return false;
	}

	RedefinitionHelper.dirtyCheck(pcStateManager);

	return pcStateManager.isDirty();
    }

    @Override
    public boolean pcIsNew()
    {
	if (pcStateManager == null)
	{
	    return false;
	}

	return pcStateManager.isNew();
    }

    @Override
    public boolean pcIsPersistent()
    {
	if (pcStateManager == null)
	{
	    return false;
	}

	return pcStateManager.isPersistent();
    }

    @Override
    public boolean pcIsTransactional()
    {
	if (pcStateManager == null)
	{
	    return false;
	}

	return pcStateManager.isTransactional();
    }

    public boolean pcSerializing()
    {
	if (pcStateManager == null)
	{
	    return false;
	}

	return pcStateManager.serializing();
    }

    @Override
    public void pcDirty(String fieldName)
    {
	if (pcStateManager == null)
	{
	    return;
	}

	pcStateManager.dirty(fieldName);
    }

    @Override
    public StateManager pcGetStateManager()
    {
	return pcStateManager;
    }

    @Override
    public Object pcGetVersion()
    {
	if (pcStateManager == null)
	{
	    return null;
	}

	return pcStateManager.getVersion();
    }

    /**
     * If a manager is already attached, that manager decides what replaces it and its return value
     * is stored. Otherwise sm is taken as is. Synchronized so that two replacements cannot
     * overlap.
     */
    @Override
    public synchronized void pcReplaceStateManager(StateManager sm) throws SecurityException
    {
	if (pcStateManager != null)
	{
	    pcStateManager = pcStateManager.replaceStateManager(sm);
	}
	else
	{
	    pcStateManager = sm;
	}
    }

    /**
     * Both overloads throw InternalException instead of writing the id into an object id.
     */
    @Override
    public void pcCopyKeyFieldsToObjectId(FieldSupplier fs, Object oid)
    {
	throw new InternalException();
    }

    @Override
    public void pcCopyKeyFieldsToObjectId(Object oid)
    {
	throw new InternalException();
    }

    /**
     * Sends the id to the consumer at absolute index 1 plus the inherited count, which is id's
     * number; the oid must be a LongId.
     */
    @Override
    public void pcCopyKeyFieldsFromObjectId(FieldConsumer fc, Object oid)
    {
	LongId lId = (LongId) oid;
	fc.storeObjectField(1 + IpoBase.pcInheritedFieldCount, new Long(lId.getId()));

    }

    /**
     * Writes id directly from the LongId's value without going through the manager, so no change
     * is recorded.
     */
    public void pcCopyKeyFieldsFromObjectId(Object oid)
    {
	LongId si = (LongId) oid;
	id = new Long(si.getId());

    }

    /**
     * Subclasses override this, so the object id built below names the most-derived class that
     * overrides it.
     */
    public Class pcGetIDOwningClass()
    {
	return ipoBaseClass != null ? ipoBaseClass : (ipoBaseClass = classForName("de.torvivo.ipo.persistence.domain.IpoBase"));
    }

    /**
     * The oid argument must be a String, which LongId parses together with the owning class.
     */
    @Override
    public Object pcNewObjectIdInstance(Object oid)
    {
	return new LongId(pcGetIDOwningClass(), (String) oid);
    }

    /**
     * Builds the object id from the current id field, which may still be null for an unpersisted
     * object.
     */
    @Override
    public Object pcNewObjectIdInstance()
    {
	return new LongId(pcGetIDOwningClass(), id);
    }

    /**
     * For managed instances accessingField is called before the raw field is read, so the manager
     * can load or record the access first. The other two getters follow the same pattern with
     * offsets 1 and 2.
     */
    static final Date pcGetcreationDate(IpoBase instance)
    {
	if (instance.pcStateManager == null)
	{
	    return instance.creationDate;
	}

	instance.pcStateManager.accessingField(IpoBase.pcInheritedFieldCount + 0);

	return instance.creationDate;
    }

    /**
     * When managed, the field is not assigned here: the manager receives the old and new values
     * and the value reaches the field only through the manager. The id and updateDate setters do
     * the same with offsets 1 and 2.
     */
    static final void pcSetcreationDate(IpoBase instance, Date value)
    {
	if (instance.pcStateManager == null)
	{
	    instance.creationDate = value;

	    return;
	}

	instance.pcStateManager.settingObjectField(instance, IpoBase.pcInheritedFieldCount + 0, instance.creationDate, value, 0);
    }

    static final Long pcGetid(IpoBase instance)
    {
	if (instance.pcStateManager == null)
	{
	    return instance.id;
	}

	instance.pcStateManager.accessingField(IpoBase.pcInheritedFieldCount + 1);

	return instance.id;
    }

    static final void pcSetid(IpoBase instance, Long value)
    {
	if (instance.pcStateManager == null)
	{
	    instance.id = value;

	    return;
	}

	instance.pcStateManager.settingObjectField(instance, IpoBase.pcInheritedFieldCount + 1, instance.id, value, 0);
    }

    static final Date pcGetupdateDate(IpoBase instance)
    {
	if (instance.pcStateManager == null)
	{
	    return instance.updateDate;
	}

	instance.pcStateManager.accessingField(IpoBase.pcInheritedFieldCount + 2);

	return instance.updateDate;
    }

    static final void pcSetupdateDate(IpoBase instance, Date value)
    {
	if (instance.pcStateManager == null)
	{
	    instance.updateDate = value;

	    return;
	}

	instance.pcStateManager.settingObjectField(instance, IpoBase.pcInheritedFieldCount + 2, instance.updateDate, value, 0);
    }

    // -------------------------------------------------------------------------------------//

    private transient Object pcDetachedState;

    /**
     * A manager's answer always wins. Without one, detached state that is not DESERIALIZED counts
     * as detached, and so does any non-null id.
     */
    @Override
    public Boolean pcIsDetached()
    {
	if (pcStateManager != null)
    	    if (pcStateManager.isDetached())
    		return Boolean.TRUE;
    	    else
    		return Boolean.FALSE;

	if (pcGetDetachedState() != null && pcGetDetachedState() != DESERIALIZED)
	    return Boolean.TRUE;

	if (id != null)
	    return Boolean.TRUE;

	// pcisDetachedStateDefinitive always returns false, so an unmanaged object with no usable
	// detached state and no id yields null, meaning undetermined, never FALSE.
	if (!pcisDetachedStateDefinitive())
	    return null;
	else
	    return Boolean.FALSE;
    }

    private boolean pcisDetachedStateDefinitive()
    {
	return false;
    }

    @Override
    public Object pcGetDetachedState()
    {
	return pcDetachedState;
    }

    @Override
    public void pcSetDetachedState(Object state)
    {
	pcDetachedState = state;
    }

}
