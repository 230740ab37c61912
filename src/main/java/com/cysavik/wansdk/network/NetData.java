/*
 * Wraps one decoded JSON reply map, reading the status code, message and payload once, in the
 * constructor. The payload is stored in mapData, arrayData or object depending on its runtime
 * type, and a top-level list array then overrides arrayData. The typed getters read keys from
 * mapData only. They convert numbers and numeric strings, and fall back to 0, null, a default or a
 * new empty collection.
 */
package com.cysavik.wansdk.network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetData {

    private int ret;

    private String msg;

    private Map<String, Object> mapData;

    private List<Object> arrayData;

    private Object object;

    /**
     * A missing ret leaves the code at 0, which isSuccess reads as success. A ret that is not a
     * Number, such as the string "0", throws ClassCastException, and so does a msg that is not a
     * String. Decoded numbers such as 403.0 become 403 through intValue.
     */
    public NetData(Map<String, Object> data) {

        Object obj = data.get("ret");
        if (obj != null) {
            ret = ((Number) obj).intValue();
        }

        obj = data.get("msg");
        if (obj != null) {
            msg = (String) obj;
        }

        // 支持4种类型：列表、字典、字符串、数字
        obj = data.get("data");
        if (obj instanceof Map) {
            mapData = (Map<String, Object>) obj;
        } else if (obj instanceof List) {
            arrayData = (List<Object>) obj;
        } else {
            // Strings, numbers, booleans and an absent data key all land here; an absent key
            // stores null.
            object = obj;
        }

        // "list" 字段优先作为列表数据
        obj = data.get("list");
        // When data and list are both arrays, list wins. When data is a map, list fills arrayData
        // beside it, so getMapData and getArrayData are both set.
        if (obj instanceof List) {
            arrayData = (List<Object>) obj;
        }
    }

    public boolean isSuccess() {
        return ret == 0;
    }

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public Map<String, Object> getMapData() {
        return mapData;
    }

    public List<Object> getArrayData() {
        return arrayData;
    }

    /**
     * Numbers come back through toString, so a Double 12.0 reads as "12.0". Booleans, nested
     * values and absent keys give null.
     */
    public String getString(String key) {
        if (mapData == null) {
            return null;
        }
        Object obj = mapData.get(key);
        if (obj instanceof String) {
            return (String) obj;
        } else if (obj instanceof Number) {
            return obj.toString();
        }
        return null;
    }

    public float getFloat(String key) {
        float result = 0;
        if (mapData != null) {
            Object obj = mapData.get(key);
            if (obj instanceof Number) {
                result = ((Number) obj).floatValue();
            } else if (obj instanceof String) {
                try {
                    // A string that does not parse, such as "abc", is swallowed and leaves 0.
                    result = Float.valueOf((String) obj);
                } catch (Exception ignored) {
                }
            }
        }
        return result;
    }

    public int getInt(String key) {
        int result = 0;
        if (mapData != null) {
            Object obj = mapData.get(key);
            if (obj instanceof Number) {
                result = ((Number) obj).intValue();
            } else if (obj instanceof String) {
                try {
                    // Integer.valueOf rejects decimal strings, so "3.5" yields 0, while the number
                    // 3.5 yields 3 through intValue.
                    result = Integer.valueOf((String) obj);
                } catch (Exception ignored) {
                }
            }
        }
        return result;
    }

    /**
     * Uses the same conversions as getInt(String), but an absent, unparsable or non-numeric value
     * yields defaultValue. OneHttpClient passes -1, so an absent simulator key is not read as 0.
     */
    public int getInt(String key, int defaultValue) {
        int result = defaultValue;
        if (mapData != null) {
            Object obj = mapData.get(key);
            if (obj instanceof Number) {
                result = ((Number) obj).intValue();
            } else if (obj instanceof String) {
                try {
                    result = Integer.valueOf((String) obj);
                } catch (Exception ignored) {
                }
            }
        }
        return result;
    }

    public long getLong(String key) {
        long result = 0;
        if (mapData != null) {
            Object obj = mapData.get(key);
            if (obj instanceof Number) {
                result = ((Number) obj).longValue();
            } else if (obj instanceof String) {
                try {
                    result = Long.valueOf((String) obj);
                } catch (Exception ignored) {
                }
            }
        }
        return result;
    }

    /**
     * Returns the stored map itself, so the caller's changes reach mapData. Any other value, or a
     * null mapData, gives a new empty map.
     */
    public Map<String, Object> getMap(String key) {
        Map<String, Object> result;
        if (mapData == null) {
            result = new HashMap<>(1);
        } else {
            Object obj = mapData.get(key);
            if (obj instanceof Map) {
                result = (Map<String, Object>) obj;
            } else {
                result = new HashMap<>();
            }
        }
        return result;
    }

    /**
     * The element type is not checked: a list of strings under key is returned as is and fails
     * only when an element is used as a Map.
     */
    public List<Map<String, Object>> getArray(String key) {
        List<Map<String, Object>> result;
        if (mapData == null) {
            result = new ArrayList<>();
        } else {
            Object obj = mapData.get(key);
            if (obj instanceof List) {
                result = (List<Map<String, Object>>) obj;
            } else {
                result = new ArrayList<>();
            }
        }
        return result;
    }

    public Object getObject() {
        return object;
    }

    /**
     * Applies getInt's rules to the scalar payload, so data of 7 or "7" gives 7 and null gives 0.
     */
    public int getIntFromObject() {
        int result = 0;
        if (object == null) {
            result = 0;
        } else if (object instanceof Number) {
            result = ((Number) object).intValue();
        } else if (object instanceof String) {
            try {
                result = Integer.valueOf((String) object);
            } catch (Exception ignored) {
            }
        }
        return result;
    }
}
