// Stand-in for Firestore's DocumentReference: reads and writes one document of the local store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Values are stored as Firestore stores them: whole numbers as Long, other numbers as Double,
 * enums by name, Lists and Maps with String keys as such, and any other object (a POJO) as a map
 * of its public getters (getX / isX, named x) and public fields.
 */
public class DocumentReference {

    private static final Gson GSON = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .serializeNulls()
            .create();

    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public Task<DocumentSnapshot> get() {
        try {
            synchronized (FirebaseFirestore.class) {
                return Tasks.forResult(new DocumentSnapshot(read()));
            }
        } catch (IOException | JsonParseException e) {
            return Tasks.forException(new FirebaseFirestoreException("Failed to get document " + path + ": " + e.getMessage(),
                    FirebaseFirestoreException.Code.UNAVAILABLE, e));
        }
    }

    /** With SetOptions.merge() (the only option): fields given replace or add to the stored ones, nested maps merge, FieldValue.delete() removes. */
    public Task<Void> set(Object data, SetOptions options) {
        // Firestore also has a set(Object) that replaces the whole document, but this stub has
        // only this merging form.
        if (data == null || options == null) {
            throw new NullPointerException("Provided data and options must not be null.");
        }
        Object encoded = encode(data);
        if (!(encoded instanceof Map)) {
            throw new IllegalArgumentException("Invalid data. Data must be a Map<String, Object> or a suitable POJO object, but it was of type: "
                    + data.getClass().getName());
        }
        try {
            synchronized (FirebaseFirestore.class) {
                Map<String, Object> document = read();
                if (document == null) {
                    document = new LinkedHashMap<>();
                }
                merge(document, asMap(encoded));
                write(document);
            }
        } catch (IOException | JsonParseException e) {
            return Tasks.forException(new FirebaseFirestoreException("Failed to write document " + path + ": " + e.getMessage(),
                    FirebaseFirestoreException.Code.UNAVAILABLE, e));
        }
        return Tasks.forResult(null);
    }

    /** Keys are field paths ("a.b" is field b of map a); FieldValue.delete() removes the field. Fails with NOT_FOUND if the document does not exist. */
    public Task<Void> update(Map<String, Object> data) {
        if (data == null) {
            throw new NullPointerException("Provided data must not be null.");
        }
        try {
            synchronized (FirebaseFirestore.class) {
                Map<String, Object> document = read();
                if (document == null) {
                    return Tasks.forException(new FirebaseFirestoreException("No document to update: " + path,
                            FirebaseFirestoreException.Code.NOT_FOUND));
                }
                for (Map.Entry<String, Object> entry : data.entrySet()) {
                    // Firestore rejects a field path with an empty segment, such as "a..b" or
                    // "a.", with IllegalArgumentException. Here split keeps the empty middle
                    // segment of "a..b" as a field named "" and drops the trailing one of "a.", so
                    // both paths are written.
                    String[] fieldPath = entry.getKey().split("\\.");
                    Map<String, Object> parent = document;
                    for (int i = 0; i < fieldPath.length - 1; i++) {
                        Object next = parent.get(fieldPath[i]);
                        if (!(next instanceof Map)) {
                            next = new LinkedHashMap<String, Object>();
                            parent.put(fieldPath[i], next);
                        }
                        parent = asMap(next);
                    }
                    String field = fieldPath[fieldPath.length - 1];
                    Object value = encode(entry.getValue());
                    if (value == FieldValue.delete()) {
                        parent.remove(field);
                    } else if (value instanceof Map) {
                        Map<String, Object> replacement = new LinkedHashMap<>();
                        merge(replacement, asMap(value));
                        parent.put(field, replacement);
                    } else {
                        parent.put(field, value);
                    }
                }
                write(document);
            }
        } catch (IOException | JsonParseException e) {
            return Tasks.forException(new FirebaseFirestoreException("Failed to update document " + path + ": " + e.getMessage(),
                    FirebaseFirestoreException.Code.UNAVAILABLE, e));
        }
        return Tasks.forResult(null);
    }

    private static void merge(Map<String, Object> target, Map<String, Object> source) {
        for (Map.Entry<String, Object> entry : source.entrySet()) {
            Object value = entry.getValue();
            if (value == FieldValue.delete()) {
                target.remove(entry.getKey());
            } else if (value instanceof Map) {
                Object existing = target.get(entry.getKey());
                Map<String, Object> nested = existing instanceof Map ? asMap(existing) : new LinkedHashMap<String, Object>();
                merge(nested, asMap(value));
                target.put(entry.getKey(), nested);
            } else {
                target.put(entry.getKey(), value);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object value) {
        return (Map<String, Object>) value;
    }

    private static Object encode(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof FieldValue) {
            return value;
        }
        // Firestore's mapper refuses Short and Byte values and asks for an int, long, float or
        // double, while this stub stores them as Long.
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number || value instanceof Character || value.getClass().isArray()) {
            throw new IllegalArgumentException("Could not serialize object. Values of type " + value.getClass().getName()
                    + " are not supported (use Long, Double, String, Lists or Maps)");
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!(entry.getKey() instanceof String)) {
                    throw new IllegalArgumentException("Could not serialize object. Maps with non-string keys are not supported");
                }
                map.put((String) entry.getKey(), encode(entry.getValue()));
            }
            return map;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                list.add(encode(item));
            }
            return list;
        }
        // Firestore stores Date, Timestamp, GeoPoint and DocumentReference as their own types.
        // This stub has no case for them, so a Date, for example, is written as the map of its
        // getters.
        return encodeBean(value);
    }

    private static Map<String, Object> encodeBean(Object bean) {
        Map<String, Object> map = new TreeMap<>();
        try {
            // Firestore skips members marked @Exclude and renames those marked @PropertyName. This
            // stub does not read those annotations, so each public getter and field is written
            // under its own name.
            for (Method method : bean.getClass().getMethods()) {
                if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 0
                        || method.getDeclaringClass() == Object.class) {
                    continue;
                }
                String name = method.getName();
                String property;
                if (name.startsWith("get") && name.length() > 3 && method.getReturnType() != void.class) {
                    property = name.substring(3);
                } else if (name.startsWith("is") && name.length() > 2
                        && (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class)) {
                    property = name.substring(2);
                } else {
                    continue;
                }
                map.put(propertyName(property), encode(method.invoke(bean)));
            }
            for (Field field : bean.getClass().getFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !map.containsKey(field.getName())) {
                    map.put(field.getName(), encode(field.get(bean)));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not serialize object of type " + bean.getClass().getName(), e);
        }
        return map;
    }

    /** The leading capitals of a getter's name are lower-cased, as Firestore names properties: getURL gives url, getSizeKb gives sizeKb. */
    private static String propertyName(String suffix) {
        char[] chars = suffix.toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    private Map<String, Object> read() throws IOException {
        File file = firestore.documentFile(path);
        if (!file.exists()) {
            return null;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return GSON.fromJson(reader, new TypeToken<Map<String, Object>>() {
            }.getType());
        }
    }

    private void write(Map<String, Object> document) throws IOException {
        File file = firestore.documentFile(path);
        file.getParentFile().mkdirs();
        File tmp = new File(file.getPath() + ".tmp");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8)) {
            GSON.toJson(document, writer);
        }
        if (!tmp.renameTo(file)) {
            throw new IOException("Could not write " + file);
        }
    }
}
