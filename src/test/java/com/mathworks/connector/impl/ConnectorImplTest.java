/*
 * Checks how ConnectorImpl routes by address: the provider registered under the first name
 * receives the rest of the address, and every routing failure comes back as a failed future
 * holding an IllegalArgumentException with an exact message, not as a thrown exception.
 */
package com.mathworks.connector.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.mathworks.connector.Address;
import com.mathworks.connector.Context;
import com.mathworks.connector.Future;
import com.mathworks.connector.Message;

import org.junit.Test;

public class ConnectorImplTest {
  private final ConnectorImpl connector = new ConnectorImpl();
  private final Message message = new Message() {};

  @Test
  public void routesByFirstNameWithTheRestOfTheAddress() {
    final StringBuilder seen = new StringBuilder();
    connector.addServiceProvider("svc", (m, address, context) -> {
      // The connector has already popped "svc", so the provider sees the address "a/b", its
      // remaining names joined with "/".
      seen.append(address);
      return Future.makeReadyFuture(m);
    });
    Context context = connector.newContext();

    assertSame(message, connector.handle(message, new Address("svc", "a", "b"), context).get());
    assertEquals("a/b", seen.toString());

    connector.removeServiceProvider("svc");
    assertFalse(connector.listServiceProviders().contains("svc"));
    // The message names the missing service and the remainder "a", because "svc" was popped before
    // the lookup failed.
    assertFailure("Service not found: 'svc' remainder of address: a",
        connector.handle(message, new Address("svc", "a"), context));
  }

  @Test
  public void failsWithoutAnAddressOrAService() {
    // A null context works here because these failures are reported before any provider runs.
    assertFailure("No address specified.", connector.handle(message, null, null));
    assertFailure("No service specified. Address can't be empty.",
        connector.handle(message, new Address(), null));
    assertFailure("Service not found: 'nobody' remainder of address: x",
        connector.handle(message, new Address("nobody", "x"), null));
  }

  /**
   * Checks both that hasValue() is false and that get() rethrows the stored
   * IllegalArgumentException with the expected message.
   */
  private static void assertFailure(String expected, Future<Message> future) {
    assertFalse(future.hasValue());
    try {
      future.get();
      fail("expected a failure");
    } catch (IllegalArgumentException e) {
      assertEquals(expected, e.getMessage());
    }
  }
}
