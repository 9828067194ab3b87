package com.mathworks.connector.cosg;

import com.mathworks.connector.Message;

/**
 * The answer to a CosgOpaqueRequest: the handler's JSON data, or a fault.
 */
public class CosgOpaqueResponse implements Message {
    public String id;
    public String name;
    public byte[] data;
    /**
     * Null on success; on a fault, data stays null instead.
     */
    public String faultCode;
    public String faultMessage;
}
