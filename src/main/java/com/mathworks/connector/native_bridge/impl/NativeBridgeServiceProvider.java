/*
 * Sends each delivered message and its address to native code through NativeBridge.toNative and
 * returns the reply as a future: ready when the reply is a Message, otherwise failed with
 * IllegalArgumentException.
 */
package com.mathworks.connector.native_bridge.impl;

import com.mathworks.connector.Address;
import com.mathworks.connector.Context;
import com.mathworks.connector.Future;
import com.mathworks.connector.Message;
import com.mathworks.connector.ServiceProvider;
import com.mathworks.connector.native_bridge.NativeBridge;

public class NativeBridgeServiceProvider implements ServiceProvider {
    public Future<Message> deliver(Message message, Address address, Context context) {
        // Request a garbage collection when free heap drops below about 10 MB.
        if (Runtime.getRuntime().freeMemory() < 10000000){
            Runtime.getRuntime().gc();
        }
        Object responseObject = NativeBridge.toNative(message, address);
            // A null reply from native also takes the failed branch, since instanceof is false for
            // null.
            if (responseObject instanceof Message)
                return Future.makeReadyFuture((Message) responseObject);
            else
                return Future.makeFailedFuture(new IllegalArgumentException(
                        "Response from native must be a message object."));
    }
}
