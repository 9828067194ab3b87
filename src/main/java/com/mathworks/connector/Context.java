package com.mathworks.connector;

/**
 * Values shared by the components that process one message stream, kept per lifecycle scope.
 */
public interface Context {
  /**
   * Lifecycle scopes, from the outermost to the innermost.
   */
  enum Scope { PROCESS, SHARED_SESSION, SESSION, REQUEST, LOCAL }

  /**
   * Each factory shares the scopes outside the named one. That scope and the scopes inside it
   * start empty.
   */
  Context newSharedSession();

  Context newSession();

  Context newRequest();

  Context newLocal();

  void set(String key, Object value, Scope scope);

  void set(String key, Object value);

  Object erase(String key, Scope scope);

  Object erase(String key);

  Object get(String key, Scope scope);

  Object get(String key);

  boolean has(String key, Scope scope);

  boolean has(String key);

  Future<Message> handle(Message message, Address address);
}
