/*
 * Builds the connector and joins it to the native bridge, the CoSG service provider and the client
 * services, then runs their lifecycle. The constructor creates one ConnectorImpl, registers the
 * native provider under "native" and the CoSG provider under "cosg", and creates one context from
 * the connector that it passes to the CoSG provider, the browser and editor services and the user
 * manager. Each service that talks outward gets an Address whose first name is "native", so the
 * connector routes its messages to the native provider. start() and stop() call the same four
 * components in the same order; the command window service takes part in neither.
 */
package com.mathworks.connector.impl;

import com.mathworks.connector.Address;
import com.mathworks.connector.Context;
import com.mathworks.connector.client_services.ClientBrowserServiceImpl;
import com.mathworks.connector.client_services.ClientCommandWindowServiceImpl;
import com.mathworks.connector.client_services.ClientEditorServiceImpl;
import com.mathworks.connector.client_services.UserManagerImpl;
import com.mathworks.connector.cosg.impl.CosgServiceProvider;
import com.mathworks.connector.json.JsonSerializer;
import com.mathworks.connector.native_bridge.NativeBridge;
import com.mathworks.connector.native_bridge.impl.NativeBridgeImpl;
import com.mathworks.connector.native_bridge.impl.NativeBridgeServiceProvider;
import com.mathworks.matlabserver.internalservices.workersecurity.UserManager;
import com.mathworks.matlabserver.workercommon.client.services.ClientBrowserService;
import com.mathworks.matlabserver.workercommon.client.services.ClientCommandWindowService;
import com.mathworks.matlabserver.workercommon.client.services.ClientEditorService;

/**
 * The start of the connector, called by the host. It creates the connector, the native bridge,
 * the service providers and the client services, and joins them.
 * <p>
 * Handler authors reach the CoSG registry through {@code CosgRegistryFactory.getRegistry()}.
 */
public class ConnectorStarter {
  private final NativeBridgeImpl nativeBridge;
  private final CosgServiceProvider cosgServiceProvider;
  private final ClientBrowserServiceImpl clientBrowserService;
  private final ClientCommandWindowServiceImpl clientCommandWindowService;
  private final ClientEditorServiceImpl clientEditorService;
  private final UserManagerImpl userManager;

  public ConnectorStarter() {
    ConnectorImpl connector = new ConnectorImpl();
    // The bridge is built on the same connector that the providers are added to below.
    nativeBridge = new NativeBridgeImpl(connector);
    // The connector routes on the first name of an address, so every Address starting with
    // "native" below selects this provider.
    connector.addServiceProvider("native", new NativeBridgeServiceProvider());
    // This single context is shared by the CoSG provider, the browser and editor services and the
    // user manager.
    Context context = connector.newContext();
    cosgServiceProvider = new CosgServiceProvider(context, new Address("native"));
    connector.addServiceProvider("cosg", cosgServiceProvider);

    JsonSerializer jsonSerializer = new JsonSerializer();
    Address client = new Address("native", "client");
    clientBrowserService = new ClientBrowserServiceImpl(jsonSerializer, context, client);
    clientEditorService = new ClientEditorServiceImpl(jsonSerializer, context, client);
    // Unlike the other services, this one gets no serializer, context or address, and start() and
    // stop() never call it.
    clientCommandWindowService = new ClientCommandWindowServiceImpl();
    // The user manager gets two addresses: the starter test shows the home folder and entitled
    // products are asked of "worker", and the client properties of "info".
    userManager = new UserManagerImpl(jsonSerializer, context,
        new Address("native", "worker"), new Address("native", "info"));
  }

  /**
   * Starts the service providers and the services.
   */
  public void start() {
    cosgServiceProvider.start();
    clientBrowserService.start();
    clientEditorService.start();
    userManager.start();
  }

  /**
   * Stops the service providers and the services.
   */
  public void stop() {
    // stop() runs in the same order as start() rather than the reverse; the starter test shows
    // that afterwards the services' message types are deregistered and the CoSG opaque types are
    // no longer routed.
    cosgServiceProvider.stop();
    clientBrowserService.stop();
    clientEditorService.stop();
    userManager.stop();
  }

  /**
   * Returns the bridge that native code delivers messages through.
   *
   * @return the native bridge
   */
  public NativeBridge getNativeBridge() {
    return nativeBridge;
  }

  public ClientBrowserService getClientBrowserService() {
    return clientBrowserService;
  }

  public ClientCommandWindowService getClientCommandWindowService() {
    return clientCommandWindowService;
  }

  public ClientEditorService getClientEditorService() {
    return clientEditorService;
  }

  public UserManager getUserManager() {
    return userManager;
  }
}
