package com.mathworks.connector.cosg;

import com.mathworks.connector.Message;

/**
 * A client's opaque CoSG request: the JSON data of a message type that a handler serves.
 */
public class CosgOpaqueRequest implements Message {
    public String id;
    public String name;
    /**
     * UTF-8 JSON text; the service provider decodes it before dispatch.
     */
    public byte[] data;
}
