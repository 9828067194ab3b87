package com.mathworks.connector.json;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Maps JSON type names to message classes. A message is written as its fields plus a member
 * {@code "type"} with its registered name.
 * <p>
 * The registrations are shared by all serializers, so the native side reads the types that the
 * services register.
 */
public class JsonSerializer {
  /**
   * Static, so every instance sees the same registrations. Registering a name again replaces the
   * earlier class.
   */
  private static final Map<String, Class<?>> types = new ConcurrentHashMap<>();
  private final Gson gson = new Gson();

  public void registerSimpleType(String type, Class<?> messageClass) {
    types.put(type, messageClass);
  }

  public void deregisterSimpleType(String type) {
    types.remove(type);
  }

  /**
   * Writes a message of a registered class as JSON.
   *
   * @param message the message to write
   * @return the JSON text
   * @throws IllegalArgumentException if the message's class is not registered
   */
  public String toJson(Object message) {
    // Matches the exact class only, so a subclass of a registered class is not found. If two names
    // map to one class, map iteration order picks the name written.
    for (Map.Entry<String, Class<?>> entry : types.entrySet()) {
      if (entry.getValue() == message.getClass()) {
        JsonObject json = gson.toJsonTree(message).getAsJsonObject();
        // Added after the fields, so a field named type is replaced by the registered name.
        json.addProperty("type", entry.getKey());
        return gson.toJson(json);
      }
    }
    throw new IllegalArgumentException(
        "Message class not registered: " + message.getClass().getName());
  }

  /**
   * Reads a message of the class registered under its {@code "type"} member.
   *
   * @param json the JSON text
   * @return the message
   * @throws IllegalArgumentException if the type is not registered
   */
  public Object fromJson(String json) {
    JsonObject object = JsonParser.parseString(json).getAsJsonObject();
    JsonElement type = object.get("type");
    // A missing type member and an unknown name fail the same way.
    Class<?> messageClass = type == null ? null : types.get(type.getAsString());
    if (messageClass == null) {
      throw new IllegalArgumentException("Message type not registered: " + type);
    }
    return gson.fromJson(object, messageClass);
  }
}
