// Example that does the host's part, MATLAB's and its C++ Connector's, and no more: it sets the
// native side's peer, starts the connector, calls each service and sends CoSG requests as native
// code would for a client's message. Run it with `mvn -q compile exec:java`.
package com.mathworks.connector.example;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mathworks.connector.Address;
import com.mathworks.connector.cosg.CosgOpaqueRequest;
import com.mathworks.connector.cosg.CosgOpaqueResponse;
import com.mathworks.connector.impl.ConnectorStarter;
import com.mathworks.connector.native_bridge.NativeBridge;
import com.mathworks.matlabserver.internalservices.workersecurity.UserManager;
import com.mathworks.matlabserver.workercommon.client.services.ClientEditorService;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class ConnectorExample {
    public static void main(String[] args) {
        NativeBridge.setPeer((address, json) -> {
            System.out.println("  peer at " + address + " is handed " + json);
            return answer(json);
        });
        ConnectorStarter starter = new ConnectorStarter();
        starter.start();

        System.out.println("openWithBrowser:");
        starter.getClientBrowserService().openWithBrowser("https://www.example.com");
        ClientEditorService editor = starter.getClientEditorService();
        System.out.println("openToLine:");
        editor.openToLine("script.m", 12, 4);
        System.out.println("createOrOpenFile:");
        editor.createOrOpenFile("newScript.m");
        System.out.println("openFileForDebugging:");
        editor.openFileForDebugging("script.m");

        UserManager users = starter.getUserManager();
        System.out.println("getUserHomeDir: " + users.getUserHomeDir());
        System.out.println("getEntitledProducts: " + users.getEntitledProducts().products);
        System.out.println("getClientTypeProperties: " + users.getClientTypeProperties());
        System.out.println("getSupportedProducts(\"Supported\"): "
                + Arrays.toString(users.getSupportedProducts("Supported")));
        System.out.println("getSupportedProducts(null): "
                + Arrays.toString(users.getSupportedProducts(null)));

        sendCosg(starter, "CosgEcho", "{\"text\":\"hello\"}");
        sendCosg(starter, "CosgTypedEcho", "{\"fieldA\":42,\"fieldB\":\"hello\"}");

        try {
            starter.getClientCommandWindowService().clearCommandWindow();
        } catch (UnsupportedOperationException e) {
            System.out.println("clearCommandWindow: " + e.getMessage());
        }
        starter.stop();
    }

    // Answers the worker and info requests as the remote end would; nothing else.
    private static String answer(String json) {
        String type = JsonParser.parseString(json).getAsJsonObject().get("type").getAsString();
        JsonObject response = new JsonObject();
        response.addProperty("type", type + "Response");
        if (type.equals("connector/v1/GetCurrentUserHomeDir")) {
            response.addProperty("userHomeDir", System.getProperty("user.home"));
        } else if (type.equals("connector/v1/GetCurrentEntitledProducts")) {
            response.add("entitledProducts",
                    JsonParser.parseString("{\"products\":[\"MATLAB\",\"Simulink\"]}"));
        } else if (type.equals("connector/v1/GetCurrentClientProperties")) {
            response.add("properties",
                    JsonParser.parseString("{\"clientType\":\"web\",\"locale\":\"en_US\"}"));
        } else {
            return null;
        }
        return response.toString();
    }

    private static void sendCosg(ConnectorStarter starter, String name, String json) {
        CosgOpaqueRequest request = new CosgOpaqueRequest();
        request.id = "1";
        request.name = name;
        request.data = json.getBytes(StandardCharsets.UTF_8);
        CosgOpaqueResponse response = (CosgOpaqueResponse)
                starter.getNativeBridge().handle(request, new Address("cosg")).get();
        System.out.println(name + ": " + response.name + " "
                + new String(response.data, StandardCharsets.UTF_8));
    }
}
