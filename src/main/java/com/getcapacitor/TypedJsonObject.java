/*
 * Extends JSONObject with reads that return a caller-supplied default instead of throwing
 * JSONException, and with writes that swallow JSONException. The put overrides return this whether
 * or not the write happened, so chained calls never stop on a rejected value. getString is
 * overridden to return null for a missing or JSON-null name, where the base class throws.
 */
package com.getcapacitor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class TypedJsonObject extends JSONObject {

  public TypedJsonObject() {
    super();
  }

  public TypedJsonObject(String json) throws JSONException {
    super(json);
  }

  public TypedJsonObject(JSONObject o, String[] names) throws JSONException {
    super(o, names);
  }

  /**
   * Gathers every key of the source so the base constructor that takes a name array picks up all
   * mappings; an empty source gives an empty TypedJsonObject.
   */
  public static TypedJsonObject wrap(JSONObject wrapped) throws JSONException {
    Iterator<String> keys = wrapped.keys();
    List<String> keysList = new ArrayList<>();
    while (keys.hasNext()) {
      keysList.add(keys.next());
    }
    String[] keysArray = new String[keysList.size()];
    keysArray = keysList.toArray(keysArray);
    return new TypedJsonObject(wrapped, keysArray);
  }

  @SuppressWarnings("unused")
  public final Boolean getBooleanOrDefault(String name, Boolean defaultValue) {
    try {
      return super.getBoolean(name);
    } catch (JSONException ex) {
      return defaultValue;
    }
  }

  @SuppressWarnings("unused")
  public final Integer getIntOrDefault(String name, Integer defaultValue) {
    try {
      return super.getInt(name);
    } catch (JSONException ex) {
      return defaultValue;
    }
  }

  @SuppressWarnings("unused")
  public final TypedJsonObject getWrappedObjectOrDefault(String name, TypedJsonObject defaultValue) {
    try {
      Object object = super.get(name);
      if (object instanceof JSONObject) {
        return wrap((JSONObject) object);
      } else {
        return defaultValue;
      }
    } catch (JSONException ex) {
      return defaultValue;
    }
  }

  @SuppressWarnings("unused")
  public final String getStringOrDefault(String name, String defaultValue) {
    try {
      String result = super.getString(name);
      if (super.isNull(name)) {
        return defaultValue;
      } else {
        return result;
      }
    } catch (JSONException ex) {
      return defaultValue;
    }
  }

  @SuppressWarnings("unused")
  public final void putIntSilently(String name, int value) {
    try {
      super.put(name, value);
    } catch (JSONException ignored) {}
  }

  @SuppressWarnings("unused")
  public final void putLongSilently(String name, long value) {
    try {
      super.put(name, value);
    } catch (JSONException ignored) {}
  }

  @Override
  @SuppressWarnings("unused")
  public final String getString(String name) {
    return getStringOrDefault(name, null);
  }

  @SuppressWarnings("unused")
  public final void putObjectSilently(String name, Object value) {
    try {
      super.put(name, value);
    } catch (JSONException ignored) {}
  }

  @SuppressWarnings("unused")
  public final void putStringSilently(String name, String value) {
    try {
      super.put(name, value);
    } catch (JSONException ignored) {}
  }

  @SuppressWarnings("unused")
  public final void putBooleanSilently(String name, boolean value) {
    try {
      super.put(name, value);
    } catch (JSONException ignored) {}
  }

  @SuppressWarnings({ "unused" })
  @Override
  public final JSONObject put(String name, boolean value) {
    try {
      super.put(name, value);
    } catch (JSONException ignored) {}
    return this;
  }

  @SuppressWarnings("unused")
  @Override
  public final JSONObject put(String name, int value) {
    try {
      super.put(name, value);
    } catch (JSONException ignored) {}
    return this;
  }

  @SuppressWarnings("unused")
  @Override
  public final JSONObject put(String name, long value) {
    try {
      super.put(name, value);
    } catch (JSONException ignored) {}
    return this;
  }

  @SuppressWarnings("unused")
  @Override
  public final JSONObject put(String name, double value) {
    try {
      super.put(name, value);
    } catch (JSONException ignored) {}
    return this;
  }

  @SuppressWarnings("unused")
  @Override
  public final JSONObject put(String name, Object value) {
    // A null value makes the base put remove the name rather than store anything.
    try {
      super.put(name, value);
    } catch (JSONException ignored) {}
    return this;
  }
}
