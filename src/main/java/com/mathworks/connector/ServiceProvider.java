package com.mathworks.connector;

/**
 * A service that the connector delivers messages to.
 */
public interface ServiceProvider {
  /**
   * The address holds what is left after the connector popped this provider's name.
   */
  Future<Message> deliver(Message message, Address address, Context context);
}
