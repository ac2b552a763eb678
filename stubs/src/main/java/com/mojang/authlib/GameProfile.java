// Stand-in for the host (authlib, the Minecraft client's account library): only the members this mod calls.
package com.mojang.authlib;

public record GameProfile(java.util.UUID id, String name) {
}
