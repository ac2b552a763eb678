// Stand-in for the host (Fabric API): only the members this mod calls.
package net.fabricmc.fabric.api.client.message.v1;

import com.mojang.authlib.GameProfile;
import java.time.Instant;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2556;
import net.minecraft.class_2561;
import net.minecraft.class_7471;

/** ALLOW_* may cancel a message; CHAT/GAME see the ones that are shown. */
public final class ClientReceiveMessageEvents {
    public static final Event<AllowChat> ALLOW_CHAT = Event.of(l -> (m, s, p, i, t) -> l.stream().allMatch(x -> x.allowReceiveChatMessage(m, s, p, i, t)));
    public static final Event<AllowGame> ALLOW_GAME = Event.of(l -> (m, o) -> l.stream().allMatch(x -> x.allowReceiveGameMessage(m, o)));
    public static final Event<Chat> CHAT = Event.of(l -> (m, s, p, i, t) -> l.forEach(x -> x.onReceiveChatMessage(m, s, p, i, t)));
    public static final Event<Game> GAME = Event.of(l -> (m, o) -> l.forEach(x -> x.onReceiveGameMessage(m, o)));

    public interface AllowChat { boolean allowReceiveChatMessage(class_2561 message, class_7471 signedMessage, GameProfile sender, class_2556.class_7602 params, Instant receptionTimestamp); }
    public interface AllowGame { boolean allowReceiveGameMessage(class_2561 message, boolean overlay); }
    public interface Chat { void onReceiveChatMessage(class_2561 message, class_7471 signedMessage, GameProfile sender, class_2556.class_7602 params, Instant receptionTimestamp); }
    public interface Game { void onReceiveGameMessage(class_2561 message, boolean overlay); }
}
