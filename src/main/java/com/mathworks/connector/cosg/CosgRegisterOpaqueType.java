package com.mathworks.connector.cosg;

import com.mathworks.connector.Message;

/**
 * Asks the native connector to route an opaque message type to Java.
 */
public class CosgRegisterOpaqueType implements Message {
    /**
     * One name per message, so each type is registered separately.
     */
    public String name;
}
