// Stand-in for the host (Fabric Loader): only the members this mod calls.
package net.fabricmc.api;

public interface ClientModInitializer { void onInitializeClient(); }
