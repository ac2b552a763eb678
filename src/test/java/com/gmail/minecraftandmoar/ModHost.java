/*
 * Captures HostRunner output for the tests. start points HostRunner.out at one shared buffer,
 * starts the host once and caches the startup lines. run drains anything printed since, feeds each
 * event to HostRunner.handle and returns only what those events printed. Both methods are
 * synchronized because the host and the buffer are shared static state.
 */
package com.gmail.minecraftandmoar;

import host.HostRunner;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Starts the mod once through the host runner and runs host events, returning the lines they print. */
public final class ModHost {
    /**
     * The one buffer all host output goes to; drain empties it after each read.
     */
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    /**
     * Null until the host has started; afterwards it holds the startup output returned by every
     * later start call.
     */
    private static String startLines;

    public static synchronized String start() throws Exception {
        if (startLines == null) {
            // The stream is set before starting so that startup output is captured too.
            HostRunner.out = new PrintStream(OUT, true, StandardCharsets.UTF_8);
            HostRunner.start();
            startLines = drain();
        }
        return startLines;
    }

    /** Runs each event line in order; returns what was printed. */
    public static synchronized List<String> run(String... events) throws Exception {
        start();
        // Discards anything printed since the last drain, so the result holds only these events'
        // lines.
        drain();
        for (String e : events) HostRunner.handle(e);
        // split drops trailing empty strings but keeps a lone one: "a\nb\n" gives [a, b], and no
        // output at all gives [""], which tests compare with List.of("").
        return List.of(drain().split("\n"));
    }

    private static String drain() {
        String s = OUT.toString(StandardCharsets.UTF_8);
        OUT.reset();
        return s;
    }
}
