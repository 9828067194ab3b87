package com.mathworks.cosg;

/**
 * Handles the requests of one CoSG message type.
 * @param <T> Request data class.
 * @param <U> Response data class.
 */
public interface CosgMessageHandler<T, U> {
    /**
     * type is the request's message type name. The response type is expected to be that name plus
     * "Response".
     */
    CosgResponseWrapper<U> handle(String type, T data);
}
