/*
 * Sends stored objects to /droi/objects/v2/<table> and turns the replies into results. DroiObject
 * builds a QueryMap and calls the shared instance through BaseOperation. insert and update go
 * through send, which saves dirty references first, then POSTs or PUTs the object's JSON and
 * copies back its server times. queryObjects builds a GET query with CloudStorageDBHelper and
 * rebuilds objects with DroiObject.fromJson. delete and applyUpdate read their object from the map
 * and call ApiClient. Request and JSON-parse failures come back through a DroiError.
 */
package com.ixvirex.sdk.core;

import com.ixvirex.sdk.DroiError;
import com.ixvirex.sdk.core.priv.ApiClient;
import com.ixvirex.sdk.core.priv.ApiClient.RequestMode;
import com.ixvirex.sdk.core.priv.BaseOperation;
import com.ixvirex.sdk.core.priv.QueryMap;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Operations on every cloud table but users and groups, through the objects endpoint.
 */
public class CloudOperation extends BaseOperation
{
    private static final String PATH = "/droi/objects/v2/";
    private static CloudOperation instance;

    /**
     * Creates the one shared instance lazily; synchronized so concurrent first calls still get the
     * same object.
     */
    public static synchronized CloudOperation getInstance()
    {
        if(instance == null)
        {
            instance = new CloudOperation();
        }
        return instance;
    }

    @Override
    public DroiError insert(QueryMap<String, Object> queryMap)
    {
        return send(queryMap, "insert", "POST");
    }

    @Override
    public DroiError insertField(Object object, String name)
    {
        return new DroiError(1070012, "not supported");
    }

    @Override
    public DroiError update(QueryMap<String, Object> queryMap)
    {
        return send(queryMap, "update", "PUT");
    }

    /**
     * Saves new or changed references first, sends the object and copies back its times.
     */
    private DroiError send(QueryMap<String, Object> queryMap, String key, String method)
    {
        // The first value under key is the [object, table name] list that DroiObject.objectMap
        // builds; only its object, at index 0, is used here.
        List list = (List)CloudStorageDBHelper.getQueryValue(queryMap, key);
        String table = DroiQuery.getTableName(queryMap);
        if(list == null || table == null)
        {
            return new DroiError(1070012, "obj not found");
        }
        DroiObject obj = (DroiObject)list.get(0);
        // Referenced objects and files are stored before this object points at them; a failed
        // reference save ends the call with that error.
        DroiError error = obj.isReferenceDataDirty() ? CloudStorageDBHelper.saveReferenceData(obj)
                : new DroiError();
        if(!error.isOk())
        {
            return error;
        }
        JSONObject data = obj.toJson(error);
        if(!error.isOk())
        {
            return error;
        }
        // Updates address the object by id and inserts address the table. For table Post and id
        // abc this gives PUT /droi/objects/v2/Post/abc against POST /droi/objects/v2/Post.
        String path = PATH + table + (method.equals("PUT") ? "/" + obj.getObjectId() : "");
        String ret = ApiClient.request(path, method, data.toString(), null, RequestMode.DEFAULT, error);
        if(error.isOk())
        {
            try
            {
                // Only the two times are copied back, and other fields of the stored result are
                // ignored. A missing time keeps the local value through setTimes.
                JSONObject stored = new JSONObject(ret).getJSONObject("Result");
                obj.setTimes(stored.optString("_CreationTime", null),
                        stored.optString("_ModifiedTime", null));
            }
            catch(JSONException e)
            {
                error.setCode(1070001);
                error.setAppendedMessage("parse json fail");
            }
        }
        return error;
    }

    @Override
    public List queryObjects(QueryMap<String, Object> queryMap, DroiError droiError)
    {
        List list = new ArrayList();
        String table = DroiQuery.getTableName(queryMap);
        // Each missing part is left out; with none at all the query is empty and the URL gets no
        // question mark.
        String query = CloudStorageDBHelper.buildQueryString(
                CloudStorageDBHelper.getWhereParam(queryMap),
                CloudStorageDBHelper.getOrderParam(queryMap),
                (Integer)CloudStorageDBHelper.getQueryValue(queryMap, "limit"),
                (Integer)CloudStorageDBHelper.getQueryValue(queryMap, "offset"),
                queryMap.hasKey("count"));
        if(table == null || query == null)
        {
            droiError.setCode(1070001);
            droiError.setAppendedMessage("gen query fail.");
            return list;
        }
        String ret = ApiClient.request(PATH + table + (query.isEmpty() ? "" : "?" + query), "GET",
                null, null, RequestMode.DEFAULT, droiError);
        if(!droiError.isOk())
        {
            return list;
        }
        try
        {
            JSONObject json = new JSONObject(ret);
            // A count query returns a one-element list holding the Integer from Count instead of
            // objects.
            if(queryMap.hasKey("count"))
            {
                list.add(json.getInt("Count"));
                return list;
            }
            // An unregistered table gives null here, and fromJson then builds plain DroiObject
            // instances.
            Class<? extends DroiObject> objClass = DroiObject.getCustomClassWithClassName(table);
            JSONArray result = json.getJSONArray("Result");
            for(int i = 0; i < result.length(); i++)
            {
                list.add(DroiObject.fromJson(result.getJSONObject(i), objClass));
            }
        }
        catch(JSONException e)
        {
            droiError.setCode(1070001);
            droiError.setAppendedMessage("parse json fail");
        }
        return list;
    }

    @Override
    public DroiError delete(QueryMap<String, Object> queryMap)
    {
        List list = (List)CloudStorageDBHelper.getQueryValue(queryMap, "delete");
        String table = DroiQuery.getTableName(queryMap);
        // Expects exactly the two-element [object, table name] list from DroiObject.objectMap;
        // anything else is rejected before any request.
        if(list == null || list.size() != 2 || table == null)
        {
            return new DroiError(1070012, "wrong args.");
        }
        DroiError error = new DroiError();
        ApiClient.request(PATH + table + "/" + ((DroiObject)list.get(0)).getObjectId(), "DELETE",
                null, null, RequestMode.DEFAULT, error);
        return error;
    }

    /**
     * Atomic add on the server for the "atomic" object; the new value is kept locally.
     */
    @Override
    public DroiError applyUpdate(QueryMap<String, Object> queryMap)
    {
        DroiObject obj = (DroiObject)CloudStorageDBHelper.getQueryValue(queryMap, "atomic");
        List add = (List)CloudStorageDBHelper.getQueryValue(queryMap, "add");
        if(obj == null || add == null)
        {
            return new DroiError(1070012, "not supported");
        }
        // The add list holds the field name and then the Integer amount, as DroiObject.atomicAdd
        // puts them.
        String key = (String)add.get(0);
        DroiError error = new DroiError();
        JSONObject ret = ApiClient.atomicAdd(obj.tableName(), obj.getObjectId(), key,
                (Integer)add.get(1), error);
        if(error.isOk())
        {
            // The server's new value is written into the local field, and optInt gives 0 when the
            // key is absent. A missing field, or one whose type convert rejects, fails with
            // 1070001.
            if(!CloudStorageDBHelper.setFieldValue(key, obj, ret.optInt(key)))
            {
                return new DroiError(1070001, "update value fail.");
            }
            // Takes a new snapshot so the added value does not make the object count as dirty.
            obj.clearDirtyFlags();
        }
        return error;
    }

    @Override
    public String getQueueName()
    {
        // Queue name that DroiObject uses with TaskDispatcher for background saves and atomic adds
        // of objects handled here.
        return "DroiQueryOPQueueCloud";
    }
}
