/*
 * Builds where conditions as an immutable tree. Leaves compare one field with a value, and and/or
 * nodes hold two child conditions. toJson produces the form that CloudStorageDBHelper sends as the
 * where parameter. matches evaluates the same tree against an object's stored JSON, using valueAt
 * to follow dotted paths into references and compare to order values.
 */
package com.ixvirex.sdk.core;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A where condition: a field compared with a value (ops EQ, NEQ, GT, GE, LT, LE), or an and/or of
 * conditions. A dotted field such as "user._Id" reaches into a referenced object.
 */
public class DroiCondition
{
    private final String field;
    private final String op;
    private final Object value;
    private final String join;
    /**
     * Set only for and/or nodes, which hold exactly the two conditions combined; leaves use field,
     * op and value instead.
     */
    private final List<DroiCondition> parts;

    private DroiCondition(String field, String op, Object value, String join,
            List<DroiCondition> parts)
    {
        this.field = field;
        this.op = op;
        this.value = value;
        this.join = join;
        this.parts = parts;
    }

    public static DroiCondition cond(String field, String op, Object value)
    {
        return new DroiCondition(field, op, value, null, null);
    }

    public static DroiCondition eq(String field, Object value)
    {
        return cond(field, "EQ", value);
    }

    public DroiCondition and(DroiCondition other)
    {
        return new DroiCondition(null, null, null, "and", Arrays.asList(this, other));
    }

    public DroiCondition or(DroiCondition other)
    {
        return new DroiCondition(null, null, null, "or", Arrays.asList(this, other));
    }

    public JSONObject toJson() throws JSONException
    {
        if(join != null)
        {
            JSONArray a = new JSONArray();
            for(DroiCondition c : parts)
            {
                a.put(c.toJson());
            }
            return new JSONObject().put(join, a);
        }
        return new JSONObject().put("field", field).put("op", op)
                .put("value", value == null ? JSONObject.NULL : JSONObject.wrap(value));
    }

    /**
     * Evaluates the condition on a stored object's JSON, as the server does.
     */
    boolean matches(JSONObject obj)
    {
        if(join != null)
        {
            boolean and = join.equals("and");
            for(DroiCondition c : parts)
            {
                // Short-circuits: an and node returns false at its first false part, and an or
                // node returns true at its first true part. If nothing stops the loop, and gives
                // true and or gives false.
                if(c.matches(obj) != and)
                {
                    return !and;
                }
            }
            return and;
        }
        Object v = valueAt(obj, field);
        if(value == null || v == null)
        {
            // A null on either side allows only equality checks. EQ holds when both are null, NEQ
            // when exactly one is, and every ordering op is false.
            boolean same = value == null && v == null;
            return op.equals("EQ") ? same : op.equals("NEQ") && !same;
        }
        int c = compare(v, value);
        switch(op)
        {
            case "EQ":
                return c == 0;
            case "NEQ":
                return c != 0;
            case "GT":
                return c > 0;
            case "GE":
                return c >= 0;
            case "LT":
                return c < 0;
            case "LE":
                return c <= 0;
            default:
                return false;
        }
    }

    /**
     * The value at a dotted path, or null; "x._Id" is read from the reference itself.
     */
    static Object valueAt(JSONObject obj, String path)
    {
        String[] keys = path.split("\\.");
        Object cur = obj;
        for(int i = 0; i < keys.length; i++)
        {
            if(!(cur instanceof JSONObject))
            {
                return null;
            }
            JSONObject o = (JSONObject)cur;
            // Past the first key, a reference's fields live under _Object, except _Id, which the
            // reference carries itself. So user.name reads user._Object.name, while user._Id reads
            // the reference's own _Id.
            if(i > 0 && !keys[i].equals("_Id") && o.has("_Object"))
            {
                o = o.optJSONObject("_Object");
            }
            cur = o.opt(keys[i]);
        }
        // JSON null counts as missing, so it matches an EQ null condition.
        return cur == JSONObject.NULL ? null : cur;
    }

    /**
     * Numbers compare numerically, anything else as text.
     */
    static int compare(Object a, Object b)
    {
        if(a instanceof Number && b instanceof Number)
        {
            return Double.compare(((Number)a).doubleValue(), ((Number)b).doubleValue());
        }
        // Numbers of different types compare by value, so Integer 3 equals 3.0. Other values
        // compare as text, where 10 sorts before 9.
        return a.toString().compareTo(b.toString());
    }
}
