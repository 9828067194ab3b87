package com.mathworks.connector;

/**
 * Routes messages to service providers addressed by name.
 */
public interface Connector {
  /**
   * Routes by the first name of the address, and the provider receives the remainder.
   */
  Future<Message> handle(Message message, Address address, Context context);

  Context newContext();
}
