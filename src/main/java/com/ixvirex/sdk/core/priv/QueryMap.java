/*
 * Collects every value put under a key, in put order, and the LinkedHashMap keeps the keys in the
 * order each was first put.
 */
package com.ixvirex.sdk.core.priv;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A map holding a list of values per key, in the order they were put.
 */
public class QueryMap<K, V>
{
    private final LinkedHashMap<K, List<V>> map = new LinkedHashMap<K, List<V>>();

    public void putValue(K key, V value)
    {
        List<V> list = map.get(key);
        if(list == null)
        {
            list = new ArrayList<V>();
            map.put(key, list);
        }
        list.add(value);
    }

    public List<V> getValues(K key)
    {
        // Returns null, not an empty list, for a key that was never put; the list returned is the
        // live one, so changes to it change the map.
        return map.get(key);
    }

    public boolean hasKey(K key)
    {
        return map.containsKey(key);
    }

    public void removeKey(K key)
    {
        map.remove(key);
    }

    public static <K, V> QueryMap<K, V> copyOf(QueryMap<K, V> source)
    {
        QueryMap<K, V> copy = new QueryMap<K, V>();
        for(Map.Entry<K, List<V>> e : source.map.entrySet())
        {
            // Each list is copied, so adding to the copy's lists leaves the source untouched,
            // while the values themselves are shared.
            copy.map.put(e.getKey(), new ArrayList<V>(e.getValue()));
        }
        return copy;
    }
}
