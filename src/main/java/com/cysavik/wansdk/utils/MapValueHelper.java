/*
 * Reads typed values out of a loosely typed map, accepting either the native type or its string
 * form and falling back to zero, null, false or an empty collection instead of throwing.
 */
package com.cysavik.wansdk.utils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapValueHelper {
    private Map map;

    public MapValueHelper(Map<String, Object> map) {
        this.map = map;
    }

    public String getString(String key) {
        Object obj = map.get(key);
        if (obj instanceof String) {
            // Strings come back trimmed and numbers via toString, e.g. 12 gives "12"; a missing
            // key or any other type gives null.
            return ((String) map.get(key)).trim();

        } else if (obj instanceof Number) {
            return obj.toString();
        }
        return null;
    }

    public float getFloat(String key) {
        Object obj = map.get(key);
        float value = 0;
        if (obj instanceof Number) {
            Number number = (Number) obj;
            value = number.floatValue();
        }
        // A string is trimmed and parsed, and a failed parse keeps 0: " 3.5 " gives 3.5, "abc"
        // gives 0.
        if (obj instanceof String) {
            try {
                value = Float.valueOf(((String) obj).trim());
            } catch (Exception ignored) {
            }
        }
        return value;
    }

    public int getInt(String key) {
        Object obj = map.get(key);
        int value = 0;
        // Number values are truncated by intValue, so 3.9 gives 3.
        if (obj instanceof Number) {
            Number number = (Number) obj;
            value = number.intValue();
        }
        if (obj instanceof String) {
            try {
                value = Integer.valueOf(((String) obj).trim());
            } catch (Exception ignored) {
            }
        }
        return value;
    }

    public int getInt(String key, int defaultValue) {
        Object obj = map.get(key);
        if (obj instanceof Number) {
            Number number = (Number) obj;
            return number.intValue();
        }
        if (obj instanceof String) {
            try {
                // Unlike getInt(key), the string is not trimmed, so " 7" fails to parse and
                // returns defaultValue.
                return Integer.valueOf((String) obj);
            } catch (Exception ignored) {
            }
        }
        return defaultValue;
    }

    public BigDecimal getBigDecimal(String key) {
        Object obj = map.get(key);
        if (obj instanceof String) {
            try {
                return new BigDecimal(((String) obj).trim());
            } catch (Exception e) {
                return new BigDecimal(0);
            }
        } else if (obj instanceof Number) {
            // Going through toString keeps the number's printed form, so a Double 0.1 becomes
            // exactly 0.1.
            return new BigDecimal(obj.toString());
        }
        return new BigDecimal(0);
    }

    public boolean getBool(String key) {
        Object obj = map.get(key);
        // Only a real Boolean is read; the string "true" or the number 1 gives false.
        if (obj instanceof Boolean) {
            return (Boolean) obj;
        }
        return false;
    }

    public Map<String, Object> getMap(String key) {
        Object obj = map.get(key);
        if (obj instanceof Map) {
            // The map's own object is returned with unchecked generic types, not a copy; a missing
            // key gives a fresh empty map.
            return (Map) obj;
        }
        return new HashMap<>();
    }

    public List<Map<String, Object>> getList(String key) {
        Object obj = map.get(key);
        if (obj instanceof List) {
            return (List) obj;
        }
        return new ArrayList<>();
    }

    public List<List<String>> getStringListList(String key) {
        Object obj = map.get(key);
        if (obj instanceof List) {
            return (List) obj;
        }
        return new ArrayList<>();
    }

    public List<String> getStringList(String key) {
        Object obj = map.get(key);
        if (obj instanceof List) {
            return (List) obj;

        } else if (obj instanceof String) {
            String list = (String) obj;
            // The empty check is needed because "".split(",") yields one empty element; "a,b"
            // gives [a, b] in a fixed-size list from Arrays.asList.
            if (list.length() == 0) {
                return new ArrayList<>();
            }
            String[] split = list.split(",");
            return Arrays.asList(split);
        }
        return new ArrayList<>();
    }

    public long getLong(String key) {
        Object obj = map.get(key);
        long value = 0;
        if (obj instanceof Number) {
            Number number = (Number) obj;
            value = number.longValue();
        } else if (obj instanceof String) {
            try {
                value = Long.valueOf(((String) obj).trim());
            } catch (Exception ignored) {
            }
        }
        return value;
    }

    public String getDate(String key) {
        long timeValue = getLong(key);

        // Treats the value as epoch milliseconds; 0, a missing key or an unparsable string gives
        // null, otherwise the date in the default time zone as yyyy-MM-dd.
        if (timeValue == 0) {
            return null;
        }
        Date date = new Date(timeValue);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }
}
