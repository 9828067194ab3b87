/*
 * Answers user and product queries. Three getters send a request message through the Context and
 * block until the Future is ready. Home directory and entitled-products requests go to the worker
 * address, and client-property requests go to the info address. When no value comes back, or the
 * reply has the wrong type, each getter returns a default instead of failing. The
 * supported-products query reads a JSON file under the MATLAB root with Gson and filters it by
 * support level, without the Context. start registers the request and response type names so
 * replies can be decoded, stop removes them, and every setter throws.
 */
package com.mathworks.connector.client_services;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mathworks.connector.Address;
import com.mathworks.connector.Context;
import com.mathworks.connector.Future;
import com.mathworks.connector.Message;
import com.mathworks.connector.json.JsonSerializer;
import com.mathworks.jmi.Matlab;
import com.mathworks.matlabserver.internalservices.entitledproducts.EntitledProductsDO;
import com.mathworks.matlabserver.internalservices.workersecurity.UserManager;

import java.io.File;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserManagerImpl implements UserManager {
    private final JsonSerializer jsonSerializer;
    private final Context context;
    private final Address workerAddress;
    private final Address infoAddress;
    /**
     * An anonymous TypeToken subclass keeps the generic Map<String, SupportedProducts> type at
     * runtime, so Gson builds typed values instead of plain maps.
     */
    private final Type mapType =  new TypeToken<Map<String, SupportedProducts>>(){}.getType();
    private final Gson gson;

    public UserManagerImpl(JsonSerializer jsonSerializer, Context context, Address workerAddress, Address infoAddress) {
        this.jsonSerializer = jsonSerializer;
        this.context = context;
        this.workerAddress = workerAddress;
        this.infoAddress = infoAddress;
        gson = new Gson();
    }

    @Override
    public void start() {
        // Response types are registered alongside requests so incoming replies can be turned back
        // into the private response classes checked with instanceof below.
        jsonSerializer.registerSimpleType("connector/v1/GetCurrentUserHomeDir", GetCurrentUserHomeDir.class);
        jsonSerializer.registerSimpleType("connector/v1/GetCurrentUserHomeDirResponse", GetCurrentUserHomeDirResponse.class);
        jsonSerializer.registerSimpleType("connector/v1/GetCurrentEntitledProducts", GetCurrentEntitledProducts.class);
        jsonSerializer.registerSimpleType("connector/v1/GetCurrentEntitledProductsResponse", GetCurrentEntitledProductsResponse.class);
        jsonSerializer.registerSimpleType("connector/v1/GetCurrentClientProperties", GetCurrentClientProperties.class);
        jsonSerializer.registerSimpleType("connector/v1/GetCurrentClientPropertiesResponse", GetCurrentClientPropertiesResponse.class);
    }

    @Override
    public void stop() {
        jsonSerializer.deregisterSimpleType("connector/v1/GetCurrentUserHomeDir");
        jsonSerializer.deregisterSimpleType("connector/v1/GetCurrentUserHomeDirResponse");
        jsonSerializer.deregisterSimpleType("connector/v1/GetCurrentEntitledProducts");
        jsonSerializer.deregisterSimpleType("connector/v1/GetCurrentEntitledProductsResponse");
        jsonSerializer.deregisterSimpleType("connector/v1/GetCurrentClientProperties");
        jsonSerializer.deregisterSimpleType("connector/v1/GetCurrentClientPropertiesResponse");
    }

    @Override
    public String getUserHomeDir() {
        // waitForReady blocks the calling thread with no timeout visible here, so this getter is
        // synchronous.
        Future<Message> future = context.handle(new GetCurrentUserHomeDir(), new Address(workerAddress));
        future.waitForReady();
        if (future.hasValue()) {
            Message response = future.get();
            if (response instanceof GetCurrentUserHomeDirResponse) {
                return ((GetCurrentUserHomeDirResponse) response).userHomeDir;
            }
        }
        // Fallback when there is no usable reply: "/" where the separator is '/', otherwise an
        // empty string.
        if (File.separatorChar == '/') {
            return "/";
        } else {
            return "";
        }
    }

    @Override
    public void setUserHomeDir(String userHomePath) {
        throw new UnsupportedOperationException("setUserHomeDir is no longer supported in C++ Connector.");
    }

    @Override
    public EntitledProductsDO getEntitledProducts() {
        // Same blocking request pattern as getUserHomeDir; without a usable reply it returns a
        // newly constructed EntitledProductsDO.
        Future<Message> future = context.handle(new GetCurrentEntitledProducts(), new Address(workerAddress));
        future.waitForReady();
        if (future.hasValue()) {
            Message response = future.get();
            if (response instanceof GetCurrentEntitledProductsResponse) {
                return ((GetCurrentEntitledProductsResponse) response).entitledProducts;
            }
        }
        return new EntitledProductsDO();
    }

    @Override
    public void setEntitledProducts(EntitledProductsDO entitledProducts) {
        throw new UnsupportedOperationException("setEntitledProducts is no longer supported in C++ Connector.");
    }

    @Override
    public Map<String, String> getClientTypeProperties() {
        // Unlike the other two getters this request goes to infoAddress; the fallback is a new
        // empty HashMap, so callers receive a map, not null, on failure.
        Future<Message> future = context.handle(new GetCurrentClientProperties(), new Address(infoAddress));
        future.waitForReady();
        if (future.hasValue()) {
            Message response = future.get();
            if (response instanceof GetCurrentClientPropertiesResponse) {
                return ((GetCurrentClientPropertiesResponse) response).properties;
            }
        }
        return new HashMap<String, String>();
    }

    @Override
    public void setClientTypeProperties(Map<String, String> clientTypeProperties) {
        throw new UnsupportedOperationException("setClientTypeProperties is no longer supported in C++ Connector.");
    }

    /**
     * Gets the set of MathWorks products with the requested support level from the
     * supportedProducts.json data file.  The file is read synchronously and the
     * implementation does not depend on any C++ Connector services.
     * <pre>
     *     Example:
     *
     *     The supportedProducts.json file contains the following entries:
     *     {
     *      "ACME2": {
     *          "supportLevel": "Unsupported",
     *          "comment": "This product is no longer supported."
     *      },
     *      "ACME1": {
     *          "supportLevel": "Supported",
     *          "comment": "This product is fully supported."
     *      }
     *     }
     *
     *     Return value for "Supported":
     *     [ "ACME1" ]
     * </pre>
     * @param supportedLevel "Supported", "Unsupported", or "All" (null also means all products)
     * @return list of products with the desired support level, or an empty array if the file cannot be read.
     */
    @Override
    public String[] getSupportedProducts(String supportedLevel) {
        final String supportedProductsFile = Matlab.matlabRoot() + File.separator + "toolbox" + File.separator + "matlab" +  File.separator + "connector2" + File.separator + "worker" + File.separator + "supportedProducts.json";
        // Any exception while reading leaves the text empty, and the empty check below then
        // returns a zero-length array.
        String supportedProductsJson = "";
        try {
            supportedProductsJson  = new String(Files.readAllBytes(Paths.get(supportedProductsFile)), "UTF-8");
        } catch (Exception ignored) { }

        if (supportedProductsJson.isEmpty()) {
            return new String[0];
        }
        String levelRequested = "";
        // The word "all" is matched case-insensitively, and null or an empty string also leaves
        // levelRequested empty, so "ALL", null and "" all return every product.
        if (supportedLevel != null && !supportedLevel.equalsIgnoreCase("all")) {
            levelRequested = supportedLevel;
        }

        // Product names become map keys, and each value holds that product's supportLevel and
        // comment.
        Map<String, SupportedProducts> supportedProductsMap = gson.fromJson(supportedProductsJson, mapType);

        if (!levelRequested.isEmpty()) {
            List<String> result = new ArrayList<>();
            for (Map.Entry<String, SupportedProducts> entry : supportedProductsMap.entrySet()) {
                String supportLevel = entry.getValue().supportLevel;
                // Matching here is case-sensitive: with the file from the Javadoc, "Supported"
                // returns ["ACME1"], but "supported" returns an empty array. Entries with no
                // supportLevel never match.
                if (supportLevel != null && supportLevel.equals(levelRequested)) {
                    result.add(entry.getKey());
                }
            }
            return result.toArray(new String[result.size()]);
        } else {
            // With no filter every key is returned, in the iteration order of the map Gson
            // produced.
            return supportedProductsMap.keySet().toArray(new String[supportedProductsMap.size()]);
        }
    }

    /**
     * The request classes carry no fields; the type name registered in start identifies the
     * request.
     */
    private static class GetCurrentEntitledProducts implements Message {
    }
    private static class GetCurrentEntitledProductsResponse implements Message {
        public EntitledProductsDO entitledProducts;
    }

    private static class GetCurrentClientProperties implements Message {
    }
    private static class GetCurrentClientPropertiesResponse implements Message {
        public Map<String, String> properties;
    }

    private static class GetCurrentUserHomeDir implements Message {
    }
    private static class GetCurrentUserHomeDirResponse implements Message {
        public String userHomeDir;
    }

    /**
     * Gson fills these fields by name from each product's JSON object; comment is read but not
     * used by getSupportedProducts.
     */
    private static class SupportedProducts {
        public String supportLevel;
        public String comment;
    }
}
