package com.mathworks.connector;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

/**
 * An ordered path of names. Each hop pops the name it resolves and passes on the remainder.
 */
public class Address {
  private final Deque<String> names;

  public Address(String... names) {
    this.names = new ArrayDeque<>(Arrays.asList(names));
  }

  /**
   * Copies the names so that popping one hop does not consume the caller's address. Services send
   * a fresh copy for each message.
   */
  public Address(Address address) {
    this.names = new ArrayDeque<>(address.names);
  }

  /**
   * Removes and returns the first name.
   *
   * @return the first name, or an empty string when none is left
   */
  public String pop() {
    String name = names.pollFirst();
    return name == null ? "" : name;
  }

  @Override
  public String toString() {
    return String.join("/", names);
  }
}
