package com.mathworks.connector.impl;

import com.mathworks.connector.Address;
import com.mathworks.connector.Connector;
import com.mathworks.connector.Context;
import com.mathworks.connector.Future;
import com.mathworks.connector.Message;

import java.util.HashMap;
import java.util.Map;

/**
 * Context implementation that allows sharing information between different components for the same
 * message processing stream.
 * <p>
 * The context allows values to be associated with different lifecycle scopes. If a new
 * scope/lifecycle is required the {@code scope} is passed to the {@code set}, {@code get} or
 * {@code has} API.
 * <p>
 * The context implementation is also responsible for creating new context scopes that will do
 * lifecycle management within that scope.
 * <p>
 * The context implementation should also provide a mechanism for retrieving values from an outer
 * scope if the current context is unable to find the requested value.
 */
public class ContextImpl implements Context {
  /**
   * Each scope map is created on first use. Contexts made by the newX methods share the outer maps
   * themselves, so a write there is seen by every context sharing the map.
   */
  private final Connector connector;
  private Map<String, Object> process;
  private Map<String, Object> sharedSession;
  private Map<String, Object> session;
  private Map<String, Object> request;
  private Map<String, Object> local;

  public ContextImpl(Connector connector) {
    this.connector = connector;
  }

  /**
   * Create a new shared session.
   *
   * @return a new shared session context
   */
  @Override
  public Context newSharedSession() {
    // getProcess creates the map if it is missing, so the parent and the child end up holding one
    // map rather than one each.
    ContextImpl newContext = new ContextImpl(connector);
    newContext.process = getProcess();
    return newContext;
  }

  /**
   * Create a new session context.
   *
   * @return a new session context
   */
  public Context newSession() {
    // The session, request and local scopes are new, so session values of this context are not
    // visible in the child.
    ContextImpl newContext = new ContextImpl(connector);
    newContext.process = getProcess();
    newContext.sharedSession = getSharedSession();
    return newContext;
  }

  /**
   * Create a new context to handle request.
   *
   * @return a new request handle context
   */
  public Context newRequest() {
    // Only the request and local scopes are new; the session map is shared with this context.
    ContextImpl newContext = new ContextImpl(connector);
    newContext.process = getProcess();
    newContext.sharedSession = getSharedSession();
    newContext.session = getSession();
    return newContext;
  }

  /**
   * Create a new local context sharing all outer scopes of this context.
   *
   * @return a new local context
   */
  public Context newLocal() {
    // Only the local scope is new, while the request and outer maps are the same objects as this
    // context's.
    ContextImpl newContext = new ContextImpl(connector);
    newContext.process = getProcess();
    newContext.sharedSession = getSharedSession();
    newContext.session = getSession();
    newContext.request = getRequest();
    return newContext;
  }

  /**
   * Add/update a value to the specified scope.
   *
   * @param key the key that will be used to retrieve the value
   * @param value the value to be associated
   * @param scope the scope of the value
   */
  public void set(String key, Object value, Context.Scope scope) {
    // A null or unmatched scope stores nothing and raises no error.
    if (scope == Context.Scope.PROCESS) {
      // HashMap accepts a null value. After that, has reports true while get returns null.
      getProcess().put(key, value);
    } else if (scope == Context.Scope.SHARED_SESSION) {
      getSharedSession().put(key, value);
    } else if (scope == Context.Scope.SESSION) {
      getSession().put(key, value);
    } else if (scope == Context.Scope.REQUEST) {
      getRequest().put(key, value);
    } else if (scope == Context.Scope.LOCAL) {
      getLocal().put(key, value);
    }
  }

  /**
   * Add/update a value in the session scope.
   *
   * @param key the key that will be used to retrieve the value
   * @param value the value to be associated
   */
  public void set(String key, Object value) {
    set(key, value, Context.Scope.SESSION);
  }

  /**
   * Removes a value from the specified scope only.
   *
   * @param key the key to remove
   * @param scope the scope to remove the key from
   * @return the removed value, or null if there was none
   */
  public Object erase(String key, Context.Scope scope) {
    // Only reads existing maps; unlike set, it never creates a scope.
    if (scope == Context.Scope.PROCESS && process != null) {
      return process.remove(key);
    } else if (scope == Context.Scope.SHARED_SESSION && sharedSession != null) {
      return sharedSession.remove(key);
    } else if (scope == Context.Scope.SESSION && session != null) {
      return session.remove(key);
    } else if (scope == Context.Scope.REQUEST && request != null) {
      return request.remove(key);
    } else if (scope == Context.Scope.LOCAL && local != null) {
      return local.remove(key);
    }
    return null;
  }

  /**
   * Removes a value from all scopes.
   *
   * @param key the key to remove
   * @return always null
   */
  public Object erase(String key) {
    // Removes from the shared outer maps too, so the key also vanishes for every context sharing
    // them.
    if (process != null) {
      process.remove(key);
    }

    if (sharedSession != null) {
      sharedSession.remove(key);
    }

    if (session != null) {
      session.remove(key);
    }

    if (request != null) {
      request.remove(key);
    }

    if (local != null) {
      local.remove(key);
    }

    return null;
  }

  /**
   * Return a value from the specified scope, not recursing to higher scopes.
   *
   * @param key the key in the specified scope that is associated with a value
   * @param scope the scope to look for the value
   * @return the value associated with the key. If no value is associated with the key a value of
   *         null is returned
   */
  public Object get(String key, Context.Scope scope) {
    // A missing scope map gives null, the same as a missing key or a key mapped to null. Use has
    // to tell these apart.
    if (scope == Context.Scope.PROCESS && process != null) {
      return process.get(key);
    } else if (scope == Context.Scope.SHARED_SESSION && sharedSession != null) {
      return sharedSession.get(key);
    } else if (scope == Context.Scope.SESSION && session != null) {
      return session.get(key);
    } else if (scope == Context.Scope.REQUEST && request != null) {
      return request.get(key);
    } else if (scope == Context.Scope.LOCAL && local != null) {
      return local.get(key);
    }
    return null;
  }

  /**
   * Return a value retrieved by recursing from inner most scope to outter most scope.
   *
   * @param key the key in any of the scopes associated with a value
   * @return the value associated with the key
   * @throws IllegalArgumentException if no scope has a value for the key
   */
  public Object get(String key) {
    // containsKey is used rather than a null check, so a key mapped to null in an inner scope
    // hides outer values. For example, local a=null and session a=1 returns null.
    if (local != null && local.containsKey(key)) {
      return local.get(key);
    }

    if (request != null && request.containsKey(key)) {
      return request.get(key);
    }

    if (session != null && session.containsKey(key)) {
      return session.get(key);
    }

    if (sharedSession != null && sharedSession.containsKey(key)) {
      return sharedSession.get(key);
    }

    if (process != null && process.containsKey(key)) {
      return process.get(key);
    }

    // Unlike get(key, scope), an absent key throws rather than returning null.
    throw new IllegalArgumentException("No value for the specified key was found.");
  }

  /**
   * Checks if a key is associated with a value for a specific scope, only that scope is checked
   *
   * @param key the key in the specified scope
   * @param scope the scope to look for the value
   * @return true if the key is in scope, otherwise false
   */
  public boolean has(String key, Context.Scope scope) {
    if (scope == Context.Scope.PROCESS && process != null) {
      return process.containsKey(key);
    } else if (scope == Context.Scope.SHARED_SESSION && sharedSession != null) {
      return sharedSession.containsKey(key);
    } else if (scope == Context.Scope.SESSION && session != null) {
      return session.containsKey(key);
    } else if (scope == Context.Scope.REQUEST && request != null) {
      return request.containsKey(key);
    } else if (scope == Context.Scope.LOCAL && local != null) {
      return local.containsKey(key);
    }
    return false;
  }

  /**
   * Checks if a key is associated with a value from the inner most scope to the outter most scope.
   *
   * @param key the key in any scope
   * @return true if the key is in scope, otherwise false
   */
  public boolean has(String key) {
    // Same inner-to-outer order as get(key), so when has returns true, get will not throw.
    return (local != null && local.containsKey(key))
        || (request != null && request.containsKey(key))
        || (session != null && session.containsKey(key))
        || (sharedSession != null && sharedSession.containsKey(key))
        || (process != null && process.containsKey(key));
  }

  public Future<Message> handle(Message message, Address address) {
    // Each handle gets a new local scope, so local values set while handling one message do not
    // reach the next. Outer scopes stay shared.
    return connector.handle(message, address, newLocal());
  }

  private Map<String, Object> getProcess() {
    if (process == null) {
      process = new HashMap<>();
    }
    return process;
  }

  private Map<String, Object> getSharedSession() {
    if (sharedSession == null) {
      sharedSession = new HashMap<>();
    }
    return sharedSession;
  }

  private Map<String, Object> getSession() {
    if (session == null) {
      session = new HashMap<>();
    }
    return session;
  }

  private Map<String, Object> getRequest() {
    if (request == null) {
      request = new HashMap<>();
    }
    return request;
  }

  private Map<String, Object> getLocal() {
    if (local == null) {
      local = new HashMap<>();
    }
    return local;
  }
}
