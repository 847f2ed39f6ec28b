/*
 * Maps subclasses to stored JSON and back by reflection over their @DroiExpose and @DroiReference
 * fields, caching the field lists per class. Dirty state is a snapshot: clearDirtyFlags stores the
 * JSON string after a save or load, and isDirty compares the current JSON with it. save picks
 * insert or update from that snapshot and from the table's BaseOperation; CloudOperation, for one,
 * saves dirty references first. Background variants run on the operation's TaskDispatcher queue
 * and deliver results on the main-thread queue.
 */
package com.ixvirex.sdk.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixvirex.sdk.DroiCallback;
import com.ixvirex.sdk.DroiError;
import com.ixvirex.sdk.core.priv.BaseOperation;
import com.ixvirex.sdk.core.priv.ObjectTableUtil;
import com.ixvirex.sdk.core.priv.QueryMap;
import com.ixvirex.sdk.internal.DroiLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A stored object: its @DroiExpose and @DroiReference fields go to and from JSON by reflection.
 * It counts as dirty until its JSON equals the JSON of its last save or load.
 */
public class DroiObject implements Parcelable
{
    private static final String TAG = "DroiObject";
    private static final String REF_TYPE = "_ReferenceType";
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * Keyed by both the simple class name and the table name, so a lookup by a query's table or a
     * reference's _Table finds the same class.
     */
    private static final Map<String, Class<? extends DroiObject>> CUSTOM_CLASSES =
            new ConcurrentHashMap<String, Class<? extends DroiObject>>();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<Class<?>, List<Field>>();

    private String objectId;
    private String creationTime;
    private String modifiedTime;
    private DroiPermission permission;
    private boolean localStorage;
    /**
     * JSON string of the last save or load; null means the object was never saved or loaded, which
     * isNew reports.
     */
    private String cleanJson;

    public DroiObject()
    {
        // A fresh id of 12 random bytes written as 24 lowercase hex characters; fromJson replaces
        // it with the stored _Id when one is present.
        byte[] b = new byte[12];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for(byte x : b)
        {
            sb.append(String.format("%02x", x));
        }
        objectId = sb.toString();
    }

    public String getObjectId()
    {
        return objectId;
    }

    public void setPermission(DroiPermission permission)
    {
        this.permission = permission;
    }

    public void setLocalStorage(boolean localStorage)
    {
        this.localStorage = localStorage;
    }

    public static void registerCustomClass(Class<? extends DroiObject> objClass)
    {
        CUSTOM_CLASSES.put(objClass.getSimpleName(), objClass);
        CUSTOM_CLASSES.put(ObjectTableUtil.getTableName(objClass), objClass);
    }

    /**
     * The registered class with this simple name or table name, or null.
     */
    public static Class<? extends DroiObject> getCustomClassWithClassName(String name)
    {
        return name == null ? null : CUSTOM_CLASSES.get(name);
    }

    String tableName()
    {
        return ObjectTableUtil.getTableName(getClass());
    }

    void setTimes(String creation, String modified)
    {
        // A null time leaves the current one in place, so a reply that lacks a time does not erase
        // it.
        creationTime = creation == null ? creationTime : creation;
        modifiedTime = modified == null ? modifiedTime : modified;
    }

    // ---- JSON

    static List<Field> fieldsOf(Class<?> cls)
    {
        List<Field> list = FIELDS.get(cls);
        if(list == null)
        {
            list = new ArrayList<Field>();
            // Collects annotated instance fields from the class up through its ancestors, stopping
            // before DroiObject, whose id, times and permission toJson writes separately.
            // setAccessible lets private fields be read and set.
            for(Class<?> c = cls; c != null && c != DroiObject.class; c = c.getSuperclass())
            {
                for(Field f : c.getDeclaredFields())
                {
                    if(!Modifier.isStatic(f.getModifiers()) && (f.isAnnotationPresent(DroiExpose.class)
                            || f.isAnnotationPresent(DroiReference.class)))
                    {
                        f.setAccessible(true);
                        list.add(f);
                    }
                }
            }
            // Cached per class, so the reflection runs once per type.
            FIELDS.put(cls, list);
        }
        return list;
    }

    static Field findField(Class<?> cls, String name)
    {
        for(Field f : fieldsOf(cls))
        {
            if(f.getName().equals(name))
            {
                return f;
            }
        }
        return null;
    }

    public JSONObject toJson(DroiError error)
    {
        return toJson(error, false);
    }

    /**
     * With expand, referenced objects are written in full under "_Object" as a query returns them.
     */
    JSONObject toJson(DroiError error, boolean expand)
    {
        JSONObject json = new JSONObject();
        try
        {
            // _Id is always written and the times only when set. On a failure the error is set and
            // the JSON built so far is still returned.
            json.put("_Id", objectId);
            json.putOpt("_CreationTime", creationTime);
            json.putOpt("_ModifiedTime", modifiedTime);
            if(permission != null)
            {
                json.put("_ACL", permission.toJson());
            }
            for(Field f : fieldsOf(getClass()))
            {
                json.put(f.getName(), toJsonValue(f.get(this), expand));
            }
        }
        catch(JSONException | IllegalAccessException e)
        {
            error.setCode(1070001);
            error.setAppendedMessage("to json fail: " + e);
        }
        return json;
    }

    private static Object toJsonValue(Object v, boolean expand) throws JSONException
    {
        if(v == null)
        {
            // Null becomes JSON null, so the key stays present and fromJson leaves the field
            // unset.
            return JSONObject.NULL;
        }
        if(v instanceof DroiFile)
        {
            return ((DroiFile)v).toJson();
        }
        if(v instanceof DroiObject)
        {
            DroiObject o = (DroiObject)v;
            // A referenced object is written as its table and id. With expand, its full JSON,
            // itself expanded, follows under _Object, and any error there is ignored.
            JSONObject ref = new JSONObject().put("_DataType", REF_TYPE).put("_Table", o.tableName())
                    .put("_Id", o.objectId);
            return expand ? ref.put("_Object", o.toJson(new DroiError(), true)) : ref;
        }
        if(v instanceof List)
        {
            JSONArray a = new JSONArray();
            for(Object e : (List)v)
            {
                a.put(toJsonValue(e, expand));
            }
            return a;
        }
        // Numbers, booleans and strings pass through; anything else, such as a Date, is stored as
        // its toString text.
        return v instanceof Number || v instanceof Boolean || v instanceof String ? v : v.toString();
    }

    /**
     * Builds an object of objClass (a plain DroiObject when null); referenced objects come from
     * their "_Object", or are bare objects holding only the id when it is missing.
     */
    public static <T extends DroiObject> T fromJson(JSONObject json, Class<T> objClass)
    {
        try
        {
            Class<? extends DroiObject> cls = objClass == null ? DroiObject.class : objClass;
            // Needs a no-argument constructor, which may be private; its random id is then
            // replaced by _Id when the JSON has one.
            java.lang.reflect.Constructor<? extends DroiObject> ctor = cls.getDeclaredConstructor();
            ctor.setAccessible(true);
            DroiObject obj = ctor.newInstance();
            obj.objectId = json.optString("_Id", obj.objectId);
            obj.creationTime = json.optString("_CreationTime", null);
            obj.modifiedTime = json.optString("_ModifiedTime", null);
            for(Field f : fieldsOf(cls))
            {
                Object v = json.opt(f.getName());
                // Absent or null keys leave the field at the value the constructor gave it.
                if(v != null && v != JSONObject.NULL)
                {
                    f.set(obj, fromJsonValue(v, f.getType(), f.getGenericType()));
                }
            }
            // A loaded object starts clean, so isDirty stays false until a field changes.
            obj.clearDirtyFlags();
            @SuppressWarnings("unchecked")
            T ret = (T)obj;
            return ret;
        }
        catch(Exception e)
        {
            // Any failure, such as a missing constructor or a wrong JSON type, is logged and gives
            // null.
            DroiLog.w(TAG, e);
            return null;
        }
    }

    private static Object fromJsonValue(Object v, Class<?> type, Type generic) throws JSONException
    {
        if(type == DroiFile.class)
        {
            return DroiFile.fromJson((JSONObject)v);
        }
        if(DroiObject.class.isAssignableFrom(type))
        {
            JSONObject ref = (JSONObject)v;
            Class<? extends DroiObject> cls = getCustomClassWithClassName(ref.optString("_Table"));
            // Uses the class registered for _Table when it fits the field's type, and otherwise
            // the field's declared type. So a reference to a registered subclass is built as that
            // subclass.
            if(cls == null || !type.isAssignableFrom(cls))
            {
                cls = type.asSubclass(DroiObject.class);
            }
            JSONObject data = ref.optJSONObject("_Object");
            // Without _Object the result is a bare object holding only the id. fromJson marks it
            // clean, so saveReferences will not save it over the stored one.
            return fromJson(data != null ? data : new JSONObject().put("_Id", ref.getString("_Id")), cls);
        }
        if(List.class.isAssignableFrom(type))
        {
            // The element type comes from the field's generic parameter. List<String> gives
            // String, and a raw List gives Object, whose values convert passes through unchanged.
            Type elem = generic instanceof ParameterizedType
                    ? ((ParameterizedType)generic).getActualTypeArguments()[0] : Object.class;
            Class<?> elemClass = elem instanceof Class ? (Class<?>)elem : Object.class;
            JSONArray a = (JSONArray)v;
            ArrayList<Object> list = new ArrayList<Object>();
            for(int i = 0; i < a.length(); i++)
            {
                list.add(a.isNull(i) ? null : fromJsonValue(a.get(i), elemClass, elemClass));
            }
            return list;
        }
        return convert(v, type);
    }

    /**
     * Converts a JSON scalar to the field type; null when it does not fit.
     */
    static Object convert(Object v, Class<?> type)
    {
        if(type == String.class)
        {
            // Any JSON value can fill a String field through toString.
            return v.toString();
        }
        if(v instanceof Number)
        {
            Number n = (Number)v;
            if(type == int.class || type == Integer.class)
            {
                // Numbers narrow to the field's type: 3.9 in an int field becomes 3.
                return n.intValue();
            }
            if(type == long.class || type == Long.class)
            {
                return n.longValue();
            }
            if(type == double.class || type == Double.class)
            {
                return n.doubleValue();
            }
            if(type == float.class || type == Float.class)
            {
                return n.floatValue();
            }
        }
        if(v instanceof Boolean && (type == boolean.class || type == Boolean.class))
        {
            return v;
        }
        // Other types fit only when the value already is one. A mismatch, such as a string for an
        // int field, gives null.
        return type.isInstance(v) ? v : null;
    }

    // ---- dirty flags

    public void clearDirtyFlags()
    {
        // Snapshots the unexpanded JSON, where references appear only as their table and id.
        cleanJson = toJson(new DroiError()).toString();
    }

    boolean isNew()
    {
        return cleanJson == null;
    }

    boolean isDirty()
    {
        // Compares whole JSON strings, so a change inside a referenced object does not make this
        // object dirty; isReferenceDataDirty checks those separately.
        return cleanJson == null || !cleanJson.equals(toJson(new DroiError()).toString());
    }

    /**
     * Referenced values, lists flattened.
     */
    List<Object> referencedValues()
    {
        List<Object> values = new ArrayList<Object>();
        for(Field f : fieldsOf(getClass()))
        {
            if(f.isAnnotationPresent(DroiReference.class))
            {
                try
                {
                    Object v = f.get(this);
                    if(v instanceof List)
                    {
                        // List fields contribute their elements and null fields contribute
                        // nothing, so a list of references is checked item by item.
                        values.addAll((List)v);
                    }
                    else if(v != null)
                    {
                        values.add(v);
                    }
                }
                catch(IllegalAccessException e)
                {
                    DroiLog.w(TAG, e);
                }
            }
        }
        return values;
    }

    public boolean isReferenceDataDirty()
    {
        for(Object v : referencedValues())
        {
            // A referenced object that was never saved also counts as dirty, since isDirty is true
            // while its snapshot is null.
            if(v instanceof DroiObject && ((DroiObject)v).isDirty()
                    || v instanceof DroiFile && !((DroiFile)v).isUploaded())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Saves new or changed referenced objects and uploads files not yet stored.
     */
    DroiError saveReferences()
    {
        DroiError error = new DroiError();
        for(Object v : referencedValues())
        {
            if(v instanceof DroiObject && ((DroiObject)v).isDirty())
            {
                error = ((DroiObject)v).save();
            }
            else if(v instanceof DroiFile && !((DroiFile)v).isUploaded())
            {
                error = ((DroiFile)v).save();
            }
            // Stops at the first failure and returns its error; references saved before it stay
            // saved.
            if(!error.isOk())
            {
                break;
            }
        }
        return error;
    }

    // ---- storage

    BaseOperation operation()
    {
        return DroiQuery.operationFor(tableName(), localStorage);
    }

    private QueryMap<String, Object> objectMap(String key)
    {
        QueryMap<String, Object> map = new QueryMap<String, Object>();
        // Two-element [object, table name] list; CloudOperation.send takes index 0, and delete
        // requires exactly two entries.
        map.putValue(key, new ArrayList<Object>(Arrays.asList(this, tableName())));
        return map;
    }

    /**
     * Inserts a new object, updates a saved one. User tables take updates only.
     */
    public DroiError save()
    {
        BaseOperation op = operation();
        // New objects are inserted, except on a CloudUserOperation, which always gets an update.
        boolean insert = isNew() && !(op instanceof CloudUserOperation);
        DroiError error = insert ? op.insert(objectMap("insert")) : op.update(objectMap("update"));
        if(error.isOk())
        {
            // Only a successful save moves the snapshot, so after a failure the object stays dirty
            // and a retry sends it again.
            clearDirtyFlags();
            onSaved();
        }
        return error;
    }

    /**
     * Called after a successful save or atomic add.
     */
    void onSaved()
    {
    }

    public void saveInBackground(final DroiCallback<Boolean> callback)
    {
        // The queue comes from the object's operation, so background saves of one storage kind
        // share a queue. operation() is resolved on the calling thread.
        TaskDispatcher.getDispatcher(operation().getQueueName()).enqueueTask(new Runnable()
        {
            @Override
            public void run()
            {
                deliver(callback, save());
            }
        });
    }

    public DroiError delete()
    {
        return operation().delete(objectMap("delete"));
    }

    /**
     * Raises the field on the server and keeps the new value in this object.
     */
    public DroiError atomicAdd(String field, int value)
    {
        QueryMap<String, Object> map = new QueryMap<String, Object>();
        map.putValue("updateData", new ArrayList<Object>(Arrays.asList(tableName())));
        // CloudOperation.applyUpdate reads the object from atomic, and the field and amount from
        // add.
        map.putValue("atomic", this);
        map.putValue("add", new ArrayList<Object>(Arrays.asList(field, value)));
        DroiError error = operation().applyUpdate(map);
        if(error.isOk())
        {
            // No snapshot is taken here; CloudOperation.applyUpdate clears the dirty flags after
            // storing the new value.
            onSaved();
        }
        return error;
    }

    public void atomicAddInBackground(final String field, final int value,
            final DroiCallback<Boolean> callback)
    {
        TaskDispatcher.getDispatcher(operation().getQueueName()).enqueueTask(new Runnable()
        {
            @Override
            public void run()
            {
                deliver(callback, atomicAdd(field, value));
            }
        });
    }

    /**
     * Hands a save result to the callback on the main thread.
     */
    static void deliver(final DroiCallback<Boolean> callback, final DroiError error)
    {
        // A null callback discards the result. Otherwise the callback runs on the MainThread
        // dispatcher with isOk as its Boolean result.
        if(callback != null)
        {
            TaskDispatcher.getDispatcher("MainThread").enqueueTask(new Runnable()
            {
                @Override
                public void run()
                {
                    callback.result(error.isOk(), error);
                }
            });
        }
    }

    // ---- Parcelable: class name, JSON with references expanded, last saved JSON, local flag

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(getClass().getName());
        // Expanded JSON lets createFromParcel rebuild referenced objects with their data rather
        // than bare ids.
        dest.writeString(toJson(new DroiError(), true).toString());
        // Written after the data and read back after fromJson, so the sender's dirty state
        // replaces the clean state that fromJson sets.
        dest.writeString(cleanJson);
        dest.writeInt(localStorage ? 1 : 0);
    }

    public static final Creator<DroiObject> CREATOR = new Creator<DroiObject>()
    {
        @Override
        public DroiObject createFromParcel(Parcel in)
        {
            try
            {
                // Reads must follow the order of writeToParcel. The class name is loaded with this
                // class's loader and must name a DroiObject subclass.
                Class<? extends DroiObject> cls = Class.forName(in.readString(), true,
                        DroiObject.class.getClassLoader()).asSubclass(DroiObject.class);
                DroiObject obj = fromJson(new JSONObject(in.readString()), cls);
                obj.cleanJson = in.readString();
                obj.localStorage = in.readInt() == 1;
                return obj;
            }
            catch(ClassNotFoundException | JSONException e)
            {
                // A missing class or broken JSON aborts unparcelling with an unchecked exception.
                throw new IllegalStateException(e);
            }
        }

        @Override
        public DroiObject[] newArray(int size)
        {
            return new DroiObject[size];
        }
    };
}
