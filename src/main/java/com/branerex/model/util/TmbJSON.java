package com.branerex.model.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Read-only wrapper around one org.json value (object, array, string, number or boolean), with
 * path lookups that never throw. A path is a list of object keys (String) and array indexes
 * (Integer); "PathString" variants take a single key.
 *
 * A server answer is the envelope {"status":"OK"|"ERR","msg":[],"warn":[],"err":[],"elem":{...}};
 * isStatusOk and errorString read it. err may be an array or an object of messages.
 *
 * Serialized as its JSON text, since org.json values are not Serializable.
 */
public class TmbJSON implements Serializable {

    private static final long serialVersionUID = 2316046117451239764L;

    /**
     * Transient because org.json values are not Serializable; writeObject stores it as text.
     */
    private transient Object mObject;

    private TmbJSON(Object object) {
        mObject = object;
    }

    //
    // Creation
    //

    /**
     * Parses an object or array text; null, empty or malformed text gives null.
     */
    public static TmbJSON jsonWithJSONString(String jsonString) {
        if (jsonString == null) {
            return null;
        }
        String trimmed = jsonString.trim();
        if (trimmed.length() == 0) {
            return null;
        }
        try {
            Object value = new JSONTokener(trimmed).nextValue();
            // Bare values such as 12 or "x" give null; only an object or an array is kept.
            if (value instanceof JSONObject || value instanceof JSONArray) {
                return new TmbJSON(value);
            }
        } catch (JSONException e) {
            // malformed text
        }
        return null;
    }

    /**
     * True when the text parses as a JSON object.
     */
    public static boolean isJSONObjectString(String jsonString) {
        if (jsonString == null) {
            return false;
        }
        try {
            // nextValue reads only the first value, so text after it is not checked.
            return new JSONTokener(jsonString.trim()).nextValue() instanceof JSONObject;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * "loc, oid" gives ["loc", "oid"]; parts made of digits become Integer array indexes.
     */
    public static ArrayList<Object> arrayListObjectWithStrings(String commaSeparated) {
        ArrayList<Object> path = new ArrayList<Object>();
        if (commaSeparated == null) {
            return path;
        }
        for (String part : commaSeparated.split(",")) {
            String key = part.trim();
            if (key.length() == 0) {
                continue;
            }
            // Only plain digits become indexes; "-1" stays a string key.
            if (key.matches("\\d+")) {
                path.add(Integer.valueOf(key));
            } else {
                path.add(key);
            }
        }
        return path;
    }

    private static TmbJSON wrap(Object value) {
        // Missing values and JSON null both become null, so callers need only one check.
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        return new TmbJSON(value);
    }

    //
    // Raw access
    //

    /**
     * The wrapped org.json value: JSONObject, JSONArray, String, Number or Boolean.
     */
    public Object object() {
        return mObject;
    }

    /**
     * True when a usable value is wrapped (not null and not JSON null).
     */
    public boolean isOk() {
        return mObject != null && mObject != JSONObject.NULL;
    }

    /**
     * Number of elements of an array, or of keys of an object; 0 for anything else.
     */
    public int size() {
        if (mObject instanceof JSONArray) {
            return ((JSONArray) mObject).length();
        } else if (mObject instanceof JSONObject) {
            return ((JSONObject) mObject).length();
        }
        return 0;
    }

    /**
     * The i-th element of an array, or the value of the i-th key of an object; null when out of
     * range or JSON null.
     */
    public TmbJSON jsonAtIndex(int index) {
        // On an object the index follows the order keys() gives.
        return wrap(valueAtIndex(mObject, index));
    }

    /**
     * Keys of an object in their order, or an empty list.
     */
    public List<String> keys() {
        List<String> keys = new ArrayList<String>();
        if (mObject instanceof JSONObject) {
            Iterator<String> it = ((JSONObject) mObject).keys();
            while (it.hasNext()) {
                keys.add(it.next());
            }
        }
        return keys;
    }

    private static Object valueAtIndex(Object container, int index) {
        if (index < 0) {
            return null;
        }
        if (container instanceof JSONArray) {
            JSONArray array = (JSONArray) container;
            return index < array.length() ? array.opt(index) : null;
        } else if (container instanceof JSONObject) {
            JSONObject object = (JSONObject) container;
            // Each call walks from the first key, so reading every index of an object in a loop is
            // quadratic.
            Iterator<String> it = object.keys();
            int i = 0;
            while (it.hasNext()) {
                String key = it.next();
                if (i == index) {
                    return object.opt(key);
                }
                i++;
            }
        }
        return null;
    }

    private static Object valueForKey(Object container, Object key) {
        if (key instanceof Integer) {
            // An Integer key is a position: an array index, or the n-th key of an object.
            return valueAtIndex(container, (Integer) key);
        }
        if (key == null) {
            return null;
        }
        String name = key.toString();
        if (container instanceof JSONObject) {
            return ((JSONObject) container).opt(name);
        } else if (container instanceof JSONArray && name.matches("\\d+")) {
            return valueAtIndex(container, Integer.parseInt(name));
        }
        return null;
    }

    /**
     * The raw value at the path (an empty path is this value), or null when any step is missing.
     * JSON null is returned as JSONObject.NULL.
     */
    private Object valueWithPath(List<Object> path) {
        Object current = mObject;
        if (path != null) {
            for (Object key : path) {
                // A JSON null partway along the path ends the walk with null; only at the last
                // step is JSONObject.NULL returned.
                if (current == null || current == JSONObject.NULL) {
                    return null;
                }
                current = valueForKey(current, key);
            }
        }
        return current;
    }

    private static List<Object> pathWithString(String key) {
        List<Object> path = new ArrayList<Object>(1);
        path.add(key);
        return path;
    }

    //
    // Path checks
    //

    /**
     * True when the path leads to a value that is not JSON null.
     */
    public boolean isPathOk(List<Object> path) {
        Object value = valueWithPath(path);
        return value != null && value != JSONObject.NULL;
    }

    public boolean isPathStringOk(String key) {
        return isPathOk(pathWithString(key));
    }

    /**
     * True when the key is missing or holds JSON null.
     */
    public boolean isNullWithPathString(String key) {
        return !isPathStringOk(key);
    }

    //
    // Typed getters
    //

    /**
     * Nested value, or null when missing or JSON null.
     */
    public TmbJSON jsonWithPath(List<Object> path) {
        return wrap(valueWithPath(path));
    }

    public TmbJSON jsonWithPathString(String key) {
        return jsonWithPath(pathWithString(key));
    }

    /**
     * Strings as they are; numbers and booleans as their text; "" for anything else.
     */
    public String stringWithPath(List<Object> path) {
        return stringWithPath(path, "");
    }

    public String stringWithPath(List<Object> path, String defaultValue) {
        Object value = valueWithPath(path);
        if (value instanceof String) {
            return (String) value;
        } else if (value instanceof Number || value instanceof Boolean) {
            return value.toString();
        }
        return defaultValue;
    }

    public String stringWithPathString(String key) {
        return stringWithPath(pathWithString(key), "");
    }

    public String stringWithPathString(String key, String defaultValue) {
        return stringWithPath(pathWithString(key), defaultValue);
    }

    /**
     * Like stringWithPathString, but a whole floating number loses its ".0" (ids sent as 12.0
     * read "12").
     */
    public String smartStringWithPathString(String key) {
        Object value = valueWithPath(pathWithString(key));
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            // The 1e15 bound keeps the value inside the range where double to long is exact. For
            // example, 12.0 gives "12" and 12.5 gives "12.5"; NaN fails the rint test.
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15) {
                return Long.toString((long) d);
            }
            return value.toString();
        }
        return stringWithPath(pathWithString(key), "");
    }

    /**
     * Numbers are truncated to int; numeric strings are parsed; booleans give 1 or 0.
     */
    public Integer integerWithPath(List<Object> path, int defaultValue) {
        Object value = valueWithPath(path);
        if (value instanceof Number) {
            // Truncates toward zero: 3.9 gives 3 and -3.9 gives -3. A long beyond the int range
            // wraps.
            return ((Number) value).intValue();
        } else if (value instanceof String) {
            String s = ((String) value).trim();
            try {
                // "12" parses directly; "12.7" fails here and gives 12 through Double; "abc" gives
                // the default.
                return Integer.valueOf(s);
            } catch (NumberFormatException e) {
                try {
                    return (int) Double.parseDouble(s);
                } catch (NumberFormatException e2) {
                    return defaultValue;
                }
            }
        } else if (value instanceof Boolean) {
            return ((Boolean) value) ? 1 : 0;
        }
        return defaultValue;
    }

    public Integer integerWithPathString(String key) {
        return integerWithPath(pathWithString(key), 0);
    }

    public Integer integerWithPathString(String key, int defaultValue) {
        return integerWithPath(pathWithString(key), defaultValue);
    }

    public double doubleWithPathString(String key, double defaultValue) {
        Object value = valueWithPath(pathWithString(key));
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        } else if (value instanceof String) {
            try {
                return Double.parseDouble(((String) value).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * true/false, non-zero numbers, and the strings "1"/"true" count as true.
     */
    public boolean boolWithPath(List<Object> path, boolean defaultValue) {
        Object value = valueWithPath(path);
        if (value instanceof Boolean) {
            return (Boolean) value;
        } else if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        } else if (value instanceof String) {
            String s = ((String) value).trim();
            if (s.equals("1") || s.equalsIgnoreCase("true")) {
                return true;
            } else if (s.equals("0") || s.equalsIgnoreCase("false") || s.length() == 0) {
                return false;
            }
        }
        return defaultValue;
    }

    public boolean boolWithPathString(String key) {
        return boolWithPath(pathWithString(key), false);
    }

    public boolean boolWithPathString(String key, boolean defaultValue) {
        return boolWithPath(pathWithString(key), defaultValue);
    }

    /**
     * A Unix time in seconds (number or numeric string); null when missing or not a number.
     */
    public Date dateWithPathString(String key) {
        Object value = valueWithPath(pathWithString(key));
        long seconds;
        if (value instanceof Number) {
            seconds = ((Number) value).longValue();
        } else if (value instanceof String) {
            try {
                seconds = Long.parseLong(((String) value).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        } else {
            return null;
        }
        // Seconds to milliseconds; for example, 1500000000 becomes 1500000000000.
        return new Date(seconds * 1000L);
    }

    //
    // Response envelope
    //

    /**
     * True when this is an answer whose "status" is "OK".
     */
    public boolean isStatusOk() {
        // Case is ignored, so "ok" also passes; a missing status fails.
        return "OK".equalsIgnoreCase(stringWithPathString("status"));
    }

    /**
     * The "err" messages joined by new lines ("" when none); err may be an array or an object.
     */
    public String errorString() {
        return messagesString("err");
    }

    private String messagesString(String key) {
        TmbJSON list = jsonWithPathString(key);
        if (list == null) {
            return "";
        }
        // A single string err is returned as it is.
        if (list.mObject instanceof String) {
            return (String) list.mObject;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            TmbJSON item = list.jsonAtIndex(i);
            if (item == null) {
                continue;
            }
            // String items come without quotes; object items come as their JSON text. Empty texts
            // are skipped.
            String text = item.toString();
            if (text.length() == 0) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append("\n");
            }
            sb.append(text);
        }
        return sb.toString();
    }

    //
    // Text
    //

    /**
     * A string value is returned as is (without quotes); anything else as its JSON text.
     */
    @Override
    public String toString() {
        if (mObject == null) {
            return "";
        }
        if (mObject instanceof String) {
            return (String) mObject;
        }
        return mObject.toString();
    }

    private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
        out.defaultWriteObject();
        // The flag keeps a string a string. Without it, a string such as "12" would be parsed back
        // as the number 12.
        boolean isString = mObject instanceof String;
        out.writeBoolean(isString);
        out.writeObject(isString ? mObject : (mObject == null ? null : mObject.toString()));
    }

    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
        in.defaultReadObject();
        boolean isString = in.readBoolean();
        String text = (String) in.readObject();
        if (isString || text == null) {
            mObject = text;
        } else {
            try {
                // Unparsable text leaves mObject null, so isOk is false.
                mObject = new JSONTokener(text).nextValue();
            } catch (JSONException e) {
                mObject = null;
            }
        }
    }
}
