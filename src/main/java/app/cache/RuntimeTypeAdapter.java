/*
 * A Gson TypeAdapterFactory that serialises a class hierarchy by tagging each JSON object with a
 * label field. Subtypes are registered with labels first; create then builds, for the base type
 * only, delegate adapters for each registered subtype and the optional fallback. Its read picks a
 * delegate by the label, and its write adds the label. Each adapter that create returns uses only
 * the subtypes registered at the moment it was built, so registration has to be finished before
 * Gson asks for the base type.
 */
package app.cache;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.Streams;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads and writes a class hierarchy through one JSON field that names the subtype, e.g.
 * {"type":"media", ...} for MediaElement. A subtype registered with a null label is the fallback:
 * it reads objects whose label is missing or unknown, and is written without a label.
 */
public class RuntimeTypeAdapter<T> implements TypeAdapterFactory {

    private final Class<?> baseType;
    private final String typeFieldName;
    /**
     * Two maps kept in step so that each label and each class appears once; insertion order makes
     * delegates get built in registration order.
     */
    private final Map<String, Class<?>> labelToSubtype = new LinkedHashMap<>();
    private final Map<Class<?>, String> subtypeToLabel = new LinkedHashMap<>();
    /**
     * Set by a registration with a null label; a later such registration replaces it.
     */
    private Class<?> fallbackType;

    private RuntimeTypeAdapter(Class<?> baseType, String typeFieldName) {
        if (typeFieldName == null || baseType == null) {
            throw new NullPointerException();
        }
        this.baseType = baseType;
        this.typeFieldName = typeFieldName;
    }

    public static <T> RuntimeTypeAdapter<T> of(Class<T> baseType, String typeFieldName) {
        return new RuntimeTypeAdapter<>(baseType, typeFieldName);
    }

    /**
     * A null label bypasses the label maps and their uniqueness check, so the fallback class can
     * also be registered again under a label.
     */
    public RuntimeTypeAdapter<T> registerSubtype(Class<? extends T> type, String label) {
        if (type == null) {
            throw new NullPointerException();
        }
        if (label == null) {
            fallbackType = type;
            return this;
        }
        // Duplicates are rejected either way round, e.g. one class under two labels or two classes
        // under one label.
        if (subtypeToLabel.containsKey(type) || labelToSubtype.containsKey(label)) {
            throw new IllegalArgumentException("types and labels must be unique");
        }
        labelToSubtype.put(label, type);
        subtypeToLabel.put(type, label);
        return this;
    }

    public RuntimeTypeAdapter<T> registerSubtype(Class<? extends T> type) {
        // The label defaults to the class's simple name, so a class named MediaElement registered
        // this way is tagged "MediaElement".
        return registerSubtype(type, type.getSimpleName());
    }

    @Override
    public <R> TypeAdapter<R> create(Gson gson, TypeToken<R> type) {
        // Exact raw-type match only: when a subtype is asked for directly this returns null and
        // Gson uses its usual adapter, so only values declared as the base type carry labels.
        if (type.getRawType() != baseType) {
            return null;
        }
        final Map<String, TypeAdapter<?>> labelToDelegate = new LinkedHashMap<>();
        final Map<Class<?>, TypeAdapter<?>> subtypeToDelegate = new LinkedHashMap<>();
        for (Map.Entry<String, Class<?>> entry : labelToSubtype.entrySet()) {
            // getDelegateAdapter skips this factory, so the delegate is the adapter Gson would
            // otherwise use for the subtype and does not loop back here.
            TypeAdapter<?> delegate = gson.getDelegateAdapter(this, TypeToken.get(entry.getValue()));
            labelToDelegate.put(entry.getKey(), delegate);
            subtypeToDelegate.put(entry.getValue(), delegate);
        }
        final TypeAdapter<?> fallbackDelegate = fallbackType == null ? null
                : gson.getDelegateAdapter(this, TypeToken.get(fallbackType));

        return new TypeAdapter<R>() {
            @Override
            public R read(JsonReader in) throws IOException {
                // The whole value is parsed into a tree first because the label field may come
                // after other fields in the object.
                JsonElement jsonElement = Streams.parse(in);
                if (jsonElement.isJsonNull()) {
                    return null;
                }
                JsonElement labelElement = jsonElement.isJsonObject()
                        ? jsonElement.getAsJsonObject().get(typeFieldName) : null;
                TypeAdapter<R> delegate = null;
                // A label that is an object or array, or a value that is not an object at all, is
                // treated like a missing label and falls to the fallback.
                if (labelElement != null && labelElement.isJsonPrimitive()) {
                    delegate = (TypeAdapter<R>) labelToDelegate.get(labelElement.getAsString());
                }
                if (delegate == null) {
                    delegate = (TypeAdapter<R>) fallbackDelegate;
                }
                if (delegate == null) {
                    throw new JsonParseException("cannot deserialize " + baseType + " subtype named "
                            + labelElement + "; did you forget to register a subtype?");
                }
                // The label field stays in the tree handed to the delegate; Gson's reflective
                // adapter ignores it unless the subtype has a field with that name.
                return delegate.fromJsonTree(jsonElement);
            }

            @Override
            public void write(JsonWriter out, R value) throws IOException {
                if (value == null) {
                    out.nullValue();
                    return;
                }
                // Lookup uses the exact runtime class, so an unregistered subclass of a registered
                // type is not matched.
                Class<?> srcType = value.getClass();
                String label = subtypeToLabel.get(srcType);
                TypeAdapter<R> delegate = (TypeAdapter<R>) subtypeToDelegate.get(srcType);
                if (delegate == null) {
                    // The fallback class is written without a label, so reading it back also lands
                    // on the fallback.
                    if (srcType != fallbackType || fallbackDelegate == null) {
                        throw new JsonParseException("cannot serialize " + srcType.getName()
                                + "; did you forget to register a subtype?");
                    }
                    Streams.write(((TypeAdapter<R>) fallbackDelegate).toJsonTree(value), out);
                    return;
                }
                JsonObject jsonObject = delegate.toJsonTree(value).getAsJsonObject();
                // The label goes into a fresh object first so that it leads the output, followed
                // by the delegate's fields in their order.
                JsonObject clone = new JsonObject();
                // If the subtype already writes a field with the type field's name, that value is
                // kept and no label is added.
                if (!jsonObject.has(typeFieldName)) {
                    clone.add(typeFieldName, new JsonPrimitive(label));
                }
                for (Map.Entry<String, JsonElement> e : jsonObject.entrySet()) {
                    clone.add(e.getKey(), e.getValue());
                }
                Streams.write(clone, out);
            }
        }.nullSafe();
    }
}
