// Stand-in for the native side of the JNI bridge, MATLAB's C++ Connector, which is not here.
// It keeps the opaque types routed to Java and relays every other message, as JSON, to a peer:
// the remote end the connector talks to (the browser client, the MATLAB worker).
package com.mathworks.connector.native_bridge;

import com.mathworks.connector.Address;
import com.mathworks.connector.Future;
import com.mathworks.connector.cosg.CosgDeregisterOpaqueType;
import com.mathworks.connector.cosg.CosgRegisterOpaqueType;
import com.mathworks.connector.json.JsonSerializer;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;

public abstract class NativeBridge {
    private static final Set<String> opaqueTypes = ConcurrentHashMap.newKeySet();
    private static final JsonSerializer jsonSerializer = new JsonSerializer();
    private static volatile BiFunction<Address, String, String> peer;

    /**
     * Called by native code to deliver a message into Java.
     */
    public abstract Future<Object> handle(Object message, Address address);

    /**
     * Delivers a message from Java to native.
     * @param message message to deliver
     * @param address the address that remains after "native"
     * @return native's answer, or null when there is none
     */
    public static Object toNative(Object message, Address address) {
        if (message instanceof CosgRegisterOpaqueType) {
            opaqueTypes.add(((CosgRegisterOpaqueType) message).name);
            return message;
        }
        if (message instanceof CosgDeregisterOpaqueType) {
            opaqueTypes.remove(((CosgDeregisterOpaqueType) message).name);
            return message;
        }
        String json = jsonSerializer.toJson(message);
        BiFunction<Address, String, String> current = peer;
        String answer = current == null ? null : current.apply(address, json);
        return answer == null ? null : jsonSerializer.fromJson(answer);
    }

    /**
     * Sets the remote end that native relays messages to: it takes the address and the JSON of a
     * message and returns the JSON of its answer, or null.
     */
    public static void setPeer(BiFunction<Address, String, String> peer) {
        NativeBridge.peer = peer;
    }

    public static boolean isOpaqueType(String name) {
        return opaqueTypes.contains(name);
    }
}
