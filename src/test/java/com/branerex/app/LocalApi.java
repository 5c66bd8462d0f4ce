package com.branerex.app;

import com.branerex.stub.server.ApiServer;
import java.io.File;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the API stand-in (stubs/server) in-process on a free loopback port and points the app at it
 * through settings only: the JVM's http proxy setting and the app's "tmb.server.secure" switch.
 */
public final class LocalApi implements AutoCloseable {
  public final ApiServer server;
  public final int port;

  private LocalApi(ApiServer server, int port) {
    this.server = server;
    this.port = port;
  }

  public static LocalApi start() throws Exception {
    ApiServer server = new ApiServer(new File("stubs/server/data.json"));
    // Port 0 lets the server pick a free port. The returned port is what the proxy points at.
    int port = server.start(0);
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", String.valueOf(port));
    // An empty list sends local hosts through the proxy as well.
    System.setProperty("http.nonProxyHosts", "");
    return new LocalApi(server, port);
  }

  /** Runs the main looper until background answers have come back (at most a few seconds). */
  public void idle() throws InterruptedException {
    // 40 rounds of 50 ms give about 2 s of wall time for background threads. Their posted results
    // run on each idle.
    for (int i = 0; i < 40; i++) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(50);
    }
    // A last idle runs anything posted during the final sleep.
    ShadowLooper.idleMainLooper();
  }

  @Override
  public void close() {
    server.stop();
    System.clearProperty("http.proxyHost");
    System.clearProperty("http.proxyPort");
  }
}
