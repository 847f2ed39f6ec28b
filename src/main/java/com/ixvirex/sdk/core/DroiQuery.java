/*
 * Builds a query map through the Builder, then runs it on the operation chosen for its table,
 * either directly or on that operation's background queue. The Builder writes its select, where,
 * order, offset and limit entries into one map, and build passes that same map to the query
 * without copying it. operationFor sends local queries to the device store and _User or _Group
 * tables to the user operation. getTableName recovers the table from select, insert, update and
 * delete maps alike.
 */
package com.ixvirex.sdk.core;

import com.ixvirex.sdk.DroiCallback;
import com.ixvirex.sdk.DroiError;
import com.ixvirex.sdk.core.priv.BaseOperation;
import com.ixvirex.sdk.core.priv.ObjectTableUtil;
import com.ixvirex.sdk.core.priv.QueryMap;

import java.util.List;

/**
 * A query on one table, run through the operation for that table: user and group tables on the
 * users/groups endpoints, local-storage queries on the device, others on the objects endpoint.
 */
public class DroiQuery
{
    private final QueryMap<String, Object> queryMap;
    private final boolean local;

    private DroiQuery(QueryMap<String, Object> queryMap, boolean local)
    {
        this.queryMap = queryMap;
        this.local = local;
    }

    public static class Builder
    {
        private final QueryMap<String, Object> queryMap = new QueryMap<String, Object>();
        private boolean local;

        public static Builder newBuilder()
        {
            return new Builder();
        }

        public Builder query(Class<? extends DroiObject> objClass)
        {
            queryMap.putValue("select", ObjectTableUtil.getTableName(objClass));
            return this;
        }

        public Builder where(DroiCondition condition)
        {
            queryMap.putValue("where", condition);
            return this;
        }

        public Builder orderBy(String field, boolean ascending)
        {
            // Descending order is stored as a leading minus: orderBy("score", false) stores
            // "-score", which LocalOperation strips before reversing the comparison.
            queryMap.putValue("order", ascending ? field : "-" + field);
            return this;
        }

        public Builder offset(int offset)
        {
            queryMap.putValue("offset", offset);
            return this;
        }

        public Builder limit(int limit)
        {
            queryMap.putValue("limit", limit);
            return this;
        }

        public Builder localStorage()
        {
            local = true;
            return this;
        }

        public DroiQuery build()
        {
            return new DroiQuery(queryMap, local);
        }
    }

    static BaseOperation operationFor(String table, boolean local)
    {
        // The local flag wins over the table name, so even a _User query marked localStorage reads
        // the device store.
        if(local)
        {
            return LocalOperation.getInstance();
        }
        return table.equals("_User") || table.equals("_Group") ? CloudUserOperation.getInstance()
                : CloudOperation.getInstance();
    }

    private BaseOperation operation()
    {
        return operationFor(getTableName(queryMap), local);
    }

    public <T extends DroiObject> List<T> runQuery(DroiError error)
    {
        return operation().queryObjects(queryMap, error);
    }

    /**
     * Runs on the table's background queue and calls back there.
     */
    public <T extends DroiObject> void runQueryInBackground(final DroiQueryCallback<T> callback)
    {
        // The queue name is resolved now, on the caller's thread; the query and the callback both
        // run later on that queue.
        TaskDispatcher.getDispatcher(operation().getQueueName()).enqueueTask(new Runnable()
        {
            @Override
            public void run()
            {
                DroiError error = new DroiError();
                List<T> list = runQuery(error);
                callback.result(list, error);
            }
        });
    }

    /**
     * Counts the matching objects on the table's background queue and calls back there.
     */
    public void countInBackground(final DroiCallback<Integer> callback)
    {
        // The operation is resolved once and reused inside the task, so the queue and the
        // operation that does the counting always match.
        final BaseOperation op = operation();
        TaskDispatcher.getDispatcher(op.getQueueName()).enqueueTask(new Runnable()
        {
            @Override
            public void run()
            {
                DroiError error = new DroiError();
                // Counts on a copy so the "count" flag never lands in this query's own map, which
                // later runQuery calls reuse.
                QueryMap<String, Object> map = QueryMap.copyOf(queryMap);
                map.putValue("count", true);
                List list = op.queryObjects(map, error);
                // A count answer is a one-element list holding the number; an error or an empty
                // list gives null.
                callback.result(error.isOk() && !list.isEmpty() ? (Integer)list.get(0) : null, error);
            }
        });
    }

    /**
     * The table of a query map: its "select", or the table given with "insert", "update" or
     * "delete" ([object, table]) or "updateData" ([table]).
     */
    public static String getTableName(QueryMap queryMap)
    {
        String name = null;
        // Keys are tried in this order, and the first string value found wins.
        for(String key : new String[] {"select", "insert", "update", "delete", "updateData"})
        {
            Object v = CloudStorageDBHelper.getQueryValue(queryMap, key);
            // List forms keep the table last, e.g. delete [obj, "Scores"] or updateData
            // ["Scores"], so the last element is the one taken.
            if(v instanceof List && !((List)v).isEmpty())
            {
                v = ((List)v).get(((List)v).size() - 1);
            }
            if(v instanceof String)
            {
                name = (String)v;
                break;
            }
        }
        // A name registered as a custom class is mapped to that class's table name; otherwise the
        // found name, possibly null, is returned as is.
        Class<? extends DroiObject> cls = DroiObject.getCustomClassWithClassName(name);
        return cls != null ? ObjectTableUtil.getTableName(cls) : name;
    }
}
