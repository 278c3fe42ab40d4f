package com.galvano.android.http.okhttp;

import com.galvano.android.http.okhttp.internal.http.Request;
import com.galvano.android.http.okhttp.internal.http.Response;

import java.io.IOException;
import java.net.CacheRequest;

/**
 * Response cache storage used by internal APIs.
 */
public interface OkResponseCache {
  /**
   * Returns the response to {@code request} if it is cached, or null otherwise.
   */
  Response get(Request request) throws IOException;

  /**
   * Stores {@code response} in the cache. Returns a request object that the
   * response body can be streamed to. Returns null if {@code response} cannot
   * or should not be cached.
   */
  CacheRequest put(Response response) throws IOException;

  /** Update the stored response with the contents of the network response. */
  void update(Response stored, Response response) throws IOException;

  /** Tries to removes the cache entry for {@code request}. */
  boolean maybeRemove(Request request) throws IOException;

  /**
   * Reports which source, cache or network, a response was served from.
   */
  void trackResponse(ResponseSource source);
  /**
   * Reports a conditional request that the server answered by confirming the cached response is
   * still valid.
   */
  void trackConditionalCacheHit();
}
