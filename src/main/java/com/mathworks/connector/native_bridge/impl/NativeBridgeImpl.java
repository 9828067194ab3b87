package com.mathworks.connector.native_bridge.impl;

import com.mathworks.connector.Address;
import com.mathworks.connector.Connector;
import com.mathworks.connector.Future;
import com.mathworks.connector.Message;
import com.mathworks.connector.native_bridge.NativeBridge;

public class NativeBridgeImpl extends NativeBridge {
    private final Connector connector;
    public NativeBridgeImpl(Connector connector) {
        this.connector = connector;
    }

    /**
     * Each call opens a new context from the connector. Input that is not a Message yields a
     * failed future rather than a thrown exception.
     */
    public Future<Object> handle(Object message, Address address) {
        // Ensure the object passed is an actual message.
        if (message instanceof Message) {
            // Send message from java to native then return the delivered value.
            // TODO: Enforce the context is not null or destroyed.
            return connector.newContext().handle((Message) message, address)
                    .then(new Future.Continuation<Object, Message>() {
                        // Passes the delivered Message through unchanged as an Object.
                        public Object call(Future<Message> future) {
                            return future.get();
                        }
            });
        } else {
            return Future.makeFailedFuture(new IllegalArgumentException(
                    "The message must be a Message object."));
        }
    }
}
