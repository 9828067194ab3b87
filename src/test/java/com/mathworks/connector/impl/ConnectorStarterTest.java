/*
 * Runs a whole ConnectorStarter against the stub native side. setUp installs a peer on
 * NativeBridge that records each address and parsed message and answers from the answers map,
 * keyed by the sent message's type, before starting the connector. Each test then calls a service
 * and checks what reached the peer, or sends CoSG requests through the bridge and checks the
 * responses. The peer is static on NativeBridge, so tearDown stops the starter and clears the peer
 * so that later tests start from a clean state.
 */
package com.mathworks.connector.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mathworks.connector.Address;
import com.mathworks.connector.Message;
import com.mathworks.connector.cosg.CosgOpaqueRequest;
import com.mathworks.connector.cosg.CosgOpaqueResponse;
import com.mathworks.connector.json.JsonSerializer;
import com.mathworks.connector.native_bridge.NativeBridge;
import com.mathworks.cosg.CosgMessageHandler;
import com.mathworks.cosg.CosgRegistryFactory;
import com.mathworks.matlabserver.internalservices.workersecurity.UserManager;
import com.mathworks.matlabserver.workercommon.client.services.ClientEditorService;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConnectorStarterTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * JUnit 4 makes a new instance for each test method, so each test gets a new starter and empty
   * recording lists.
   */
  private final ConnectorStarter starter = new ConnectorStarter();
  private final List<String> addresses = new ArrayList<>();
  private final List<JsonObject> sent = new ArrayList<>();
  /**
   * When a type has no entry, the peer returns null, which the stub bridge treats as having no
   * answer.
   */
  private final Map<String, String> answers = new HashMap<>();

  @Before
  public void setUp() {
    NativeBridge.setPeer((address, json) -> {
      JsonObject message = JsonParser.parseString(json).getAsJsonObject();
      addresses.add(address.toString());
      sent.add(message);
      return answers.get(message.get("type").getAsString());
    });
    starter.start();
  }

  @After
  public void tearDown() {
    starter.stop();
    NativeBridge.setPeer(null);
  }

  @Test
  public void openWithBrowserSendsTheUriToTheClient() {
    starter.getClientBrowserService().openWithBrowser("https://example.com");
    // The peer sees only "client" because "native" was consumed when the connector routed the
    // message to the native provider.
    assertEquals(Collections.singletonList("client"), addresses);
    assertEquals("connector/v1/OpenWithBrowser", sent.get(0).get("type").getAsString());
    assertEquals("https://example.com", sent.get(0).get("uri").getAsString());
  }

  @Test
  public void editorCallsSendTheCanonicalPath() throws IOException {
    ClientEditorService editor = starter.getClientEditorService();
    // "dir/../a.m" resolves to the same canonical path as "a.m", which is exactly what the path
    // assertion below checks.
    editor.openToLine("dir/../a.m", 3, 5);
    editor.createOrOpenFile("b.m");
    editor.openFileForDebugging("a.m");

    JsonObject toLine = sent.get(0);
    assertEquals("connector/v1/OpenToLineInEditor", toLine.get("type").getAsString());
    assertEquals(new File("a.m").getCanonicalPath(), toLine.get("path").getAsString());
    assertEquals(3, toLine.get("lineNumber").getAsInt());
    assertEquals(5, toLine.get("column").getAsInt());
    // openToLine sends isDebugEvent false, while openFileForDebugging reuses the same message type
    // with true.
    assertFalse(toLine.get("isDebugEvent").getAsBoolean());
    assertEquals("connector/v1/OpenOrCreateInEditor", sent.get(1).get("type").getAsString());
    assertTrue(sent.get(2).get("isDebugEvent").getAsBoolean());
  }

  @Test
  public void userManagerAsksTheWorkerAndInfo() {
    // Keys are request types; each answer carries its response type, which must be registered so
    // the bridge can read the JSON back.
    answers.put("connector/v1/GetCurrentUserHomeDir",
        "{\"type\":\"connector/v1/GetCurrentUserHomeDirResponse\",\"userHomeDir\":\"/home/ann\"}");
    answers.put("connector/v1/GetCurrentEntitledProducts",
        "{\"type\":\"connector/v1/GetCurrentEntitledProductsResponse\","
            + "\"entitledProducts\":{\"products\":[\"MATLAB\"]}}");
    answers.put("connector/v1/GetCurrentClientProperties",
        "{\"type\":\"connector/v1/GetCurrentClientPropertiesResponse\","
            + "\"properties\":{\"clientType\":\"web\"}}");
    UserManager users = starter.getUserManager();

    assertEquals("/home/ann", users.getUserHomeDir());
    assertEquals(Collections.singletonList("MATLAB"), users.getEntitledProducts().products);
    assertEquals(Collections.singletonMap("clientType", "web"), users.getClientTypeProperties());
    // Two worker requests and then one info request, in call order.
    assertEquals(Arrays.asList("worker", "worker", "info"), addresses);

    answers.clear();
    // With no answers the peer returns null, and getUserHomeDir falls back to "/".
    assertEquals("/", users.getUserHomeDir());
  }

  @Test
  public void supportedProductsByLevel() throws IOException {
    // The stub Matlab.matlabRoot reads the "matlabroot" property, and the products file is
    // expected at toolbox/matlab/connector2/worker under that root.
    File worker = folder.newFolder("toolbox", "matlab", "connector2", "worker");
    Files.write(new File(worker, "supportedProducts.json").toPath(),
        ("{\"A\":{\"supportLevel\":\"Supported\"},\"B\":{\"supportLevel\":\"Unsupported\"},"
            + "\"C\":{\"comment\":\"no level\"}}").getBytes(StandardCharsets.UTF_8));
    UserManager users = starter.getUserManager();
    try {
      System.setProperty("matlabroot", folder.getRoot().getPath());
      // Only A has supportLevel "Supported"; C has no level, so it appears only when the level is
      // null.
      assertArrayEquals(new String[] {"A"}, users.getSupportedProducts("Supported"));
      String[] all = users.getSupportedProducts(null);
      Arrays.sort(all);
      assertArrayEquals(new String[] {"A", "B", "C"}, all);

      System.setProperty("matlabroot", worker.getPath());
      // With matlabroot pointed at the worker folder itself, the file is not at the expected
      // relative path and the result is an empty array, not an exception.
      assertEquals(0, users.getSupportedProducts("Supported").length);
    } finally {
      // Cleared in finally so later tests fall back to the stub's default root.
      System.clearProperty("matlabroot");
    }
  }

  @Test
  public void cosgRequestsReachTheirHandlersThroughTheBridge() {
    // start() registered these opaque types with the native side through the CoSG provider.
    assertTrue(NativeBridge.isOpaqueType("CosgEcho"));
    assertTrue(NativeBridge.isOpaqueType("CosgTypedEcho"));

    ClassLoader threadLoader = Thread.currentThread().getContextClassLoader();
    ClassLoader ownLoader = new URLClassLoader(new URL[0]);
    // Sets a distinct loader so that the check below shows handling a request leaves the thread's
    // context class loader as it found it.
    Thread.currentThread().setContextClassLoader(ownLoader);
    CosgOpaqueResponse echo = sendCosg("CosgEcho", "{\"text\":\"hi\"}");
    assertSame(ownLoader, Thread.currentThread().getContextClassLoader());
    Thread.currentThread().setContextClassLoader(threadLoader);
    // The response name is the request name plus "Response", and the data comes back unchanged.
    assertEquals("CosgEchoResponse", echo.name);
    assertEquals("{\"text\":\"hi\"}", new String(echo.data, StandardCharsets.UTF_8));
    CosgOpaqueResponse typed = sendCosg("CosgTypedEcho", "{\"fieldA\":7,\"fieldB\":\"x\"}");
    assertEquals("CosgTypedEchoResponse", typed.name);
    assertEquals("{\"fieldA\":7,\"fieldB\":\"x\"}", new String(typed.data, StandardCharsets.UTF_8));

    // The registry published by the started provider is reachable through the factory; this
    // handler always throws.
    CosgRegistryFactory.getRegistry().registerMessageHandler("Boom",
        (CosgMessageHandler<String, String>) (type, data) -> {
          throw new IllegalStateException("boom");
        });
    CosgOpaqueResponse fault = sendCosg("Boom", "{}");
    CosgRegistryFactory.getRegistry().deregisterMessageHandler("Boom");
    // A handler exception becomes a fault, not a failed future: the code is "Cosg." plus the
    // exception's simple class name, and the name still gets "Response" appended.
    assertEquals("Cosg.IllegalStateException", fault.faultCode);
    assertEquals("BoomResponse", fault.name);
    // A name with no handler also gives a fault response, so get() returns instead of throwing.
    assertEquals("Cosg.NoMessageHandler", sendCosg("Nobody", "{}").faultCode);

    // Stopping here means tearDown stops a second time, so this test also shows that a repeated
    // stop does not throw.
    starter.stop();
    assertFalse(NativeBridge.isOpaqueType("CosgEcho"));
    assertFalse(NativeBridge.isOpaqueType("CosgTypedEcho"));
  }

  @Test
  public void bridgeFailsForNonMessagesAndUnansweredMessages() {
    // An object that is not a Message gives a failed future.
    assertFalse(starter.getNativeBridge().handle("text", new Address("cosg")).hasValue());

    JsonSerializer jsonSerializer = new JsonSerializer();
    // A separate serializer works because registrations live in a static map shared with the
    // bridge's serializer.
    jsonSerializer.registerSimpleType("test/Ping", Ping.class);
    boolean answered =
        starter.getNativeBridge().handle(new Ping(), new Address("native", "client")).hasValue();
    // Deregistered before the assertions so that a failing assertion cannot leave the type
    // registered in the shared map.
    jsonSerializer.deregisterSimpleType("test/Ping");
    assertFalse(answered);
    // The Ping reached the peer at "client", but the peer had no answer, so the future failed.
    assertEquals(Collections.singletonList("client"), addresses);
  }

  @Test
  public void stopDeregistersTheMessageTypes() {
    // After stop the browser message type is no longer registered, so serializing fails with
    // IllegalArgumentException before anything reaches the peer.
    starter.stop();
    try {
      starter.getClientBrowserService().openWithBrowser("https://example.com");
      fail("expected an unregistered type");
    } catch (IllegalArgumentException expected) {
      assertTrue(sent.isEmpty());
    }
  }

  @Test
  public void retiredCallsSaySo() {
    UserManager users = starter.getUserManager();
    assertRetired("clearCommandWindow",
        () -> starter.getClientCommandWindowService().clearCommandWindow());
    assertRetired("getMessageContainer",
        () -> starter.getClientBrowserService().getMessageContainer());
    assertRetired("setUserHomeDir", () -> users.setUserHomeDir("/home/ann"));
    assertRetired("setEntitledProducts", () -> users.setEntitledProducts(null));
    assertRetired("setClientTypeProperties", () -> users.setClientTypeProperties(null));
  }

  private CosgOpaqueResponse sendCosg(String name, String json) {
    CosgOpaqueRequest request = new CosgOpaqueRequest();
    request.name = name;
    request.data = json.getBytes(StandardCharsets.UTF_8);
    // Address("cosg") routes straight to the CoSG provider; get() rethrows a failure, and the cast
    // expects a CosgOpaqueResponse. The request id is left null.
    return (CosgOpaqueResponse) starter.getNativeBridge().handle(request, new Address("cosg")).get();
  }

  private static void assertRetired(String call, Runnable retired) {
    try {
      retired.run();
      fail(call + " should be retired");
    } catch (UnsupportedOperationException e) {
      // Every retired call throws UnsupportedOperationException with this fixed message pattern.
      assertEquals(call + " is no longer supported in C++ Connector.", e.getMessage());
    }
  }

  private static class Ping implements Message {
  }
}
