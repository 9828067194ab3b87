package com.mathworks.connector.cosg;

import com.mathworks.connector.Message;

/**
 * Asks the native connector to stop routing an opaque message type to Java.
 */
public class CosgDeregisterOpaqueType implements Message {
    /**
     * The same type name that was given to CosgRegisterOpaqueType.
     */
    public String name;
}
