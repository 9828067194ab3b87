/*
 * Checks the scoped storage of contexts made by ConnectorImpl. Lookups without a scope search from
 * the innermost scope outward, and writes without a scope go to SESSION. Contexts made from the
 * same connector share the PROCESS scope, while newSession, newRequest and newLocal each add a
 * fresh inner scope that only that context and its children see.
 */
package com.mathworks.connector.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mathworks.connector.Context;
import com.mathworks.connector.Context.Scope;

import org.junit.Test;

public class ContextImplTest {
  private final ConnectorImpl connector = new ConnectorImpl();

  @Test
  public void looksUpFromTheInnermostScopeOutAndErases() {
    // A local context from a new context can reach every scope from PROCESS to LOCAL.
    Context context = connector.newContext().newLocal();
    context.set("k", "process", Scope.PROCESS);
    // Without a scope, set writes to SESSION, as the scoped get of SESSION below shows.
    context.set("k", "session");
    context.set("k", "local", Scope.LOCAL);

    assertEquals("local", context.get("k"));
    assertEquals("session", context.get("k", Scope.SESSION));
    // A scoped get of a missing key returns null, while an unscoped get of a missing key throws.
    assertNull(context.get("k", Scope.REQUEST));

    assertEquals("local", context.erase("k", Scope.LOCAL));
    assertEquals("session", context.get("k"));
    context.erase("k");
    // The unscoped erase leaves no scope holding "k", including the PROCESS value set above.
    assertFalse(context.has("k"));
    try {
      context.get("k");
      fail("expected no value");
    } catch (IllegalArgumentException expected) {
      // get of a missing key throws
    }
  }

  @Test
  public void newContextsShareTheOuterScopes() {
    Context first = connector.newContext();
    first.set("p", 1, Scope.PROCESS);
    // A second context from the same connector sees the PROCESS value.
    assertTrue(connector.newContext().has("p", Scope.PROCESS));

    Context session = first.newSession();
    session.set("s", 2, Scope.SESSION);
    Context request = session.newRequest();
    Context local = request.newLocal();
    request.set("r", 3, Scope.REQUEST);
    local.set("l", 4, Scope.LOCAL);

    assertEquals(2, local.get("s"));
    assertEquals(3, local.get("r"));
    assertEquals(1, local.get("p"));
    // A parent does not see values in its child's LOCAL scope.
    assertFalse(request.has("l"));
    assertFalse(first.has("s"));
    // newSession starts an empty session scope, so neither the outer context nor a sibling session
    // sees "s".
    assertFalse(session.newSession().has("s"));

    ContextImpl process = new ContextImpl(connector);
    process.set("q", 5, Scope.PROCESS);
    // Replacing the connector's process context makes later contexts read PROCESS values from it.
    connector.setProcessContext(process);
    assertEquals(5, connector.newContext().get("q"));
  }
}
