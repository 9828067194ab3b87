package com.mathworks.connector;

/**
 * The result of handling a message. A future is complete when it is made: it holds either a value
 * or the failure that ended the handling.
 *
 * @param <T> type of the value
 */
public final class Future<T> {
  private final T value;
  private final RuntimeException failure;

  private Future(T value, RuntimeException failure) {
    this.value = value;
    this.failure = failure;
  }

  public static <T> Future<T> makeReadyFuture(T value) {
    return new Future<>(value, null);
  }

  public static <T> Future<T> makeFailedFuture(RuntimeException failure) {
    return new Future<>(null, failure);
  }

  /**
   * Also true for a ready future whose value is null. Only a failure makes it false.
   */
  public boolean hasValue() {
    return failure == null;
  }

  /**
   * Returns the value.
   *
   * @return the value
   * @throws RuntimeException the failure, if the future failed
   */
  public T get() {
    if (failure != null) {
      throw failure;
    }
    return value;
  }

  /**
   * Returns at once: the future is complete when it is made.
   */
  public void waitForReady() {
  }

  /**
   * Calls the continuation with this future.
   *
   * @param continuation the continuation to call
   * @param <R> type of the continuation's result
   * @return a ready future of the result, or a failed one if the continuation throws
   */
  public <R> Future<R> then(Continuation<R, T> continuation) {
    // The continuation runs at once on the calling thread, because the future is already complete.
    // A thrown RuntimeException becomes a failed future instead of escaping.
    try {
      return makeReadyFuture(continuation.call(this));
    } catch (RuntimeException e) {
      return makeFailedFuture(e);
    }
  }

  public interface Continuation<R, T> {
    R call(Future<T> future);
  }
}
