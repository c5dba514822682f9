/*
 * Builds an object of the requested class one declared field at a time from a JSON object. Each
 * field is matched first by its own name, then by its SerializedName value and alternate names.
 * Strings and ints are read directly, lists by their generic type, and any other type through the
 * Gson context. Errors are printed and swallowed, so a bad field keeps its default value, and a
 * failure before instantiation returns null. The class needs a no-argument constructor that
 * newInstance can reach.
 */
package com.nordato.insuining.library.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Gson自定义JsonDeserializer，根据SerializedName注解进行反序列化
 */
public class ItemJsonDeserializer<T> implements JsonDeserializer<T> {
    public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        T t = null;
        try {
            JsonObject jo = json.getAsJsonObject();
            Class clazz = (Class) typeOfT;
            // getDeclaredFields returns only the class's own fields, so inherited fields are never
            // filled.
            Field[] fields = clazz.getDeclaredFields();
            t =  (T) clazz.newInstance();

            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];
                field.setAccessible(true);
                String fieldName = field.getName();
                // The plain field name wins even when the annotation names another key; a key
                // holding JSON null returns JsonNull rather than null, so it still counts as
                // present.
                JsonElement jsonElement = jo.get(fieldName);
                // 判断是否存在fieldName对应的JsonElement，如果不存在，则检查alternate字段
                if (null == jsonElement) {
                    List<String> jsonKeys = getSerializedName(field);
                    // 检查alternate字段列表，直到找到合法的JsonElement
                    if (jsonKeys != null && jsonKeys.size() > 0) {
                        jsonKeys.add(fieldName);
                        // Keys are tried in order: annotation value, then each alternate, and the
                        // first present key wins; for example field title with value name and
                        // alternate t, given {"t":"x"}, finds neither title nor name and takes t.
                        for (String key : jsonKeys) {
                            if (jo.get(key) != null) {
                                jsonElement = jo.get(key);
                                break;
                            }
                        }
                    }
                }
                // When no key matched, the element is null and the field keeps the value the
                // constructor gave it.
                parseJsonElement(context, jsonElement, field, t);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    private void parseJsonElement(
            JsonDeserializationContext context, JsonElement jsonElement, Field field, Object target) {
        if (jsonElement == null) return;
        try {
            // The branch is chosen by the suffix of the field type's full name, so
            // java.lang.String, int, Integer and any type whose name ends in List, such as
            // ArrayList, take the special paths.
            String fieldClassType = field.getType().getName();
            if (fieldClassType.endsWith("String")) {
                field.set(target, parseAsString(jsonElement));
            } else if (fieldClassType.endsWith("int")
                    || fieldClassType.endsWith("Integer")) {
                // A non-numeric or null value throws here, and the catch below leaves the field
                // unchanged.
                field.set(target, jsonElement.getAsInt());
            } else if (fieldClassType.endsWith("List")) {
                // The generic type keeps the element type, such as List<TRSNewsItem>, so the
                // context can build typed elements rather than raw maps.
                Type type = field.getGenericType();
                field.set(target, context.deserialize(jsonElement, type));
            } else {
                Class typeClass = field.getType();
                field.set(target, context.deserialize(jsonElement, typeClass));
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the value followed by the alternates, or null for an unannotated field, which is
     * then matched only by its own name.
     */
    private List<String> getSerializedName(Field field) {
        if (field.isAnnotationPresent(SerializedName.class)) {
            List<String> alternateKeys = new ArrayList<>();
            SerializedName serializedName = field.getAnnotation(SerializedName.class);
            String originalKey = serializedName.value();
            String[] multipleKeys = serializedName.alternate();
            alternateKeys.add(originalKey);
            for (String key : multipleKeys) {
                alternateKeys.add(key);
            }
            return alternateKeys;
        }
        return null;
    }

    /**
     * JSON null becomes an empty string, a primitive becomes its text (12 gives "12", true gives
     * "true"), and arrays and objects become their JSON text.
     */
    private String parseAsString(JsonElement element) {
        String res = "";
        if (!element.isJsonArray() && !element.isJsonObject()) {
            if (element.isJsonNull()) {
                res = "";
            } else if (element.isJsonPrimitive()) {
                res = element.getAsJsonPrimitive().getAsString();
            } else {
                res = "";
            }
        } else {
            res = element.toString();
        }

        return res;
    }
}
