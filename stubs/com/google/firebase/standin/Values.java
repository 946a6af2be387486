package com.google.firebase.standin;

import android.util.Log;

import com.google.firebase.Timestamp;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.GeoPoint;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Not a Firebase class: the value forms of the stand-in backend and the mapping of the app's classes to
 * them, as the real SDKs map classes (public fields and bean getters/setters, "isX" getters, nested maps and
 * lists, numbers to the declared types, {@link IgnoreExtraProperties}).
 * <p>
 * Realtime Database form: String, Boolean, Long (whole numbers), Double, and maps sorted by {@link #KEY_ORDER};
 * lists are stored as maps keyed "0", "1", ...; nulls and empty maps are not stored. Firestore form: the same
 * leaves plus null, lists, {@link Timestamp}, {@link GeoPoint} and, until a write resolves them,
 * {@link FieldValue}s; maps keep their order. Stored values are never changed in place.
 */
public final class Values {
    private static final String TAG = "Values";

    /** Realtime Database child order: integer keys first, by value, then the other keys as strings. */
    public static final Comparator<String> KEY_ORDER = (a, b) -> {
        Long x = intKey(a), y = intKey(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null) return -1;
        if (y != null) return 1;
        return a.compareTo(b);
    };

    private Values() {
    }

    /** A Database or Storage path with its empty segments dropped: "a//b/" is "a/b". */
    public static String normalize(String path) {
        StringBuilder out = new StringBuilder();
        // No path characters are checked here; the Realtime Database SDK throws on '.', '#', '$',
        // '[' or ']' in a path.
        for (String key : path.split("/")) {
            if (key.isEmpty()) continue;
            if (out.length() > 0) out.append('/');
            out.append(key);
        }
        return out.toString();
    }

    private static Long intKey(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})")) return null;
        long value = Long.parseLong(key);
        return value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE ? value : null;
    }

    /** Realtime Database value order for orderByChild: null, false, true, numbers, strings, maps. */
    public static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (a instanceof Boolean) return Boolean.compare((Boolean) a, (Boolean) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof String) return 3;
        return 4;
    }

    public static Object fromJson(JsonElement element) {
        if (element == null || element.isJsonNull()) return null;
        if (element.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : element.getAsJsonObject().entrySet()) {
                map.put(e.getKey(), fromJson(e.getValue()));
            }
            return map;
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement e : element.getAsJsonArray()) list.add(fromJson(e));
            return list;
        }
        JsonPrimitive p = element.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isString()) return p.getAsString();
        String number = p.getAsString();
        return number.matches("-?[0-9]+") ? (Object) Long.parseLong(number) : (Object) Double.parseDouble(number);
    }

    /**
     * A value the app writes, in stored form (see the class comment). In the Realtime Database form
     * ServerValue.TIMESTAMP becomes {@code now}.
     */
    public static Object toTree(Object value, boolean database, long now) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Number) {
            Number n = (Number) value;
            if (!(n instanceof Double || n instanceof Float)) return n.longValue();
            double d = n.doubleValue();
            return database && d == Math.rint(d) && Math.abs(d) < 9.0e18 ? (Object) (long) d : (Object) d;
        }
        if (value instanceof Enum) return ((Enum<?>) value).name();
        if (!database && (value instanceof GeoPoint || value instanceof Timestamp || value instanceof FieldValue)) {
            return value;
        }
        if (!database && value instanceof Date) return new Timestamp((Date) value);
        if (value instanceof Map) {
            Map<?, ?> in = (Map<?, ?>) value;
            if (database && in.size() == 1 && "timestamp".equals(in.get(".sv"))) return now;
            Map<String, Object> out = database ? new TreeMap<>(KEY_ORDER) : new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : in.entrySet()) {
                Object v = toTree(e.getValue(), database, now);
                // Keys that are not strings are turned into strings with String.valueOf here,
                // while the real SDK mappers throw for maps whose keys are not strings.
                if (v != null || !database) out.put(String.valueOf(e.getKey()), v);
            }
            return database && out.isEmpty() ? null : out;
        }
        // Arrays are written like lists here; the real SDK mappers refuse to serialize arrays and
        // ask for a List instead.
        if (value instanceof Collection || value.getClass().isArray()) {
            List<Object> items = new ArrayList<>();
            if (value instanceof Collection) {
                items.addAll((Collection<?>) value);
            } else {
                for (int i = 0; i < Array.getLength(value); i++) items.add(Array.get(value, i));
            }
            if (database) {
                Map<String, Object> indexed = new LinkedHashMap<>();
                for (int i = 0; i < items.size(); i++) indexed.put(String.valueOf(i), items.get(i));
                return toTree(indexed, true, now);
            }
            List<Object> out = new ArrayList<>();
            for (Object item : items) out.add(toTree(item, false, now));
            return out;
        }
        return toTree(beanToMap(value, database), database, now);
    }

    private static Map<String, Object> beanToMap(Object bean, boolean database) {
        Map<String, Object> out = new LinkedHashMap<>();
        Class<?> type = bean.getClass();
        try {
            for (Method m : type.getMethods()) {
                String name = getterName(m);
                if (name != null) out.put(name, m.invoke(bean));
            }
            for (Field f : type.getFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) {
                    out.putIfAbsent(f.getName(), f.get(bean));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw failure(database, "Could not serialize object of class " + type.getName() + ": " + e);
        }
        if (out.isEmpty()) throw failure(database, "No properties to serialize found on class " + type.getName());
        return out;
    }

    private static String getterName(Method m) {
        if (Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 0 || m.isBridge() || m.isSynthetic()
                || m.getDeclaringClass() == Object.class) return null;
        String name = m.getName();
        Class<?> returns = m.getReturnType();
        if (name.startsWith("get") && name.length() > 3 && returns != void.class) return decapitalize(name.substring(3));
        if (name.startsWith("is") && name.length() > 2 && (returns == boolean.class || returns == Boolean.class)) {
            return decapitalize(name.substring(2));
        }
        return null;
    }

    private static String decapitalize(String name) {
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    /** A fresh, changeable copy of a stored value as the SDKs return it: HashMaps and ArrayLists. */
    public static Object toPlain(Object tree, boolean database) {
        if (tree instanceof Map) {
            @SuppressWarnings("unchecked") Map<String, Object> map = (Map<String, Object>) tree;
            if (database) {
                List<Object> array = asArray(map);
                if (array != null) return array;
            }
            Map<String, Object> out = new HashMap<>();
            for (Map.Entry<String, Object> e : map.entrySet()) out.put(e.getKey(), toPlain(e.getValue(), database));
            return out;
        }
        if (tree instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object item : (List<?>) tree) out.add(toPlain(item, database));
            return out;
        }
        return tree;
    }

    /** A database map read back as a list, as the Realtime Database does: integer keys only, mostly filled. */
    private static List<Object> asArray(Map<String, Object> map) {
        int max = -1;
        for (String key : map.keySet()) {
            Long index = intKey(key);
            if (index == null || index < 0) return null;
            max = (int) Math.max(max, index);
        }
        if (max >= 2 * map.size()) return null;
        List<Object> list = new ArrayList<>();
        for (int i = 0; i <= max; i++) list.add(toPlain(map.get(String.valueOf(i)), true));
        return list;
    }

    /** A stored value read as the given type. */
    public static Object fromTree(Object tree, Type type, boolean database) {
        Class<?> raw = rawClass(type);
        if (tree == null) return null;
        if (raw == Object.class) return toPlain(tree, database);
        if (raw == String.class || raw == Boolean.class || raw == boolean.class) {
            if (box(raw).isInstance(tree)) return tree;
            throw conversion(database, tree, raw);
        }
        if (raw.isPrimitive() || Number.class.isAssignableFrom(raw)) return number(tree, box(raw), database);
        if (raw.isEnum()) {
            for (Object constant : raw.getEnumConstants()) {
                if (((Enum<?>) constant).name().equals(tree)) return constant;
            }
            throw failure(database, "Could not find enum value of " + raw.getName() + " for value \"" + tree + "\"");
        }
        if (!database && (raw == Timestamp.class || raw == GeoPoint.class)) {
            if (raw.isInstance(tree)) return tree;
            throw conversion(false, tree, raw);
        }
        if (!database && raw == Date.class) {
            if (tree instanceof Timestamp) return ((Timestamp) tree).toDate();
            throw conversion(false, tree, raw);
        }
        // The map's declared key type is not checked here; the real mappers only read into maps
        // with String keys.
        if (Map.class.isAssignableFrom(raw)) {
            if (!(tree instanceof Map)) throw conversion(database, tree, raw);
            Map<String, Object> out = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) tree).entrySet()) {
                out.put((String) e.getKey(), fromTree(e.getValue(), typeArgument(type, 1), database));
            }
            return out;
        }
        if (Collection.class.isAssignableFrom(raw)) {
            Object items = database && tree instanceof Map ? toPlain(tree, true) : tree;
            if (!(items instanceof List)) throw conversion(database, tree, raw);
            List<Object> out = new ArrayList<>();
            for (Object item : (List<?>) items) out.add(fromTree(item, typeArgument(type, 0), database));
            return out;
        }
        return toBean(tree, raw, database);
    }

    private static Object number(Object tree, Class<?> type, boolean database) {
        if (!(tree instanceof Number)) throw conversion(database, tree, type);
        Number n = (Number) tree;
        boolean whole = n instanceof Long || n instanceof Integer;
        if (type == Integer.class && whole && n.longValue() == n.intValue()) return n.intValue();
        if (type == Long.class && whole) return n.longValue();
        if (type == Number.class) return n;
        if (type == Double.class) return n.doubleValue();
        if (type == Float.class) return n.floatValue();
        throw conversion(database, tree, type);
    }

    @SuppressWarnings("unchecked")
    private static Object toBean(Object tree, Class<?> type, boolean database) {
        if (!(tree instanceof Map)) throw conversion(database, tree, type);
        Object bean;
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            bean = constructor.newInstance();
        } catch (NoSuchMethodException e) {
            throw failure(database, "Class " + type.getName() + " does not define a no-argument constructor.");
        } catch (ReflectiveOperationException e) {
            throw failure(database, "Could not create an instance of " + type.getName() + ": " + e);
        }
        for (Map.Entry<String, Object> e : ((Map<String, Object>) tree).entrySet()) {
            try {
                Method setter = setter(type, e.getKey());
                Field field = setter == null ? field(type, e.getKey()) : null;
                if (setter != null) {
                    setter.invoke(bean, fromTree(e.getValue(), setter.getGenericParameterTypes()[0], database));
                } else if (field != null) {
                    field.set(bean, fromTree(e.getValue(), field.getGenericType(), database));
                } else if (!type.isAnnotationPresent(IgnoreExtraProperties.class)) {
                    Log.w(TAG, "No setter/field for " + e.getKey() + " found on class " + type.getName());
                }
            } catch (ReflectiveOperationException ex) {
                throw failure(database, "Could not set " + e.getKey() + " on " + type.getName() + ": " + ex);
            }
        }
        return bean;
    }

    private static Method setter(Class<?> type, String property) {
        for (Method m : type.getMethods()) {
            String name = m.getName();
            if (!Modifier.isStatic(m.getModifiers()) && m.getParameterCount() == 1 && name.length() > 3
                    && name.startsWith("set") && decapitalize(name.substring(3)).equals(property)) return m;
        }
        return null;
    }

    private static Field field(Class<?> type, String property) {
        for (Field f : type.getFields()) {
            int mods = f.getModifiers();
            if (f.getName().equals(property) && !Modifier.isStatic(mods) && !Modifier.isFinal(mods)) return f;
        }
        return null;
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) return (Class<?>) type;
        if (type instanceof ParameterizedType) return (Class<?>) ((ParameterizedType) type).getRawType();
        if (type instanceof WildcardType) return rawClass(((WildcardType) type).getUpperBounds()[0]);
        return Object.class;
    }

    private static Type typeArgument(Type type, int index) {
        if (!(type instanceof ParameterizedType)) return Object.class;
        Type[] arguments = ((ParameterizedType) type).getActualTypeArguments();
        return arguments.length > index ? arguments[index] : Object.class;
    }

    private static Class<?> box(Class<?> type) {
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == boolean.class) return Boolean.class;
        return type;
    }

    private static RuntimeException conversion(boolean database, Object value, Class<?> type) {
        return failure(database, "Failed to convert value of type " + value.getClass().getName() + " to " + type.getSimpleName());
    }

    private static RuntimeException failure(boolean database, String message) {
        return database ? new DatabaseException(message) : new RuntimeException(message);
    }

    /** The value at a slash-separated path inside a database tree, or null. */
    public static Object child(Object tree, String path) {
        if (path.isEmpty()) return tree;
        for (String key : path.split("/")) {
            if (!(tree instanceof Map)) return null;
            tree = ((Map<?, ?>) tree).get(key);
        }
        return tree;
    }

    /** A copy of a database tree with the value at a path replaced (null removes it, and emptied parents). */
    @SuppressWarnings("unchecked")
    public static Object put(Object tree, String path, Object value) {
        if (path.isEmpty()) return value;
        int slash = path.indexOf('/');
        String key = slash < 0 ? path : path.substring(0, slash);
        String rest = slash < 0 ? "" : path.substring(slash + 1);
        Map<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (tree instanceof Map) map.putAll((Map<String, Object>) tree);
        Object child = put(map.get(key), rest, value);
        if (child == null) map.remove(key);
        else map.put(key, child);
        return map.isEmpty() ? null : map;
    }
}
