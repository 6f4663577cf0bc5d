/*
 * Opens or reuses a connection before passing the request down the interceptor chain. A healthy
 * connection is found using the chain's timeouts and the client's retry setting, and a codec is
 * created for it and stored on the allocation. The request then proceeds with allocation, codec
 * and connection, and I/O failures surface as RouteException.
 */
package app.network.connection;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http.HttpCodec;
import okhttp3.internal.http.RealInterceptorChain;

public final class ConnectInterceptor implements Interceptor {
   public final OkHttpClient client;

   public ConnectInterceptor(final OkHttpClient client) {
      this.client = client;
   }

   @Override
   public Response intercept(final RealInterceptorChain chain) {
      Request request = chain.request;
      StreamAllocation streamAllocation = chain.streamAllocation;
      // Any method other than GET, such as POST, turns on the extensive health checks.
      boolean doExtensiveHealthChecks = !request.method.equals("GET");
      streamAllocation.getClass();
      int connectTimeout = chain.connectTimeout;
      int readTimeout = chain.readTimeout;
      int writeTimeout = chain.writeTimeout;
      client.getClass();
      HttpCodec codec;
      try {
         codec = streamAllocation.findHealthyConnection(connectTimeout, readTimeout, writeTimeout, client.retryOnConnectionFailure, doExtensiveHealthChecks).newCodec(client, chain, streamAllocation);
         // The codec is stored while holding the connection pool's lock, matching the monitor
         // other users of the allocation synchronize on.
         synchronized (streamAllocation.connectionPool) {
            streamAllocation.codec = codec;
         }
      } catch (IOException e) {
         throw new RouteException(e);
      }
      return chain.proceed(request, streamAllocation, codec, streamAllocation.connection());
   }
}
