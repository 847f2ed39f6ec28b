package com.ixvirex.sdk.core.priv;

import com.ixvirex.sdk.DroiError;

import java.util.List;

/**
 * Storage behind a table. Maps carry "insert"/"update"/"delete" as [object, table] lists, or
 * "select" with "where", "order", "limit", "offset", "count" for queries.
 */
public abstract class BaseOperation
{
    public abstract DroiError insert(QueryMap<String, Object> queryMap);

    public abstract DroiError insertField(Object object, String name);

    public abstract List queryObjects(QueryMap<String, Object> queryMap, DroiError droiError);

    public abstract DroiError update(QueryMap<String, Object> queryMap);

    public abstract DroiError delete(QueryMap<String, Object> queryMap);

    public abstract DroiError applyUpdate(QueryMap<String, Object> queryMap);

    public abstract String getQueueName();
}
