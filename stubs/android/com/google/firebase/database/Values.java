// Part of the stand-in for Firebase Realtime Database: turns written objects (text, numbers,
// booleans, maps, lists, beans) into the JSON-like tree and maps tree nodes back onto classes.
package com.google.firebase.database;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Values {
    private Values() {
    }

    /** Tree form of value: String, Long, Double, Boolean, a map of children, or null (nothing). */
    static Object toTree(Object value) {
        if (value == null) return null;
        if (value instanceof String || value instanceof Boolean) return value;
        // A Character is stored as one-letter text here, while the library refuses to serialise
        // characters.
        if (value instanceof Character) return value.toString();
        if (value instanceof Double || value instanceof Float) return ((Number) value).doubleValue();
        // Short, Byte and any other Number type are stored as a long here, while the library
        // rejects number types other than int, long, float and double.
        if (value instanceof Number) return ((Number) value).longValue();
        if (value instanceof Enum) return ((Enum<?>) value).name();
        Map<String, Object> children = new TreeMap<>(FirebaseDatabase.KEY_ORDER);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                // Map keys of any type become text through String.valueOf here, while the library
                // rejects maps whose keys are not strings.
                put(children, String.valueOf(e.getKey()), e.getValue());
            }
        } else if (value instanceof Collection) {
            int i = 0;
            for (Object item : (Collection<?>) value) put(children, String.valueOf(i++), item);
        } else if (value.getClass().isArray()) {
            // Arrays are stored like lists here, while the library refuses to serialise arrays.
            for (int i = 0; i < Array.getLength(value); i++) put(children, String.valueOf(i), Array.get(value, i));
        } else {
            beanToTree(value, children);
        }
        return children.isEmpty() ? null : children;
    }

    private static void put(Map<String, Object> children, String key, Object value) {
        Object tree = toTree(value);
        if (tree != null) children.put(key, tree);
    }

    /** A bean's properties are its public getters (getX, isX) and public fields. */
    private static void beanToTree(Object bean, Map<String, Object> children) {
        try {
            for (Field field : bean.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) put(children, field.getName(), field.get(bean));
            }
            for (Method method : bean.getClass().getMethods()) {
                String name = propertyOfGetter(method);
                if (name != null) put(children, name, method.invoke(bean));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot read " + bean.getClass().getName(), e);
        }
    }

    private static String propertyOfGetter(Method method) {
        if (Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 0
                || method.getReturnType() == void.class || method.getDeclaringClass() == Object.class) {
            return null;
        }
        String name = method.getName();
        String rest;
        if (name.startsWith("get") && name.length() > 3) rest = name.substring(3);
        else if (name.startsWith("is") && name.length() > 2
                && (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class)) {
            rest = name.substring(2);
        } else return null;
        return Character.toLowerCase(rest.charAt(0)) + rest.substring(1);
    }

    /** A deep copy of a tree node, so that snapshots do not change with later writes. */
    @SuppressWarnings("unchecked")
    static Object copy(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> copy = new TreeMap<>(FirebaseDatabase.KEY_ORDER);
        for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
            copy.put(e.getKey(), copy(e.getValue()));
        }
        return copy;
    }

    /** Maps a tree node onto type: text, numbers, booleans, enums, maps, lists or a bean. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object fromTree(Object node, Type type) {
        if (node == null) return null;
        Class<?> raw = rawClass(type);
        if (raw == Object.class) return copy(node);
        if (raw == String.class) {
            if (node instanceof String) return node;
            throw mismatch(node, raw);
        }
        if (raw == Boolean.class || raw == boolean.class) {
            if (node instanceof Boolean) return node;
            throw mismatch(node, raw);
        }
        if (raw.isPrimitive() || Number.class.isAssignableFrom(raw)) {
            if (!(node instanceof Number)) throw mismatch(node, raw);
            Number n = (Number) node;
            if (raw == double.class || raw == Double.class) return n.doubleValue();
            if (raw == float.class || raw == Float.class) return n.floatValue();
            if (raw == long.class || raw == Long.class) return n.longValue();
            if (raw == int.class || raw == Integer.class) return n.intValue();
            if (raw == short.class || raw == Short.class) return n.shortValue();
            if (raw == byte.class || raw == Byte.class) return n.byteValue();
            return n;
        }
        if (raw.isEnum()) {
            if (node instanceof String) return Enum.valueOf((Class<Enum>) raw, (String) node);
            throw mismatch(node, raw);
        }
        if (!(node instanceof Map)) throw mismatch(node, raw);
        Map<String, Object> children = (Map<String, Object>) node;
        if (Map.class.isAssignableFrom(raw)) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<String, Object> e : children.entrySet()) map.put(e.getKey(), fromTree(e.getValue(), typeArgument(type, 1)));
            return map;
        }
        if (Collection.class.isAssignableFrom(raw)) {
            List<Object> list = new ArrayList<>();
            for (Object child : children.values()) list.add(fromTree(child, typeArgument(type, 0)));
            return list;
        }
        return treeToBean(children, raw);
    }

    /** Needs a constructor without arguments; each child goes to setX(..) or else to field x. */
    private static Object treeToBean(Map<String, Object> children, Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Map.Entry<String, Object> e : children.entrySet()) {
                String key = e.getKey();
                Method setter = findSetter(type, "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1));
                if (setter != null) {
                    setter.setAccessible(true);
                    Object value = fromTree(e.getValue(), setter.getGenericParameterTypes()[0]);
                    if (value != null || !setter.getParameterTypes()[0].isPrimitive()) setter.invoke(bean, value);
                    continue;
                }
                Field field = findField(type, key);
                if (field != null) {
                    field.setAccessible(true);
                    Object value = fromTree(e.getValue(), field.getGenericType());
                    if (value != null || !field.getType().isPrimitive()) field.set(bean, value);
                }
            }
            return bean;
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(type.getName() + " needs a constructor without arguments", e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot fill " + type.getName(), e);
        }
    }

    private static Method findSetter(Class<?> type, String name) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == 1 && !Modifier.isStatic(m.getModifiers())) return m;
            }
        }
        return null;
    }

    private static Field findField(Class<?> type, String name) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name) && !Modifier.isStatic(f.getModifiers())) return f;
            }
        }
        return null;
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) return (Class<?>) type;
        if (type instanceof ParameterizedType) return (Class<?>) ((ParameterizedType) type).getRawType();
        return Object.class;
    }

    private static Type typeArgument(Type type, int index) {
        if (type instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            if (index < args.length) return args[index];
        }
        return Object.class;
    }

    private static IllegalArgumentException mismatch(Object node, Class<?> type) {
        return new IllegalArgumentException("Failed to convert a value of type "
                + node.getClass().getName() + " to " + type.getName());
    }
}
