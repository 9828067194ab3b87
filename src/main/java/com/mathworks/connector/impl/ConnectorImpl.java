package com.mathworks.connector.impl;

import com.mathworks.connector.Address;
import com.mathworks.connector.Connector;
import com.mathworks.connector.Context;
import com.mathworks.connector.Future;
import com.mathworks.connector.Message;
import com.mathworks.connector.ServiceProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The default service provider registry. It holds service providers and pass requests to them.
 * <p>
 * There is also a connector process context. Contexts created by {@link #newContext()} share it.
 */
public class ConnectorImpl implements Connector {
  private final String name = "default";
  private final Map<String, ServiceProvider> services = new HashMap<>();
  private Context context;

  /**
   * Returns a connector name.
   *
   * @return a connector name.
   */
  public String getName() {
    return name;
  }

  /**
   * Adds a service provider to a local service provider registry.
   *
   * @param name name of a service provider
   * @param service service provider to add
   */
  public void addServiceProvider(String name, ServiceProvider service) {
    // A provider added under an existing name replaces the earlier one.
    services.put(name, service);
  }

  /**
   * Removes a service provider from a local service provider registry.
   *
   * @param name name of a service provider
   */
  public void removeServiceProvider(String name) {
    services.remove(name);
  }

  /**
   * List all local service providers by their names.
   *
   * @return set of service provider names.
   */
  public Set<String> listServiceProviders() {
    // This is a live view of the registry, so removing a name from it removes that provider.
    return services.keySet();
  }

  /**
   * Handle a message. Pop a top level service name from an address and pass a message and remainder
   * of the address to the resolved service provider.
   *
   * @param message message to handle
   * @param address peer address
   * @param context context passed on to the service provider
   * @return messages' future
   */
  @Override
  public Future<Message> handle(Message message, Address address, Context context) {
    // Bad input is reported through a failed future, never thrown.
    if (address == null) {
      return Future.makeFailedFuture(new IllegalArgumentException("No address specified."));
    }
    // The error below reports the address after this pop, so it shows only the remainder.
    String name = address.pop();
    // An empty name fails the future instead of looking up a provider under "".
    if (name.isEmpty()) {
      return Future.makeFailedFuture(
          new IllegalArgumentException("No service specified. Address can't be empty."));
    }
    if (services.containsKey(name)) {
      // The top name has already been popped, so the provider is handed only the rest of the
      // address.
      return services.get(name).deliver(message, new Address(address), context);
    } else {
      return Future.makeFailedFuture(new IllegalArgumentException(
          "Service not found: '" + name + "' remainder of address: " + address));
    }
  }

  /**
   * Create a new context. Context inherits from a connector context.
   *
   * @return new context
   */
  public synchronized Context newContext() {
    // Created lazily on first call. It is created again if the process context was set to null.
    if (context == null) {
      context = new ContextImpl(this);
    }
    return context.newSharedSession();
  }

  /**
   * Replaces the connector process context.
   *
   * @param context the new process context
   * @return the previous process context
   */
  public synchronized Context setProcessContext(Context context) {
    // Null if no context was created or set yet.
    Context oldContext = this.context;
    this.context = context;
    return oldContext;
  }
}
