package com.mathworks.connector.cosg.impl;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mathworks.connector.Address;
import com.mathworks.connector.Context;
import com.mathworks.connector.Future;
import com.mathworks.connector.Message;
import com.mathworks.connector.ServiceProvider;
import com.mathworks.connector.cosg.CosgOpaqueRequest;
import com.mathworks.connector.cosg.CosgOpaqueResponse;
import com.mathworks.cosg.CosgMessageHandler;
import com.mathworks.cosg.CosgRegistryFactory;
import com.mathworks.cosg.CosgResponseWrapper;

import java.nio.charset.Charset;

/**
 * Service provider that dispatches CoSG opaque requests to the message
 * handlers registered in the CoSG registry.
 */
public class CosgServiceProvider implements ServiceProvider {
    // Message handler registry
    private CosgRegistryImpl registry;

    // GSON (for data object serialization)
    private final Gson gson;

    /**
     * CoSG Service Provider.
     * @param context MIVM context.
     * @param address Remote address.
     */
    public CosgServiceProvider(Context context, Address address) {
        // Create CoSG registry and publish it through the factory
        registry = new CosgRegistryImpl(context, address);
        // The factory holds one registry for the whole process. Constructing another provider
        // replaces this one for all handler authors.
        CosgRegistryFactory.setRegistry(registry);

        // serializeNulls writes null fields as explicit JSON nulls, so a response keeps every
        // member.
        gson = new GsonBuilder().serializeNulls().create();
    }


    public void start() {
        registry.start();
    }


    public void stop() {
        registry.stop();
    }


    /**
     * Handles a message delivered to this service provider.
     * @param in The message to deliver.
     * @param source The source of the message.
     * @param context The current connector context.
     * @return Response future.
     */
    public Future<Message> deliver(Message in, Address source, Context context) {
        // Anything other than a CosgOpaqueRequest gets an empty response with all fields null, not
        // a failure.
        CosgOpaqueResponse response = new CosgOpaqueResponse();
        if ( in instanceof CosgOpaqueRequest ) {
            CosgOpaqueRequest request = (CosgOpaqueRequest)in;
            // Copy request ID to response
            response.id = request.id;
            response.name = request.name;

            CosgMessageHandler handler = registry.getMessageHandler(request.name);
            if ( handler != null ) {
                // Saved before the try so that the finally block can restore it even when the
                // handler throws.
                ClassLoader previousLoader = Thread.currentThread().getContextClassLoader();
                try {
                    Charset charset = Charset.forName("UTF8");
                    String typeName = request.name;
                    String requestStr = new String(request.data, charset);

                    Class<?> requestClass = registry.getRequestClass(request.name);
                    // Switch to the handler's class loader
                    Thread.currentThread().setContextClassLoader( handler.getClass().getClassLoader() );

                    // If request data class is String, don't force conversion to POJO
                    CosgResponseWrapper responseRaw;
                    if ( requestClass.equals(String.class) ) {
                        responseRaw = handler.handle(typeName, requestStr);
                    } else {
                        // Deserialize JSON string into a POJO.
                        Object requestObject = gson.fromJson(requestStr, requestClass);
                        // Invoke method-specific handler
                        responseRaw = handler.handle(typeName, requestObject);
                    }
                    // Checked only when assertions are enabled. Either way, the reply name comes
                    // from getType.
                    assert responseRaw.getType().equals(typeName + "Response");

                    // If response data class is String, pass the string through unchanged
                    String responseStr;
                    Class<?> responseClass = registry.getResponseClass(request.name);
                    Object data = responseRaw.getData();
                    // Both conditions must hold. String data with another response class is
                    // written as a quoted JSON string, so hi becomes "hi".
                    if ( responseClass.equals(String.class) && data instanceof String ) {
                        responseStr = (String)data;
                    } else {
                        // Generate response JSON string
                        responseStr = gson.toJson(data);
                    }

                    // Prepare successful response
                    response.name = responseRaw.getType();
                    response.data = responseStr.getBytes(charset);

                } catch (Throwable t) {
                    // Create error response
                    response.name = request.name + "Response";
                    // Catching Throwable turns any failure, including null request data or an
                    // Error, into a fault. For example, IllegalStateException gives
                    // Cosg.IllegalStateException.
                    response.faultCode = "Cosg." + t.getClass().getSimpleName();
                    // Null when the exception carries no message.
                    response.faultMessage = t.getMessage();
                } finally {
                    // Restore the thread's own class loader
                    Thread.currentThread().setContextClassLoader( previousLoader );
                }
            } else {
                // No handler: answer with a fault so the caller knows it was not handled
                response.name = request.name + "Response";
                response.faultCode = "Cosg.NoMessageHandler";
                response.faultMessage = "No message handler is registered for " + request.name;
            }
        }

        // Always a ready future, because faults travel inside the response and never as a failed
        // future.
        return Future.makeReadyFuture(response);
    }

}
