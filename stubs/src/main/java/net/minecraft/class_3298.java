// Stand-in for the host (Minecraft client): only the members this mod calls.
package net.minecraft;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/** Resource: opens its file's contents. */
public class class_3298 {
    public interface Opener { InputStream open() throws IOException; }
    private final Opener opener;
    public class_3298(Opener opener) { this.opener = opener; }

    /** getInputStream */
    public InputStream method_14482() throws IOException { return opener.open(); }

    /** getReader */
    public BufferedReader method_43039() throws IOException { return new BufferedReader(new InputStreamReader(method_14482(), StandardCharsets.UTF_8)); }
}

