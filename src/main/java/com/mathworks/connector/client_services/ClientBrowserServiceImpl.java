/*
 * Sends an instruction to open a URI in a browser as a one-field message through the shared
 * Context to a fixed Address. start and stop add and remove that message's type name in the JSON
 * serializer. The message-container accessor always throws UnsupportedOperationException.
 */
package com.mathworks.connector.client_services;

import com.mathworks.connector.Address;
import com.mathworks.connector.Context;
import com.mathworks.connector.Message;
import com.mathworks.connector.json.JsonSerializer;
import com.mathworks.matlabserver.msscommon.common.MessageContainerDO;
import com.mathworks.matlabserver.workercommon.client.services.ClientBrowserService;

public class ClientBrowserServiceImpl implements ClientBrowserService {
    private final JsonSerializer jsonSerializer;
    private final Context context;
    private final Address address;

    public ClientBrowserServiceImpl(
            JsonSerializer jsonSerializer, Context context, Address address) {
        this.jsonSerializer = jsonSerializer;
        this.context = context;
        this.address = address;
    }

    public void start() {
        // The serializer entry pairs the type name with the private message class; stop removes
        // exactly this name.
        jsonSerializer.registerSimpleType(
                "connector/v1/OpenWithBrowser", OpenWithBrowser.class);
    }

    public void stop() {
        jsonSerializer.deregisterSimpleType("connector/v1/OpenWithBrowser");
    }

    /**
     * The call only hands the message to the context and ignores its return value, so it does not
     * wait for any reply; a new Address built from the stored one is passed each time.
     */
    public void openWithBrowser(String uri) {
        OpenWithBrowser request = new OpenWithBrowser();
        request.uri = uri;
        context.handle(request, new Address(address));
    }

    public MessageContainerDO getMessageContainer() {
        throw new UnsupportedOperationException(
                "getMessageContainer is no longer supported in C++ Connector.");
    }

    private static class OpenWithBrowser implements Message {
        @SuppressWarnings("MemberMayBeFinal")
        public String uri;
    }
}
