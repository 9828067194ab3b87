/*
 * Declares how CoSG handlers are registered, looked up and removed by message-type name; the raw
 * overload takes no request or response classes.
 */
package com.mathworks.cosg;

/**
 * Registry of CoSG message handlers by message type.
 */
public interface CosgRegistry {
    void registerMessageHandler(String messageType, CosgMessageHandler handler);

    <T,U> void registerMessageHandler(String messageType, CosgMessageHandler<T, U> handler, Class<T> requestClass, Class<U> responseClass);

    void deregisterMessageHandler(String messageType);

    CosgMessageHandler getMessageHandler(String messageType);

    boolean hasMessageHandler(String messageType);
}
