/*
 * Sends queries, updates and deletes for user and group records to a remote HTTP API through
 * ApiClient, picking "/droi/users/v2" when the table is "_User" and "/droi/groups/v2" for any
 * other table. queryObjects builds the request from the query map and turns the JSON reply into
 * objects or a count. deleteByQuery and the non-atomic branch of applyUpdate both call
 * queryObjects first and then act on each returned object. Results and failures travel back
 * through DroiError, and inserts are refused outright.
 */
package com.ixvirex.sdk.core;

import com.ixvirex.sdk.DroiError;
import com.ixvirex.sdk.core.priv.ApiClient;
import com.ixvirex.sdk.core.priv.ApiClient.RequestMode;
import com.ixvirex.sdk.core.priv.BaseOperation;
import com.ixvirex.sdk.core.priv.ObjectTableUtil;
import com.ixvirex.sdk.core.priv.QueryMap;
import com.ixvirex.sdk.internal.DroiLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudUserOperation extends BaseOperation
{
    
    private static final String TAG = "CloudUser";
    
    /**
     * Created lazily by getInstance, which is synchronized so that concurrent first calls still
     * build only one shared instance.
     */
    private static CloudUserOperation instance = null;
    
    public static synchronized CloudUserOperation getInstance()
    {
        if(instance == null)
        {
            instance = new CloudUserOperation();
        }
        return instance;
    }
    
    @Override
    public DroiError insert(QueryMap<String, Object> queryMap)
    {
        // Both insert entry points always throw, so callers must never route an insert to this
        // operation.
        throw new RuntimeException("Not allowed to call insert");
    }
    
    @Override
    public DroiError insertField(Object object, String name)
    {
        throw new RuntimeException("Not allowed to call insert");
    }
    
    @Override
    public List queryObjects(QueryMap<String, Object> queryMap, DroiError droiError)
    {
        // When no error holder is passed, a local one is used and the caller gets only the list
        // back, with no error details.
        if(droiError == null)
        {
            droiError = new DroiError();
        }
        List list = new ArrayList();
        // "select" may hold a registered class name; in that case it is replaced by that class's
        // table name, and objClass is later used to build typed objects from the reply.
        String select = (String)CloudStorageDBHelper.getQueryValue(queryMap, "select");
        Class<? extends DroiObject> objClass = DroiObject.getCustomClassWithClassName(select);
        if(objClass != null)
        {
            select = ObjectTableUtil.getTableName(objClass);
        }
        // limit and offset are passed only when their keys exist, otherwise null; the count flag
        // is simply whether a "count" key is present.
        String queryString = CloudStorageDBHelper.buildQueryString(
                CloudStorageDBHelper.getWhereParam(queryMap),
                CloudStorageDBHelper.getOrderParam(queryMap),
                queryMap.hasKey("limit") ? (Integer)CloudStorageDBHelper
                        .getQueryValue(queryMap, "limit") : null,
                queryMap.hasKey("offset") ? (Integer)CloudStorageDBHelper.getQueryValue(queryMap,
                        "offset") : null, queryMap.hasKey("count"));
        if(queryString == null)
        {
            droiError.setCode(1070001);
            droiError.setAppendedMessage("gen query fail.");
        }
        else
        {
            // For example, table "_User" with query string "a=b" gives "/droi/users/v2?a=b", and
            // an empty query string leaves the bare path.
            String urlPath = select.equals("_User") ? "/droi/users/v2"
                    : "/droi/groups/v2";
            if(!queryString.isEmpty())
            {
                urlPath = urlPath + "?" + queryString;
            }
            String result = ApiClient.request(urlPath, "GET", null, null,
                    RequestMode.DEFAULT, droiError);
            if(droiError.isOk())
            {
                try
                {
                    JSONObject jObject = new JSONObject(result);
                    // In count mode the list holds a single Integer read from "Count" rather than
                    // objects.
                    if(queryMap.hasKey("count"))
                    {
                        list.add(jObject.getInt("Count"));
                    }
                    else
                    {
                        JSONArray resultArray = jObject.getJSONArray("Result");
                        for(int i = 0; i < resultArray.length(); i++)
                        {
                            list.add(DroiObject.fromJson(resultArray.getJSONObject(i),
                                    objClass));
                        }
                        // The error is reset to success only after every result has been parsed.
                        droiError.setCode(0);
                        droiError.setAppendedMessage(null);
                    }
                }
                catch(JSONException e)
                {
                    // If parsing fails partway, the objects already added stay in the returned
                    // list.
                    DroiLog.e(TAG, "parse json fail.");
                    droiError.setCode(1070001);
                    droiError.setAppendedMessage("parse json fail");
                }
            }
        }
        
        return list;
    }
    
    @Override
    public DroiError update(QueryMap<String, Object> queryMap)
    {
        DroiError droiError;
        // The "update" value must be a two-element list whose first element is the object to send.
        String select = DroiQuery.getTableName(queryMap);
        if(select == null)
        {
            return new DroiError(1070012,
                    "table not found");
        }
        List list = (List)CloudStorageDBHelper.getQueryValue(queryMap, "update");
        if(list == null || list.size() != 2)
        {
            return new DroiError(1070012,
                    "obj not found");
        }
        DroiObject obj = (DroiObject)list.get(0);
        droiError = new DroiError();
        // Dirty reference data is saved first, and if that save fails the PUT is never sent.
        if(obj.isReferenceDataDirty())
        {
            droiError = CloudStorageDBHelper.saveReferenceData(obj);
            if(!droiError.isOk())
            {
                if(droiError == null)
                {
                    droiError = new DroiError(1070001,
                            "obj is not dirty. " + obj);
                }
                return droiError;
            }
        }
        String urlPath = select.equals("_User") ? "/droi/users/v2"
                : "/droi/groups/v2";
        // For example, objectId "abc" on a group table gives "/droi/groups/v2/abc".
        urlPath = String.format("%s/%s", urlPath, obj.getObjectId());
        // toJson writes its own failure into the same droiError, so the PUT runs only when
        // serialization and any earlier reference save both succeeded.
        JSONObject postData = obj.toJson(droiError);
        if(droiError.isOk())
        {
            // The response body is discarded, and only droiError carries the outcome.
            ApiClient.request(urlPath, "PUT", postData.toString(), null, RequestMode.DEFAULT,
                    droiError);
        }
        return droiError;
    }
    
    @Override
    public String getQueueName()
    {
        return "DroiQueryOPQueueCloud";
    }
    
    @Override
    public DroiError delete(QueryMap<String, Object> queryMap)
    {
        List list = (List)CloudStorageDBHelper.getQueryValue(queryMap, "delete");
        // A list with more than two entries is rejected before any request is made.
        if(list == null || list.size() > 2)
        {
            return new DroiError(1070012,
                    "wrong args.");
        }
        // a single entry means delete by query, otherwise delete the given object
        if(list.size() == 1)
        {
            return deleteByQuery(queryMap);
        }
        String select = DroiQuery.getTableName(queryMap);
        if(select == null)
        {
            return new DroiError(1070001,
                    "table not found");
        }
        // A direct delete uses the objectId of the first list entry.
        DroiObject obj = (DroiObject)list.get(0);
        return deleteObject(select, select.equals("_User"),
                obj.getObjectId());
    }
    
    private DroiError deleteObject(String tableName, boolean isUser, String objectId)
    {
        String urlPath = isUser ? "/droi/users/v2" : "/droi/groups/v2";
        urlPath = String.format("%s/%s", urlPath, objectId);
        DroiError error = new DroiError();
        ApiClient.request(urlPath, "DELETE", null, null, RequestMode.DEFAULT, error);
        return error;
    }
    
    private DroiError deleteByQuery(QueryMap<String, Object> queryMap)
    {
        DroiError droiError = new DroiError();
        QueryMap selectMap = QueryMap.copyOf(queryMap);
        // With "delete" removed and "select" set to the resolved table, queryObjects sees an
        // ordinary select that uses the same conditions.
        selectMap.removeKey("delete");
        String tableName = DroiQuery.getTableName(selectMap);
        if(tableName == null)
        {
            return new DroiError(1070001,
                    "table not found");
        }
        selectMap.putValue("select", tableName);
        boolean isUser = tableName.equals("_User");
        // Matching objects are deleted one request at a time; the first failure stops the loop,
        // and objects already deleted stay deleted.
        List objects = queryObjects(selectMap, droiError);
        if(!droiError.isOk())
        {
            return droiError;
        }
        Iterator itr = objects.iterator();
        while(itr.hasNext())
        {
            DroiObject obj = (DroiObject)itr.next();
            droiError = deleteObject(tableName, isUser, obj.getObjectId());
            if(!droiError.isOk())
            {
                return droiError;
            }
        }
        
        // When nothing matches, this returns the successful error object left by queryObjects.
        return droiError;
    }
    
    @Override
    public DroiError applyUpdate(QueryMap<String, Object> queryMap)
    {
        DroiError droiError;
        QueryMap selectMap = QueryMap.copyOf(queryMap);
        List updateTableData = selectMap.getValues("updateData");
        // Exactly one "updateData" entry is required, and its first element is the class or table
        // name.
        if(updateTableData.size() != 1)
        {
            return new DroiError(1070012, null);
        }
        String tableName = (String)((List)updateTableData.get(0)).get(0);
        Class<? extends DroiObject> objClass = DroiObject
                .getCustomClassWithClassName(tableName);
        if(objClass != null)
        {
            tableName = ObjectTableUtil.getTableName(objClass);
        }
        // Atomic path: the server adds the value to the field of the given object, and the
        // returned field value is copied into the local object. For example, add ["score", 5] with
        // a server reply of {"score": 15} sets score to 15 locally.
        DroiObject droiObj = selectMap.hasKey("atomic") ? (DroiObject)CloudStorageDBHelper
                .getQueryValue(selectMap, "atomic") : null;
        if(droiObj != null)
        {
            List addList = (List)selectMap.getValues("add").get(0);
            String key = (String)addList.get(0);
            int addVal = (Integer)addList.get(1);
            droiError = new DroiError();
            JSONObject op = ApiClient.atomicAdd(tableName,
                    droiObj.getObjectId(), key, addVal, droiError);
            if(!droiError.isOk())
            {
                return droiError;
            }
            try
            {
                int ret = op.getInt(key);
                // Dirty flags are cleared only when the local field could be set, so a failed set
                // leaves the object marked dirty.
                if(CloudStorageDBHelper.setFieldValue(key, droiObj, ret))
                {
                    droiObj.clearDirtyFlags();
                    return new DroiError();
                }
                return new DroiError(1070001,
                        "update value fail.");
            }
            catch(JSONException e)
            {
                return new DroiError(1070001,
                        "Get result from json fail.");
            }
        }
        List addList = selectMap.getValues("add");
        List setList = selectMap.getValues("set");
        // The update keys are stripped so that the query built by queryObjects contains only the
        // conditions and the select.
        selectMap.removeKey("add");
        selectMap.removeKey("set");
        selectMap.removeKey("updateData");
        selectMap.putValue("select", tableName);
        droiError = new DroiError(0, null);
        List objects = queryObjects(selectMap, droiError);
        if(!droiError.isOk())
        {
            return droiError;
        }
        // If both "add" and "set" are present, only "add" is applied.
        if(addList != null)
        {
            List list = (List)addList.get(0);
            String key = (String)list.get(0);
            int addVal = (Integer)list.get(1);
            // Read-modify-write on each object: a field holding 10 with addVal 3 becomes 13 and is
            // saved. Missing or non-numeric fields are skipped.
            for(Object obj : objects)
            {
                Object ret = CloudStorageDBHelper.getFieldValue(key, obj);
                if(ret != null && ret instanceof Number
                        && CloudStorageDBHelper.setFieldValue(key,
                                obj,
                                ((Number)ret).intValue() + addVal))
                {
                    // droiError keeps only the result of the last save, so an earlier failed save
                    // is overwritten by a later success.
                    droiError = ((DroiObject)obj).save();
                }
            }
            
        }
        else if(setList != null)
        {
            List list = (List)setList.get(0);
            String key = (String)list.get(0);
            Object setVal = list.get(1);
            for(Object obj : objects)
            {
                // Objects whose field cannot be set are skipped without being saved.
                if(CloudStorageDBHelper.setFieldValue(key, obj, setVal))
                {
                    droiError = ((DroiObject)obj).save();
                }
            }
        }
        
        return droiError;
    }
}
