package com.mathworks.connector;

/**
 * Marker interface of everything the connector delivers.
 */
public interface Message {
}
