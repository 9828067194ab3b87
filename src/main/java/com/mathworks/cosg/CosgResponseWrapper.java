package com.mathworks.cosg;

/**
 * A handler's response: its message type and data.
 * @param <U> Response data class.
 */
public interface CosgResponseWrapper<U> {
    /**
     * Expected to be the request type plus "Response"; the provider copies it into the reply name.
     */
    String getType();

    U getData();
}
