/*
 * Registers Fabric client message callbacks that look for the [SQ] marker, cut out the run of
 * letters, digits and _|-. after it, and pass it with the sender name to WiwineMenuScreen.onChat.
 * Marker-less game messages containing SLOT, BUSY or VER go to onServerText. The ALLOW callbacks
 * return the negation of handle so a consumed message is hidden, and the CHAT and GAME callbacks
 * see the same message again, which the lastPayload/lastMs pair collapses into one delivery.
 */
package com.gmail.minecraftandmoar.menu;

import java.lang.reflect.Method;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;

/** chat carrying the [SQ] marker goes to WiwineMenuScreen.onChat — all client events. **/
public final class WiwineChatHook {
    private WiwineChatHook() {}

    private static final String TAG = "[SQ]";
    private static boolean registered = false;
    private static String lastPayload = "";
    private static long lastMs = 0;

    /** pulls text containing the marker out of a message via its no-arg String getters, else toString() **/
    private static String text(Object message) {
        String fallback = message.toString();
        try {
            // getMethods returns public methods including inherited ones, in no specified order,
            // so when several no-arg String getters contain the marker, which one is returned is
            // not fixed.
            Method[] methods = message.getClass().getMethods();
            for (Method m : methods) {
                if (m.getParameterCount() != 0 || m.getReturnType() != String.class) continue;
                try {
                    Object o = m.invoke(message);
                    // An exception from one getter is swallowed so the scan moves on to the next
                    // method.
                    if (o instanceof String s && s.contains(TAG)) return s;
                } catch (Throwable ignore) {}
            }
            return fallback;
        } catch (Throwable t) {
            return fallback;
        }
    }

    /** returns true if the message was consumed (so it can be hidden) **/
    private static boolean handle(Object message, boolean gameMessage, String from) {
        if (message == null) return false;
        String s;
        try { s = text(message); } catch (Throwable t) { return false; }
        if (s == null) return false;

        int i = s.indexOf(TAG);
        if (i < 0) {
            // plain server replies (slot / busy / version) are forwarded as well
            if (gameMessage && (s.contains("SLOT ") || s.contains("BUSY") || s.contains("VER "))) {
                WiwineMenuScreen.onServerText(s);
                return true;
            }
            return false;
        }

        StringBuilder keep = new StringBuilder();
        // Copying stops at the first character outside the allowed set, so "[SQ]join|3 extra"
        // yields the payload "join|3".
        for (int j = i + TAG.length(); j < s.length(); j++) {
            char c = s.charAt(j);
            boolean safe = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
                || (c >= '0' && c <= '9') || c == '_' || c == '|' || c == '-' || c == '.';
            if (safe) keep.append(c); else break;
        }
        String payload = keep.toString();
        // A marker with no allowed characters after it is not consumed, so the message is shown
        // normally.
        if (payload.isEmpty()) return false;

        // several hooks fire for one message: the same payload from the same sender within 900 ms is handled once
        long now = System.currentTimeMillis();
        // A repeat still returns true so that copy is hidden too; game messages pass a null
        // sender, which concatenates as "null" into the key.
        if ((from + TAG + payload).equals(lastPayload) && (now - lastMs) < 900) return true;
        lastPayload = from + TAG + payload;
        lastMs = now;

        System.out.println("[WIWINE] chat: " + payload);
        try {
            // The marker is put back in front, so onChat receives e.g. "[SQ]join|3".
            WiwineMenuScreen.onChat(TAG + payload, from);
        } catch (Throwable t) {
            System.out.println("[WIWINE] onChat failed: " + t);
        }
        return true;
    }

    public static void ensureRegistered() {
        if (registered) return;
        // The flag is set before registering, so a failed registration is never retried by later
        // calls.
        registered = true;
        try {
            ClientReceiveMessageEvents.ALLOW_CHAT.register((message, signed, sender, params, ts) -> !handle(message, false, sender == null ? "" : sender.name()));
            ClientReceiveMessageEvents.ALLOW_GAME.register((message, overlay) -> !handle(message, true, null));
            ClientReceiveMessageEvents.CHAT.register((message, signed, sender, params, ts) -> handle(message, false, sender == null ? "" : sender.name()));
            ClientReceiveMessageEvents.GAME.register((message, overlay) -> handle(message, true, null));
            System.out.println("[WIWINE] chat hook registered");
        } catch (Throwable t) {
            System.out.println("[WIWINE] chat hook failed: " + t);
        }
    }
}
