package com.mathworks.connector.cosg.impl;

import com.mathworks.connector.Address;
import com.mathworks.connector.Context;
import com.mathworks.connector.cosg.CosgDeregisterOpaqueType;
import com.mathworks.connector.cosg.CosgRegisterOpaqueType;
import com.mathworks.cosg.CosgMessageHandler;
import com.mathworks.cosg.CosgRegistry;
import com.mathworks.cosg.CosgResponseWrapper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implementation of CoSG registry. Instantiated by the CosgServiceProvider.
 */
public class CosgRegistryImpl implements CosgRegistry {
    // Handler lookup map
    private static Map<String,CosgHandlerContainer> handlerMap = new ConcurrentHashMap<String,CosgHandlerContainer>();

    // MIVM context
    private final Context context;
    // Remote address
    private final Address address;


    /**
     * Structure containing message handler instance and request/response class
     */
    private static class CosgHandlerContainer<T,U> {
        /** Handler instance **/
        CosgMessageHandler handler;
        /** Request class **/
        Class<T> requestClass;
        /** Response class **/
        Class<U> responseClass;

        /**
         * Rejects invalid message handler registrations
         * @param handler message handler instance
         * @param requestClass request class
         * @param responseClass response class
         */
        CosgHandlerContainer(CosgMessageHandler handler, Class<T> requestClass, Class<U> responseClass) {
            if ( handler == null || requestClass == null || responseClass == null ) {
                throw new IllegalArgumentException("Arguments must not be null");
            }
            this.handler = handler;
            this.requestClass = requestClass;
            this.responseClass = responseClass;
        }
    }


    /**
     * Constructs CoSG Registry.
     * @param context MIVM context.
     * @param address Remote MVM address.
     */
    public CosgRegistryImpl(Context context, Address address) {
        this.context = context;
        this.address = address;
    }


    /**
     * Registers the built-in echo handlers.
     */
    public void start() {
        // Echo handlers
        registerMessageHandler("CosgEcho", new CosgMessageHandler<String, String>() {
            public CosgResponseWrapper<String> handle(final String type, final String data) {
                return new CosgResponseWrapper<String>() {
                    // The response type differs from the request type so the reply is not routed
                    // back to this handler.
                    public String getType() { return "CosgEchoResponse"; }
                    public String getData() { return data; }
                };
            }
        });

        registerMessageHandler("CosgTypedEcho", new CosgMessageHandler<EchoRequest,EchoResponse>() {
            public CosgResponseWrapper<EchoResponse> handle(final String type, final EchoRequest data) {
                return new CosgResponseWrapper<EchoResponse>() {
                    public String getType() { return "CosgTypedEchoResponse"; }
                    // A new EchoResponse is built on every getData call, copying both fields from
                    // the request.
                    public EchoResponse getData() {
                        EchoResponse response = new EchoResponse();
                        response.fieldA = data.fieldA;
                        response.fieldB = data.fieldB;
                        return response;
                    }
                };
            }
        }, EchoRequest.class, EchoResponse.class);
    }


    public void stop() {
        // handlerMap is static, so this removes whatever handler is currently stored under these
        // names, even one that replaced the built-in echo handler.
        deregisterMessageHandler("CosgEcho");
        deregisterMessageHandler("CosgTypedEcho");
    }


    // Data classes for the typed echo handler
    public static class EchoRequest {
        public int fieldA;
        public String fieldB;
    }
    public static class EchoResponse {
        public int fieldA;
        public String fieldB;
    }



    /**
     * Register JSON-string-based handler for message type.
     * @param messageType Handled message type.
     * @param handler Message handler to register.
     */
    @Override
    public void registerMessageHandler(String messageType, CosgMessageHandler handler) {
        // String.class for both sides means the handler receives and returns the raw JSON string.
        registerMessageHandler(messageType, handler, String.class, String.class);
    }


    /**
     * Register typed message handler.
     * @param messageType Handled message type.
     * @param handler Message handler.
     * @param requestClass Request data class.
     * @param responseClass Response data class.
     * @param <T> Request data class.
     * @param <U> Response data class.
     */
    @Override
    public <T,U> void registerMessageHandler(String messageType, CosgMessageHandler<T, U> handler, Class<T> requestClass, Class<U> responseClass) {
        // This is checked before the put, so the register message goes out only for the first
        // handler of a type, not on replacement.
        boolean needsRegistration = !hasMessageHandler(messageType);
        // The container is built before the map is touched, so a null argument throws before any
        // entry or context registration happens. A later call for the same type replaces the
        // stored handler and classes.
        handlerMap.put(messageType, new CosgHandlerContainer(handler,requestClass,responseClass));

        // Register the message type with the context only on first registration
        if ( needsRegistration ) {
            CosgRegisterOpaqueType register = new CosgRegisterOpaqueType();
             register.name = messageType;
            context.handle(register, new Address(address)).get();
        }
    }


    /**
     * Undo a message handler registration.
     * @param messageType Handled message type.
     */
    @Override
    public void deregisterMessageHandler(String messageType) {
        // Deregistering an unknown type does nothing. The context is told first, so if handle or
        // get throws, the entry stays in the map.
        if ( hasMessageHandler(messageType) ) {
            CosgDeregisterOpaqueType unregister = new CosgDeregisterOpaqueType();
            unregister.name = messageType;
            context.handle(unregister, new Address(address)).get();

            handlerMap.remove(messageType);
        }
    }


    /**
     * Look up a message handler.
     * @param messageType Handled message type.
     * @return Handler or null.
     */
    @Override
    public CosgMessageHandler getMessageHandler(String messageType) {
        // Returns null only for unregistered types, because the container constructor refuses a
        // null handler.
        return ( hasMessageHandler(messageType) ) ? handlerMap.get(messageType).handler : null;
    }


    /**
     * Look up request data class.
     * @param messageType Handled message type.
     * @return request class or null.
     */
    public Class<?> getRequestClass(String messageType) {
        return ( hasMessageHandler(messageType) ) ? handlerMap.get(messageType).requestClass : null;
    }


    /**
     * Look up response data class.
     * @param messageType Handled message type.
     * @return response class or null.
     */
    public Class<?> getResponseClass(String messageType) {
        return ( hasMessageHandler(messageType) ) ? handlerMap.get(messageType).responseClass : null;
    }



    /**
     * Has message handler
     * @param messageType Handled message type.
     * @return true if registered for this message type.
     */
    @Override
    public boolean hasMessageHandler(String messageType) {
        // ConcurrentHashMap rejects null keys, so a null message type throws NullPointerException
        // here and in every lookup built on this check.
        return handlerMap.containsKey(messageType);
    }
}
