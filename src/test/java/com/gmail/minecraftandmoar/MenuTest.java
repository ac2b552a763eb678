/*
 * Tests the Wiwine menu that takes the place of the title screen, its handling of squad and server
 * chat lines, and the update screen it forces. Each test drives host events and direct calls, then
 * matches the printed screen, command and text lines. The order annotations fix the run order, and
 * the version test runs last because the update screen keeps coming back after it. After each
 * test, escape, leave and a tick take the client back out of the world.
 */
package com.gmail.minecraftandmoar;

import static com.gmail.minecraftandmoar.ScreensTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.gmail.minecraftandmoar.menu.*;
import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.*;
import org.junit.jupiter.api.*;

/** The Wiwine menu, its chat hook and the forced update screen. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MenuTest {
    /**
     * The lines the host prints when each screen opens, built from the class names.
     */
    static final String MENU = "screen " + WiwineMenuScreen.class.getName(), UPDATE = "screen " + WiwineUpdateScreen.class.getName();

    /** What WiwineTickMixin does at the end of each client tick. */
    static List<String> hook() throws Exception { return call(() -> WiwineMenuScreen.clientTick(mc())); }

    /** The title screen comes up; the tick hook replaces it with the menu. */
    static List<String> openMenu() throws Exception {
        // The vanilla title screen is opened first so the tick hook has a screen to replace.
        call(() -> mc().method_1507(new class_442()));
        return hook();
    }

    /** A player's whisper, as the host hands player chat to the chat events. */
    static List<String> whisper(String from, String text) throws Exception {
        var sender = new com.mojang.authlib.GameProfile(java.util.UUID.randomUUID(), from);
        // The chat event gets the text, a profile with a random UUID and the given name, and the
        // current time; its other arguments are null.
        return call(() -> ClientReceiveMessageEvents.ALLOW_CHAT.invoker().allowReceiveChatMessage(class_2561.method_43470(text), null, sender, null, java.time.Instant.now()));
    }

    @AfterEach
    void leaveAsFound() throws Exception {
        ModHost.run("press 256", "leave", "tick");
    }

    @Test @Order(1)
    void tickHookReplacesTheTitleScreenAndThePagesSendTheirCommands() throws Exception {
        ModHost.run("join", "tick");
        // The first hook call after the title screen opens must print only the menu's screen line.
        assertEquals(List.of(MENU), openMenu());
        seen(ModHost.run("frame"), "BETA TESTING", "E S C A P E   F R O M", "ПОБЕГ ИЗ ВИВАЙНА", "ВЕРНУТЬСЯ В ИГРУ");
        // clickText clicks each label in turn, from the main page into a page and then an entry.
        // The first printed line is the command that entry sends.
        assertEquals("command trigger buy_ak set 1", clickText("ТОРГОВЛЯ", "AK-74  ·  5.45x39").get(0));
        assertEquals("command trigger up_spd set 1", clickText("< НАЗАД", "УБЕЖИЩЕ", "СКОРОСТЬ +30%").get(0));
        assertEquals("command trigger qa set 1", clickText("< НАЗАД", "ПОБЕГ ИЗ ВИВАЙНА", "В РЕЙД").get(0));
        has(clickText("< НАЗАД", "МЕНЮ"), "screen net.minecraft.class_429");
        ModHost.run("press 256");
        openMenu();
        // The return-to-game entry closes the menu.
        assertEquals("screen none", clickText("ВЕРНУТЬСЯ В ИГРУ").get(0));
    }

    @Test @Order(2)
    void offlineCommandConnectsToTheSetServerAndIsSentOnceIn() throws Exception {
        assertEquals("127.0.0.1:25565", WiwineMenuScreen.serverIp(), "tests never reach another address");
        ModHost.run("leave", "tick");
        openMenu();
        has(clickText("ВЫХОД"), "stop");
        // A purchase made while out of the world prints a connect to the configured server instead
        // of the command.
        has(clickText("ТОРГОВЛЯ", "PACA + 6Б47"), "connect 127.0.0.1:25565");
        ModHost.run("join");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < 80; i++) out.addAll(hook());
        // After joining, eighty hook calls print nothing once empty lines are dropped.
        assertEquals(List.of(), out.stream().filter(l -> !l.isEmpty()).toList());
        // On the 81st tick: sent, the menu closed, and (just connected) opened again.
        assertEquals(List.of("command trigger buy_paca set 1", "screen none", MENU), hook());
    }

    @Test @Order(3)
    void chatHookHidesSquadAndServerLinesAndHandsThemToTheMenu() throws Exception {
        ModHost.run("join", "tick");
        hook();
        // Of the four chat lines only the plain one reaches chat; the invite and the server lines
        // are hidden.
        assertEquals(List.of("chat hello"), ModHost.run("chat hello", "chat [SQ]I|Bob|1", "chat VER 3", "chat BUSY"));
        assertEquals(List.of(MENU), hook(), "the invite opens the menu");
        seen(ModHost.run("frame"), "ПРИГЛАШЕНИЕ В СКВАД", "Bob", "АРЕНА 2", "ВСЕ АРЕНЫ ЗАНЯТЫ");
        var joined = clickText("ПРИНЯТЬ");
        // Accepting replies to the inviter by private message with the player's own name.
        assertEquals("command msg Bob [SQ]A|Player", joined.get(0));
        seen(joined, "ЛИДЕР: Bob");
        // A raid start from anyone but the leader prints nothing.
        assertEquals(List.of(""), whisper("Mallory", "[SQ]S|2"), "only the leader starts the raid");
        // A kick from someone who is not the leader leaves the squad unchanged, as the next frame
        // shows.
        whisper("Mallory", "[SQ]K|Player");
        seen(ModHost.run("frame"), "ЛИДЕР: Bob");
        // SLOT 1 from the server starts raid 1 and closes the menu.
        assertEquals(List.of("command trigger start_raid1 set 1", "screen none"), ModHost.run("chat SLOT 1"));
        // A kick sent by the leader does take the player out of the squad.
        whisper("Bob", "[SQ]K|Player");
        openMenu();
        seen(ModHost.run("frame"), "ВЫ ВНЕ СКВАДА");
    }

    @Test @Order(4)
    void leaderInvitesFromThePlayerListAndDisbands() throws Exception {
        ModHost.run("join", "tick");
        // Adds Alice to the host's player list so she appears among the invite choices.
        mc().method_1562().playerList.add(new class_640(new com.mojang.authlib.GameProfile(java.util.UUID.randomUUID(), "Alice")));
        openMenu();
        var invited = clickText("ПОБЕГ ИЗ ВИВАЙНА", "СКВАД", "+ ДОБАВИТЬ", "Alice");
        // Only the start of the invite line is checked, up to its last separator.
        assertTrue(invited.get(0).startsWith("command msg Alice [SQ]I|Player|"), invited.toString());
        seen(invited, "ВЫ — ЛИДЕР");
        seen(ModHost.run("chat [SQ]A|Carl", "frame"), "Carl");
        mc().method_1562().playerList.add(new class_640(new com.mojang.authlib.GameProfile(java.util.UUID.randomUUID(), "Dave")));
        assertTrue(clickText("+ ДОБАВИТЬ", "Dave").get(0).startsWith("command msg Dave [SQ]I|Player|"));
        // Dave declines, so disbanding sends kicks only to Alice and Carl.
        ModHost.run("chat [SQ]D|Dave");
        assertEquals(List.of("command msg Alice [SQ]K|Alice", "command msg Carl [SQ]K|Carl"),
                clickText("РАСПУСТИТЬ СКВАД").stream().filter(l -> l.startsWith("command")).toList(), "a declined invite frees its slot");
    }

    @Test @Order(5)
    void inviteAnsweredInTheOpenMenuDoesNotReopenItOverTheRaid() throws Exception {
        ModHost.run("join", "tick");
        openMenu();
        ModHost.run("chat [SQ]I|Bob|1");
        seen(clickText("ПРИНЯТЬ"), "ЛИДЕР: Bob");
        // The raid start from the leader closes the menu the invite was answered in.
        assertEquals(List.of("command trigger start_raid2 set 1", "screen none"), ModHost.run("chat [SQ]S|2"));
        assertEquals(List.of(""), hook(), "the raid start keeps the menu closed");
    }

    /** Last: once the server reported a newer version, every later tick forces the update screen. */
    @Test @Order(99)
    void newerServerVersionForcesTheUpdateScreen() throws Exception {
        ModHost.run("join", "tick");
        hook();
        // The version line is hidden from chat.
        assertEquals(List.of(""), ModHost.run("chat VER 12"));
        assertEquals(List.of(UPDATE), hook());
        seen(ModHost.run("frame"), "ОБНОВИТЕ МОД", "Версия сервера: 12   ·   ваша устарела", "СКАЧАТЬ НОВУЮ ВЕРСИЮ");
        // Clicks on the update screen do not change the screen.
        assertFalse(ModHost.run("click 5 5", "frame").stream().anyMatch(l -> l.startsWith("screen")));
        assertEquals(List.of("screen none"), ModHost.run("press 256"));
        // Escape closes it, but the next tick forces it open again.
        assertEquals(List.of(UPDATE), hook());
    }
}
