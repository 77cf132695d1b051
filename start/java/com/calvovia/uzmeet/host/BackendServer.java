/*
 * Gives out one origin string for the whole JVM, starting the Node process lazily under a lock. A
 * daemon thread reads the process output and completes a future once the ready line shows up, or
 * when the output ends. The caller blocks on that future with a time limit.
 */
package com.calvovia.uzmeet.host;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Starts the meeting backend stand-in (stubs/server/server.js, Node.js) once per JVM on a free
 * loopback port, and stops it when the JVM ends. The port may be fixed with -Dbackend.port.
 */
public final class BackendServer {
    private static String origin;

    private BackendServer() {
    }

    /** The server's origin, e.g. http://127.0.0.1:40123, starting the server on first use. */
    public static synchronized String origin() {
        // If start throws, origin stays null, so the next call tries again.
        if (origin == null) {
            origin = start();
        }
        return origin;
    }

    private static String start() {
        try {
            int port = Integer.getInteger("backend.port", 0);
            // Port 0 means none was fixed: the system picks a free one through a socket that is
            // closed again before node binds the port.
            if (port == 0) {
                try (ServerSocket socket = new ServerSocket(0)) {
                    port = socket.getLocalPort();
                }
            }
            File dir = new File(System.getProperty("user.dir"), "stubs/server");
            // Runs from stubs/server under the working directory; merging stderr lets the reader
            // see errors and keeps both pipes drained.
            ProcessBuilder builder = new ProcessBuilder("node", "server.js").directory(dir).redirectErrorStream(true);
            builder.environment().put("PORT", String.valueOf(port));
            Process process = builder.start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            CompletableFuture<Boolean> ready = new CompletableFuture<>();
            Thread reader = new Thread(() -> {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = in.readLine()) != null) {
                        // Lines after the ready line are printed only with -Dbackend.log=true.
                        if (line.startsWith("listening")) {
                            ready.complete(true);
                        } else if (Boolean.getBoolean("backend.log")) {
                            System.out.println("[server] " + line);
                        }
                    }
                } catch (IOException ignored) {
                }
                // Reached once the output ends; complete does nothing if the future already holds
                // true.
                ready.complete(false);
            });
            reader.setDaemon(true);
            reader.start();
            // A timeout throws TimeoutException, which the catch below wraps.
            if (!ready.get(30, TimeUnit.SECONDS)) {
                throw new IllegalStateException("the backend stand-in did not start");
            }
            return "http://127.0.0.1:" + port;
        } catch (Exception e) {
            throw new IllegalStateException("cannot start the backend stand-in: " + e, e);
        }
    }
}
