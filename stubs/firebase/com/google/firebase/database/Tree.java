// Stand-in for Firebase Realtime Database (not the real SDK): the one in-memory tree of the process, its
// listener registrations, and the conversion between Java objects and tree values. A node is a TreeMap in key
// order (integer keys first); leaves are String, Boolean, Long or Double; empty nodes vanish. Events are worked
// out when a write happens and delivered later on the main thread through Handler(Looper.getMainLooper()),
// skipped if the listener was removed meanwhile (a Robolectric test idles the main looper to see them).
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.Executor;

final class Tree {
    static final Comparator<String> KEYS = (a, b) -> {
        // Only keys of up to nine digits count as integers here, while Firebase sorts every key
        // that parses as a 32-bit integer first, so a ten-digit key such as "1000000000" sorts
        // among the string keys in this stub.
        boolean ia = a.matches("-?(0|[1-9]\\d{0,8})"), ib = b.matches("-?(0|[1-9]\\d{0,8})");
        if (ia && ib) return Integer.compare(Integer.parseInt(a), Integer.parseInt(b));
        return ia != ib ? (ia ? -1 : 1) : a.compareTo(b);
    };
    private static final Executor MAIN = r -> new Handler(Looper.getMainLooper()).post(r);
    private static final Object LOCK = new Object();
    private static TreeMap<String, Object> root = new TreeMap<>(KEYS);
    private static final List<Reg> regs = new ArrayList<>();
    private static long lastPush;
    private static final Object NONE = new Object();

    private static final class Reg {
        final Query q;
        final Object listener;
        final boolean once;
        Object last = NONE;   // what the listener was last told

        Reg(Query q, Object listener, boolean once) {
            this.q = q; this.listener = listener; this.once = once;
        }
    }

    static String join(String base, String rel) {
        StringBuilder sb = new StringBuilder(base);
        for (String s : rel.split("/")) {
            if (s.isEmpty()) continue;
            if (sb.length() > 0) sb.append('/');
            sb.append(s);
        }
        return sb.toString();
    }

    static Object at(Object node, String rel) {
        for (String s : join("", rel).split("/")) {
            if (s.isEmpty()) continue;
            node = node instanceof Map ? ((Map<?, ?>) node).get(s) : null;
        }
        return node;
    }

    static synchronized String pushKey() {
        lastPush = Math.max(System.currentTimeMillis() * 1000, lastPush + 1);
        String s = Long.toString(lastPush, 36);
        // Push keys here are a hyphen plus twelve base-36 characters with no random part, unlike
        // Firebase, whose push IDs are 20 characters of timestamp and random data.
        return "-" + "000000000000".substring(s.length()) + s;
    }

    static void write(String path, Map<String, Object> update, Object value) {
        synchronized (LOCK) {
            if (update == null) {
                put(path, toTree(value));
            } else {
                // No key or path is checked here, unlike Firebase, which rejects keys containing
                // ".", "#", "$", "[" or "]" and an update in which one path lies under another.
                for (Map.Entry<String, Object> e : update.entrySet()) put(join(path, e.getKey()), toTree(e.getValue()));
            }
            for (Reg r : new ArrayList<>(regs)) {
                String p = r.q.path;
                if (p.isEmpty() || path.isEmpty() || p.equals(path) || p.startsWith(path + "/") || path.startsWith(p + "/")) {
                    fire(r, view(r.q));
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void put(String path, Object value) {
        String[] segs = path.isEmpty() ? new String[0] : path.split("/");
        if (segs.length == 0) {
            root = value instanceof TreeMap ? (TreeMap<String, Object>) value : new TreeMap<>(KEYS);
            return;
        }
        TreeMap<String, Object> node = root;
        for (int i = 0; i < segs.length - 1; i++) {
            Object c = node.get(segs[i]);
            if (!(c instanceof TreeMap)) {
                if (value == null) return;
                c = new TreeMap<String, Object>(KEYS);
                node.put(segs[i], c);
            }
            node = (TreeMap<String, Object>) c;
        }
        if (value == null) node.remove(segs[segs.length - 1]);
        else node.put(segs[segs.length - 1], value);
        prune(root, segs, 0);
    }

    private static void prune(Map<?, ?> node, String[] segs, int i) {
        Object c = i < segs.length ? node.get(segs[i]) : null;
        if (c instanceof Map) {
            prune((Map<?, ?>) c, segs, i + 1);
            if (((Map<?, ?>) c).isEmpty()) node.remove(segs[i]);
        }
    }

    static void listen(Query q, Object listener, boolean once) {
        synchronized (LOCK) {
            Reg r = new Reg(q, listener, once);
            if (!once) regs.add(r);
            fire(r, view(q));
        }
    }

    static void unlisten(Object listener) {
        synchronized (LOCK) {
            for (int i = regs.size() - 1; i >= 0; i--) if (regs.get(i).listener == listener) regs.remove(i);
        }
    }

    /** Works out the events from r.last to now and posts them to the main thread. */
    private static void fire(final Reg r, final Object now) {
        final Object old = r.last;
        if (old != NONE && Objects.equals(old, now)) return;
        r.last = now;
        final String p = r.q.path;
        if (r.listener instanceof ValueEventListener) {
            final ValueEventListener l = (ValueEventListener) r.listener;
            post(r, () -> l.onDataChange(new DataSnapshot(p, now)));
            return;
        }
        final ChildEventListener l = (ChildEventListener) r.listener;
        Map<?, ?> o = old instanceof Map ? (Map<?, ?>) old : Collections.emptyMap();
        Map<?, ?> n = now instanceof Map ? (Map<?, ?>) now : Collections.emptyMap();
        for (Map.Entry<?, ?> e : o.entrySet()) {
            if (!n.containsKey(e.getKey())) {
                final DataSnapshot s = new DataSnapshot(join(p, (String) e.getKey()), e.getValue());
                post(r, () -> l.onChildRemoved(s));
            }
        }
        String prev = null;
        for (Map.Entry<?, ?> e : n.entrySet()) {
            final DataSnapshot s = new DataSnapshot(join(p, (String) e.getKey()), e.getValue());
            final String before = prev;
            if (!o.containsKey(e.getKey())) post(r, () -> l.onChildAdded(s, before));
            else if (!o.get(e.getKey()).equals(e.getValue())) post(r, () -> l.onChildChanged(s, before));
            prev = (String) e.getKey();
        }
    }

    private static void post(final Reg r, final Runnable event) {
        MAIN.execute(() -> {
            boolean live;
            synchronized (LOCK) {
                live = r.once || regs.contains(r);
            }
            if (live) event.run();
        });
    }

    /** A copy of the value a query sees now. */
    private static Object view(final Query q) {
        return copy(at(root, q.path));
    }

    private static Object copy(Object v) {
        if (!(v instanceof Map)) return v;
        TreeMap<String, Object> m = new TreeMap<>(KEYS);
        for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) m.put((String) e.getKey(), copy(e.getValue()));
        return m;
    }

    /** A Java value as a tree value: null for null or empty. */
    static Object toTree(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 9e15 ? (Object) (long) d : (Object) d;
        }
        if (v instanceof Number) return ((Number) v).longValue();
        TreeMap<String, Object> m = new TreeMap<>(KEYS);
        if (v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) add(m, String.valueOf(e.getKey()), e.getValue());
        } else if (v instanceof Collection) {
            int i = 0;
            for (Object o : (Collection<?>) v) add(m, String.valueOf(i++), o);
        } else {
            try {
                for (Method g : v.getClass().getMethods()) {
                    String n = g.getName();
                    if (Modifier.isStatic(g.getModifiers()) || g.getParameterTypes().length > 0 || g.getDeclaringClass() == Object.class) continue;
                    if (n.startsWith("get") && n.length() > 3) n = n.substring(3);
                    else if (n.startsWith("is") && n.length() > 2 && g.getReturnType() == boolean.class) n = n.substring(2);
                    else continue;
                    g.setAccessible(true);
                    add(m, Character.toLowerCase(n.charAt(0)) + n.substring(1), g.invoke(v));
                }
                for (Field f : v.getClass().getFields()) {
                    if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers()) || m.containsKey(f.getName())) continue;
                    f.setAccessible(true);
                    add(m, f.getName(), f.get(v));
                }
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Cannot store " + v.getClass().getName(), e);
            }
        }
        return m.isEmpty() ? null : m;
    }

    private static void add(Map<String, Object> m, String key, Object value) {
        Object t = toTree(value);
        if (t != null) m.put(key, t);
    }

    /** A tree value as plain Java: nodes become maps. */
    static Object toPlain(Object v) {
        if (!(v instanceof Map)) return v;
        Map<String, Object> m = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) m.put((String) e.getKey(), toPlain(e.getValue()));
        return m;
    }

    /** A tree value as the given type: a leaf type, Map, List or a class with a no-argument constructor. */
    @SuppressWarnings("unchecked")
    static Object convert(Object v, Type type) {
        Class<?> c = type instanceof Class ? (Class<?>) type
                : type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType() : Object.class;
        if (v == null) {
            if (!c.isPrimitive()) return null;
            return c == boolean.class ? (Object) false : convert(0L, c);
        }
        if (c == Object.class) return toPlain(v);
        // Leaves convert loosely here: a number can be read as a String, and a String can be
        // parsed as a Boolean or a number, where Firebase throws a DatabaseException for such
        // mismatched types.
        if (c == String.class) return v instanceof Map ? null : String.valueOf(v);
        if (c == Boolean.class || c == boolean.class) return v instanceof Boolean ? v : Boolean.valueOf(String.valueOf(v));
        if (c.isPrimitive() || Number.class.isAssignableFrom(c)) {
            Number n = v instanceof Number ? (Number) v : Double.valueOf(String.valueOf(v));
            if (c == int.class || c == Integer.class) return n.intValue();
            if (c == double.class || c == Double.class) return n.doubleValue();
            if (c == float.class || c == Float.class) return n.floatValue();
            return n.longValue();
        }
        if (!(v instanceof Map)) throw new RuntimeException("Cannot convert " + v + " to " + c.getName());
        Map<String, Object> node = (Map<String, Object>) v;
        Type[] args = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments() : null;
        if (Map.class.isAssignableFrom(c)) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : node.entrySet()) out.put(e.getKey(), convert(e.getValue(), args == null ? Object.class : args[1]));
            return out;
        }
        if (Collection.class.isAssignableFrom(c)) {
            List<Object> out = new ArrayList<>();
            for (Object o : node.values()) out.add(convert(o, args == null ? Object.class : args[0]));
            return out;
        }
        try {
            Constructor<?> k = c.getDeclaredConstructor();
            k.setAccessible(true);
            Object o = k.newInstance();
            for (Map.Entry<String, Object> e : node.entrySet()) setProperty(o, e.getKey(), e.getValue());
            return o;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot make a " + c.getName() + " (needs a no-argument constructor)", e);
        }
    }

    private static void setProperty(Object o, String key, Object value) throws ReflectiveOperationException {
        for (Method s : o.getClass().getMethods()) {
            if (s.getParameterTypes().length == 1 && s.getName().equalsIgnoreCase("set" + key) && !Modifier.isStatic(s.getModifiers())) {
                s.setAccessible(true);
                s.invoke(o, convert(value, s.getGenericParameterTypes()[0]));
                return;
            }
        }
        // A key with no matching setter or public field is skipped without notice here, while
        // Firebase logs a warning for it.
        for (Field f : o.getClass().getFields()) {
            if (f.getName().equalsIgnoreCase(key) && !Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                f.setAccessible(true);
                f.set(o, convert(value, f.getGenericType()));
                return;
            }
        }
    }
}
