/*
 * Stores objects on the device in one SQLite database, with one table per object table, keyed by
 * object id and holding the object's JSON as text. Writes are upserts. Queries read every row of
 * the table, filter them with the condition in Java, then either count them or sort, page and
 * decode them. One shared instance caches the open database and reopens it when the app context
 * changes. DroiQuery uses its queue name to run local queries in the background.
 */
package com.ixvirex.sdk.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvirex.sdk.DroiError;
import com.ixvirex.sdk.core.priv.BaseOperation;
import com.ixvirex.sdk.core.priv.CorePriv;
import com.ixvirex.sdk.core.priv.QueryMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Objects kept on the device: one SQLite table per object table with columns _Id and json.
 * Conditions and order are applied in Java to the decoded objects.
 */
public class LocalOperation extends BaseOperation
{
    private static LocalOperation instance;
    private SQLiteDatabase db;
    /**
     * Context the cached database was opened with; open reopens the database when CorePriv's
     * context differs from it.
     */
    private Context dbContext;

    public static synchronized LocalOperation getInstance()
    {
        if(instance == null)
        {
            instance = new LocalOperation();
        }
        return instance;
    }

    private synchronized SQLiteDatabase open(String table)
    {
        Context context = CorePriv.getContext();
        if(db == null || dbContext != context)
        {
            db = context.openOrCreateDatabase("droi_local.db", Context.MODE_PRIVATE, null);
            dbContext = context;
        }
        // Runs on every open so a table that was never written reads as empty instead of failing;
        // the name is double-quoted as an SQL identifier.
        db.execSQL("CREATE TABLE IF NOT EXISTS \"" + table + "\" (_Id TEXT PRIMARY KEY, json TEXT)");
        return db;
    }

    @Override
    public DroiError insert(QueryMap<String, Object> queryMap)
    {
        // Inserting and updating are the same upsert here.
        return update(queryMap);
    }

    @Override
    public DroiError insertField(Object object, String name)
    {
        return new DroiError(1070012, "not supported");
    }

    /**
     * Writes the object's JSON, replacing any row with its id.
     */
    @Override
    public DroiError update(QueryMap<String, Object> queryMap)
    {
        // Uses the insert list when the map has one, otherwise the update list; the object is the
        // list's first element.
        List list = (List)CloudStorageDBHelper.getQueryValue(queryMap, queryMap.hasKey("insert")
                ? "insert" : "update");
        String table = DroiQuery.getTableName(queryMap);
        if(list == null || table == null)
        {
            return new DroiError(1070012, "obj not found");
        }
        DroiObject obj = (DroiObject)list.get(0);
        DroiError error = new DroiError();
        JSONObject json = obj.toJson(error);
        if(error.isOk())
        {
            ContentValues values = new ContentValues();
            values.put("_Id", obj.getObjectId());
            values.put("json", json.toString());
            // CONFLICT_REPLACE overwrites any row with the same _Id, so saving twice leaves one
            // row; -1 means the write failed.
            if(open(table).insertWithOnConflict("\"" + table + "\"", null, values,
                    SQLiteDatabase.CONFLICT_REPLACE) == -1)
            {
                error = new DroiError(1070001, "local save fail");
            }
        }
        return error;
    }

    @Override
    public List queryObjects(QueryMap<String, Object> queryMap, DroiError droiError)
    {
        String table = DroiQuery.getTableName(queryMap);
        List<JSONObject> rows = new ArrayList<JSONObject>();
        DroiCondition cond = (DroiCondition)CloudStorageDBHelper.getQueryValue(queryMap, "where");
        // Reads the json column of the whole table; the where condition is applied below to each
        // decoded row, not in SQL.
        Cursor c = open(table).query("\"" + table + "\"", new String[] {"json"}, null, null, null,
                null, null);
        try
        {
            while(c.moveToNext())
            {
                JSONObject json = new JSONObject(c.getString(0));
                if(cond == null || cond.matches(json))
                {
                    rows.add(json);
                }
            }
        }
        catch(JSONException e)
        {
            // A row with unreadable JSON sets the error and ends the loop; rows already matched
            // still go through count, sort and paging.
            droiError.setCode(1070001);
            droiError.setAppendedMessage("parse json fail");
        }
        finally
        {
            c.close();
        }
        List result = new ArrayList();
        if(queryMap.hasKey("count"))
        {
            // A count query returns a one-element list holding the number of matching rows, with
            // order, offset and limit ignored.
            result.add(rows.size());
            return result;
        }
        final List orders = queryMap.getValues("order");
        if(orders != null)
        {
            // Sort keys apply in turn, with later keys breaking ties: ["-score","name"] sorts by
            // score descending, then by name ascending. Collections.sort is stable, so fully equal
            // rows keep their table order.
            Collections.sort(rows, new Comparator<JSONObject>()
            {
                @Override
                public int compare(JSONObject a, JSONObject b)
                {
                    for(Object o : orders)
                    {
                        String key = (String)o;
                        boolean desc = key.startsWith("-");
                        Object va = DroiCondition.valueAt(a, desc ? key.substring(1) : key);
                        Object vb = DroiCondition.valueAt(b, desc ? key.substring(1) : key);
                        // A missing value sorts as smallest: a null with b set gives 0-1 = -1, so
                        // nulls come first ascending and last descending; two nulls tie and the
                        // next key decides.
                        int r = va == null || vb == null ? (va == null ? 0 : 1) - (vb == null ? 0 : 1)
                                : DroiCondition.compare(va, vb);
                        if(r != 0)
                        {
                            return desc ? -r : r;
                        }
                    }
                    return 0;
                }
            });
        }
        Integer offset = (Integer)CloudStorageDBHelper.getQueryValue(queryMap, "offset");
        Integer limit = (Integer)CloudStorageDBHelper.getQueryValue(queryMap, "limit");
        // The offset is clamped to the row count and the end to offset plus limit: with 10 rows,
        // offset 8 and limit 5 give rows 8 and 9, and offset 12 gives none.
        int from = Math.min(offset == null ? 0 : offset, rows.size());
        int to = limit == null ? rows.size() : Math.min(rows.size(), from + limit);
        Class<? extends DroiObject> objClass = DroiObject.getCustomClassWithClassName(table);
        for(JSONObject json : rows.subList(from, to))
        {
            DroiObject obj = DroiObject.fromJson(json, objClass);
            // Each decoded object is flagged as local storage.
            obj.setLocalStorage(true);
            result.add(obj);
        }
        return result;
    }

    @Override
    public DroiError delete(QueryMap<String, Object> queryMap)
    {
        List list = (List)CloudStorageDBHelper.getQueryValue(queryMap, "delete");
        String table = DroiQuery.getTableName(queryMap);
        // The delete list has to be exactly [object, table].
        if(list == null || list.size() != 2 || table == null)
        {
            return new DroiError(1070012, "wrong args.");
        }
        int n = open(table).delete("\"" + table + "\"", "_Id = ?",
                new String[] {((DroiObject)list.get(0)).getObjectId()});
        // One deleted row means success; zero means no row had that id.
        return n == 1 ? new DroiError() : new DroiError(1040001, "not found");
    }

    /**
     * Atomic add on a local object: the field is raised and the object written again.
     */
    @Override
    public DroiError applyUpdate(QueryMap<String, Object> queryMap)
    {
        // The object arrives under "atomic" and [field, amount] under "add". For example, a field
        // holding 5 with add ["score", 3] is set to 8, then the object is saved and the save's
        // error is returned.
        DroiObject obj = (DroiObject)CloudStorageDBHelper.getQueryValue(queryMap, "atomic");
        List add = (List)CloudStorageDBHelper.getQueryValue(queryMap, "add");
        Object cur = obj == null || add == null ? null
                : CloudStorageDBHelper.getFieldValue((String)add.get(0), obj);
        // A missing object, a missing add list, a non-numeric field or a failed set all return
        // "not supported".
        if(!(cur instanceof Number) || !CloudStorageDBHelper.setFieldValue((String)add.get(0), obj,
                ((Number)cur).intValue() + (Integer)add.get(1)))
        {
            return new DroiError(1070012, "not supported");
        }
        return obj.save();
    }

    @Override
    public String getQueueName()
    {
        // DroiQuery runs local queries in the background on this queue.
        return "DroiQueryOPQueueLocal";
    }
}
