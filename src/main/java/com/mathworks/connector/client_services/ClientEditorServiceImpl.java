/*
 * Turns editor requests into messages sent through a shared Context to one fixed Address. Every
 * request first has its file name resolved to a canonical path. Two message types are used, one
 * for opening at a position and one for opening or creating a file. start must register both type
 * names with the JSON serializer, and stop removes them. No reply is awaited.
 */
package com.mathworks.connector.client_services;

import com.mathworks.connector.Address;
import com.mathworks.connector.Context;
import com.mathworks.connector.Message;
import com.mathworks.connector.json.JsonSerializer;
import com.mathworks.matlabserver.msscommon.common.MessageContainerDO;
import com.mathworks.matlabserver.workercommon.client.services.ClientEditorService;

import java.io.File;
import java.io.IOException;

public class ClientEditorServiceImpl implements ClientEditorService {

    private final JsonSerializer jsonSerializer;
    private final Context context;
    private final Address address;

    public ClientEditorServiceImpl(
            JsonSerializer jsonSerializer, Context context, Address address) {
        this.jsonSerializer = jsonSerializer;
        this.context = context;
        this.address = address;
    }

    public void start() {
        // Two type names are registered because openToLine and openFileForDebugging share one
        // message class while createOrOpenFile uses the other.
        jsonSerializer.registerSimpleType(
                "connector/v1/OpenToLineInEditor", OpenToLineInEditor.class);
        jsonSerializer.registerSimpleType(
                "connector/v1/OpenOrCreateInEditor", OpenOrCreateInEditor.class);
    }

    public void stop() {
        jsonSerializer.deregisterSimpleType("connector/v1/OpenToLineInEditor");
        jsonSerializer.deregisterSimpleType("connector/v1/OpenOrCreateInEditor");
    }

    /**
     * The line and column are passed through unchecked, and isDebugEvent keeps its default of
     * false.
     */
    public void openToLine(String fileName, int lineNumber, int column) {
        OpenToLineInEditor request = new OpenToLineInEditor();
        request.path = makeCanonical(fileName);
        request.lineNumber = lineNumber;
        request.column = column;
        context.handle(request, new Address(address));
    }

    public void createOrOpenFile(String fileName) {
        OpenOrCreateInEditor request = new OpenOrCreateInEditor();
        request.path = makeCanonical(fileName);
        context.handle(request, new Address(address));
    }

    /**
     * The same message class as openToLine is reused with isDebugEvent set, while lineNumber and
     * column keep their default of 0.
     */
    public void openFileForDebugging(String fileName) {
        OpenToLineInEditor request = new OpenToLineInEditor();
        request.path = makeCanonical(fileName);
        request.isDebugEvent = true;
        context.handle(request, new Address(address));
    }

    /**
     * Resolves relative parts against the working directory and removes "." and "..", so
     * "src/../a.m" run from /w becomes "/w/a.m". If resolution throws IOException, the stack trace
     * is printed and the name is returned unchanged, so callers never see the exception.
     */
    private String makeCanonical(String fileName) {
        try {
            return new File(fileName).getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileName;
    }

    public MessageContainerDO getMessageContainer() {
        throw new UnsupportedOperationException(
                "getMessageContainer is no longer supported in C++ Connector.");
    }

    /**
     * Its public fields are the data carried by the message; lineNumber and column mean nothing
     * for a debug event.
     */
    private static class OpenToLineInEditor implements Message {
        @SuppressWarnings("MemberMayBeFinal")
        public String path;
        public int lineNumber;
        public int column;
        public boolean isDebugEvent;
    }

    private static class OpenOrCreateInEditor implements Message {
        @SuppressWarnings("MemberMayBeFinal")
        public String path;
    }


}
