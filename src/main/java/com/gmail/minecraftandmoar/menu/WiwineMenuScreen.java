/*
 * A full-screen custom menu that replaces the title screen (class_442) and can be reopened
 * in-world with the M key. It draws its pages by hand and turns clicks into server trigger
 * commands. clientTick must run every client tick: it decides when to open the menu, sends a
 * queued command once the world is joined, and shows only the update screen once the server
 * reports a newer version. Each render records clickable rectangles with action codes, which
 * method_25402 matches and click dispatches. Squad state lives in static fields and is kept in
 * step between players by private messages tagged [SQ], which onChat parses; onServerText reacts
 * to VER, SLOT and BUSY lines.
 */
package com.gmail.minecraftandmoar.menu;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.class_11909;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_412;
import net.minecraft.class_429;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_639;
import net.minecraft.class_640;
import net.minecraft.class_642;

import org.lwjgl.glfw.GLFW;

/**
 * Overrides the render hook (method_25394) and the mouse-press hook (method_25402) of class_437.
 * Most state is static, so it survives the screen being closed and rebuilt, while page and the hit
 * tables belong to each instance.
 */
public class WiwineMenuScreen extends class_437 {

    /**
     * Default remote address in host:port form. serverIp returns it when eftmod.server is unset,
     * and resolveAddress falls back to it when no LAN entry answers.
     */
    public static final String SERVER_IP = "203.0.113.10:25565";

    /**
     * LAN candidates that resolveAddress probes in order outside remote-only mode. The first one
     * that accepts a TCP connection within 250 ms is used.
     */
    public static final String[] LAN_IPS = {"192.168.1.230:25565", "192.168.1.1:25565"};

    /** The one server setting: the system property eftmod.server (host or host:port, port 25565 when
     *  left out) replaces both SERVER_IP and the LAN_IPS probe list; unset, those values are used. */
    public static final String SERVER_PROPERTY = "eftmod.server";
    /**
     * Reads the property on every call, so a value set at runtime applies from the next resolve. A
     * blank value counts as unset, and a value with no colon gets the default port, e.g. host
     * becomes host:25565. Any value that already contains a colon is returned as typed.
     */
    private static String serverSetting(){
        String s = System.getProperty(SERVER_PROPERTY);
        if (s == null || s.isBlank()) return null;
        s = s.trim();
        return s.indexOf(':') < 0 ? s + ":25565" : s;
    }
    public static String serverIp(){ String s = serverSetting(); return s != null ? s : SERVER_IP; }
    /**
     * With the property set, the probe list is just that one entry, so automatic mode probes it
     * and then falls back to the same address.
     */
    public static String[] lanIps(){ String s = serverSetting(); return s != null ? new String[]{s} : LAN_IPS; }

    /**
     * Tag for squad protocol messages. onChat ignores any line without it and splits whatever
     * follows it into kind|field|field.
     */
    private static final String SQ = "[SQ]";

    /**
     * Command waiting for a connection. run sets it while disconnected, a later run replaces it,
     * and clientTick sends it after the delay counted in pendingDelay.
     */
    private static String pendingCommand = null;
    /**
     * Set by connectToServer, so the first tick in-world with no screen open brings this menu
     * back.
     */
    private static boolean justConnected = false;
    private static boolean loggedFrame = false;

    /**
     * The M key state from the previous tick, so the menu opens on the press itself and not on
     * every tick the key stays down.
     */
    private static boolean menuKeyHeld = false;

    private static int pendingDelay = 0;

    /**
     * 0 shows as automatic, 1 as LAN, 2 as remote, cycled by action 44. resolveAddress treats 2 as
     * remote-only and probes the LAN list for any other value.
     */
    private static int netMode = 0;

    /**
     * Member names in display order. Every add path checks for fewer than 5 entries, and every
     * reset puts this player back in as the only entry.
     */
    private static final List<String> squad = new ArrayList<>();
    /**
     * Empty when not in a squad, and equal to me() when this client leads.
     */
    private static String leaderName = "";
    /**
     * Arena slot 0..2, set by onSlot or taken from an accepted invite. It is -1 until one is
     * known, and it is sent as the third field of outgoing invites.
     */
    private static int squadSlot = -1;
    /**
     * Inviter whose invite is still unanswered. While it is non-null, render draws the popup over
     * the page and method_25402 consumes every click.
     */
    private static String pendingInviter = null;
    private static int pendingInviteSlot = -1;
    /**
     * Set when an invite arrives, so clientTick can open the menu once no other screen is in the
     * way.
     */
    private static boolean inviteWantsOpen = false;
    private static String selfName = "";

    private static String notice = "";
    /**
     * Wall-clock millisecond time until which render still shows notice.
     */
    private static long noticeUntil = 0;

    /**
     * Compared with the number after VER in server text. A larger server number forces the update
     * screen.
     */
    private static final int MOD_VERSION = 11;
    private static boolean updateRequired = false;
    private static int serverVersion = 0;

    /**
     * The most recently constructed menu. run uses it to start a connection when a command is
     * issued while disconnected; with no menu ever built, such a command is dropped.
     */
    private static WiwineMenuScreen current = null;

    /**
     * 0 main, 1 raid, 2 character, 3 trade, 4 hideout, 5 squad. Any other value shows the
     * online-player invite list, which action 48 reaches by setting 6.
     */
    private int page = 0;

    // clickable regions collected during render, each with its action code
    private final int[] hx1 = new int[64], hy1 = new int[64], hx2 = new int[64], hy2 = new int[64], hact = new int[64];
    /**
     * Number of hit entries used this frame. render resets it to zero, and hit stops adding once
     * all 64 slots are filled.
     */
    private int hits = 0;

    /**
     * Colors are ARGB ints, so the top byte is alpha and 0xFF means fully opaque.
     */
    private static final int BG_TOP = 0xFF0B1114, BG_BOT = 0xFF04070A;
    private static final int ORANGE = 0xFFC2571A, ORANGE_HI = 0xFFFFB25C;
    private static final int TEXT = 0xFFC6CBCF, TEXT_DIM = 0xFF7C848A, WHITE = 0xFFE8ECEF, GREEN = 0xFF8FBF6A, RED = 0xFFD05A4A;

    /**
     * Registers itself as current, and seeds the squad with the local name when the list is empty,
     * so a fresh session shows a squad of one.
     */
    public WiwineMenuScreen(){
        super(class_2561.method_43470("Escape From Wiwine"));
        current = this;
        if (squad.isEmpty()) squad.add(self());
    }
    /**
     * Falls back to "ВЫ" when the client or the method_53462 result is null, or when any lookup
     * throws.
     */
    private static String self(){
        try{ class_310 c = class_310.method_1551(); if (c==null || c.method_53462()==null) return "ВЫ"; return c.method_53462().name(); }
        catch(Throwable t){ return "ВЫ"; }
    }
    /**
     * Caches the first name self() returns, including the fallback, because only an empty cache
     * triggers a new lookup.
     */
    private static String me(){ if (selfName.isEmpty()) selfName = self(); return selfName; }
    private static boolean inSquad(){ return leaderName != null && !leaderName.isEmpty(); }
    private static boolean isLeader(){ return inSquad() && leaderName.equals(me()); }
    /**
     * Keeps s on screen for 4000 ms. render compares noticeUntil with the clock on every frame.
     */
    private static void notify(String s){ notice = s; noticeUntil = System.currentTimeMillis() + 4000; }

    /**
     * The checks run in a fixed order. A pending update blocks everything else. Next, a queued
     * command is counted toward sending. Then a pending invite, the title screen, a fresh
     * connection, or an M press opens this menu, and only the first of these that applies acts.
     */
    public static void clientTick(class_310 client){
        WiwineChatHook.ensureRegistered();
        if (updateRequired){
            // The update screen is only created when it isn't already showing, so it isn't rebuilt
            // on every tick.
            if (!(client.field_1755 instanceof WiwineUpdateScreen)) client.method_1507(new WiwineUpdateScreen(serverVersion));
            return;
        }

        if (pendingCommand != null && client.field_1724 != null && client.method_1562() != null){
            // The counter advances only while field_1724 and the method_1562 object are present.
            // On tick 81 the command goes out and the screen closes, e.g. at 20 ticks per second
            // that is about four seconds after joining.
            pendingDelay++;
            if (pendingDelay > 80){
                client.method_1562().method_45730(pendingCommand);
                pendingCommand = null; pendingDelay = 0;
                client.method_1507(null);
            }
        }
        // An invite that arrived while another screen was open waits here until the player is
        // in-world with no screen, then the menu opens and draws the popup.
        if (inviteWantsOpen && client.field_1724 != null && client.field_1755 == null){
            inviteWantsOpen = false;
            client.method_1507(new WiwineMenuScreen());
            return;
        }
        // Whenever class_442 becomes the current screen, this menu replaces it on the next tick.
        if (client.field_1755 instanceof class_442){
            client.method_1507(new WiwineMenuScreen());
        } else if (justConnected && client.field_1724 != null && client.field_1755 == null){
            justConnected = false;
            client.method_1507(new WiwineMenuScreen());
        } else if (client.field_1755 == null && client.field_1724 != null){
            try{
                // Reads the key straight from the window handle. Any failure is swallowed, so key
                // polling can never end the tick with an exception.
                boolean held = GLFW.glfwGetKey(client.method_22683().method_4490(), GLFW.GLFW_KEY_M) == GLFW.GLFW_PRESS;
                if (held && !menuKeyHeld) client.method_1507(new WiwineMenuScreen());
                menuKeyHeld = held;
            }catch(Throwable ignored){}
        } else {
            // While another screen is open the held state is cleared, so the first press after it
            // closes counts as a new press.
            menuKeyHeld = false;
        }
    }

    /**
     * Splits at the last colon. With no colon, substring gets -1 and throws, and like any refused
     * or timed-out connect this returns false. The finally block closes the socket whether or not
     * the connect succeeded.
     */
    private static boolean reachable(String hostPort){
        try{
            int i = hostPort.lastIndexOf(':');
            String host = hostPort.substring(0, i);
            int port = Integer.parseInt(hostPort.substring(i+1));
            Socket s = new Socket();
            try{ s.connect(new InetSocketAddress(host, port), 250); return true; }
            finally{ s.close(); }
        }catch(Throwable e){ return false; }
    }
    /**
     * Can block on the calling thread for up to 250 ms per LAN entry, e.g. two unreachable
     * defaults cost about half a second before the remote address is returned.
     */
    public static String resolveAddress(){
        if (netMode == 2) return serverIp();
        for (String a : lanIps()) if (reachable(a)) return a;
        return serverIp();
    }

    private static boolean connected(){ class_310 c = class_310.method_1551(); return c != null && c.method_1562() != null && c.field_1724 != null; }
    /**
     * Resolves the address first, then sets justConnected, then hands a server entry to
     * class_412.method_36877 with this screen as its parent. Setting the flag before the call is
     * what makes clientTick reopen the menu after joining.
     */
    private void connectToServer(){
        class_310 mc = class_310.method_1551();
        if (mc == null) return;
        String address = resolveAddress();
        class_642 info = new class_642("Tarkcraft", address, class_642.class_8678.field_45611);
        class_639 parsed = class_639.method_2950(address);
        justConnected = true;
        class_412.method_36877(this, mc, parsed, info, false, null);
    }

    /**
     * Sends cmd at once when connected. Otherwise it queues cmd, overwriting any earlier queued
     * command, restarts the delay, and starts connecting through the current menu.
     */
    private static void run(String cmd){
        if (connected()) class_310.method_1551().method_1562().method_45730(cmd);
        else if (current != null){ pendingCommand = cmd; pendingDelay = 0; current.connectToServer(); }
    }

    /**
     * Sends a msg command whose body starts with the tag, e.g. whisper(m, "S|0") sends "msg m
     * [SQ]S|0". Does nothing when disconnected or when the target is null or empty.
     */
    private static void whisper(String to, String body){
        if (!connected() || to == null || to.isEmpty()) return;
        class_310.method_1551().method_1562().method_45730("msg " + to + " " + SQ + body);
    }

    /**
     * Squad members who aren't the leader only get a notice. Solo players and leaders send the
     * queue trigger.
     */
    private static void requestRaid(){
        if (inSquad() && !isLeader()){ notify("РЕЙД НАЧИНАЕТ ЛИДЕР"); return; }
        run("trigger qa set 1");
    }

    /**
     * Records the slot, tells the squad if this client leads, asks the server for that arena's
     * start trigger, then closes the screen. It is reached from a server SLOT line and from a
     * leader's S message, so members fire the same trigger for the slot their leader got.
     */
    private static void onSlot(int slot){
        squadSlot = slot;
        broadcastStart(slot);
        run("trigger start_raid" + slot + " set 1");
        try{ class_310 mc = class_310.method_1551(); if (mc != null) mc.method_1507(null); }catch(Throwable ignored){}
    }
    /**
     * Each other member receives S|slot. When that message reaches a member, their own call here
     * returns at the leader check, so the start is not passed on again.
     */
    private static void broadcastStart(int slot){
        if (!isLeader()) return;
        for (String m : squad){
            if (m.equals(me())) continue;
            whisper(m, "S|" + slot);
        }
    }

    /**
     * A leader sends every other member K|theirName, which their onChat treats as their own
     * removal. A member sends K|ownName to the leader, who drops that name. Either way the local
     * state ends as a squad of one.
     */
    private static void leaveSquad(){
        if (!inSquad()) return;
        if (isLeader()){
            for (String m : new ArrayList<>(squad)){
                if (m.equals(me())) continue;
                whisper(m, "K|" + m);
            }
            notify("СКВАД РАСПУЩЕН");
        } else {
            whisper(leaderName, "K|" + me());
            notify("ВЫ ВЫШЛИ ИЗ СКВАДА");
        }
        leaderName = ""; squad.clear(); squad.add(me());
    }
    /** from: the player who sent the line, null for the server's own lines; a squad step counts only from the player it concerns. */
    public static void onChat(String msg, String from){
        if (msg == null) return;
        // The tag may appear anywhere in the line, so any text the chat adds in front of it is
        // skipped. A colon right after the tag is also dropped.
        int t = msg.indexOf(SQ);
        if (t < 0) return;
        String body = msg.substring(t + SQ.length()).trim();
        if (body.startsWith(":")) body = body.substring(1).trim();
        // Fields split on |, e.g. "I|lead|0" gives kind I, leader lead and slot 0. A body with
        // fewer than two fields is ignored.
        String[] p = body.split("\\|");
        if (p.length < 2) return;
        String k = p[0].trim();
        // by is the only sender whose message counts. For S, and for a K that names this player,
        // it is the leader; otherwise it is the name in the second field, so A|x must come from x.
        // With from null, meaning server text, the check is skipped.
        String by = k.equals("S") || (k.equals("K") && p[1].trim().equals(me())) ? leaderName : p[1].trim();
        if (from != null && (by.isEmpty() || !from.equals(by))) return;
        if (k.equals("I") && p.length >= 3){
            String leader = p[1].trim();
            int inviterSlot = -1;
            try{ inviterSlot = Integer.parseInt(p[2].trim()); }catch(Throwable ignored){}
            // An invite is ignored while already in a squad, or when it names this player as the
            // leader.
            if (inSquad()) return;
            if (leader.isEmpty() || leader.equals(me())) return;
            pendingInviter = leader;
            // Slots above 2 become -1. Negative values pass through unchanged, and the popup hides
            // the arena line for any negative slot.
            pendingInviteSlot = inviterSlot > 2 ? -1 : inviterSlot;
            inviteWantsOpen = true;
        } else if (k.equals("A")){
            // Only the leader adds joiners. The duplicate check and the cap of 5 keep the list
            // within the five rows renderSquad draws.
            if (!isLeader()) return;
            String who = p[1].trim();
            if (!who.isEmpty() && !squad.contains(who) && squad.size() < 5) squad.add(who);
        } else if (k.equals("D")){
            // a declined invite frees the squad slot held for that player
            String who = p[1].trim();
            if (isLeader() && !who.equals(me())) squad.remove(who);
        } else if (k.equals("K")){
            String who = p[1].trim();
            // A K naming this player ends membership whatever role this client had. A K naming
            // someone else is acted on only by the leader, who drops that name.
            if (who.equals(me())){
                boolean wasLeader = isLeader();
                leaderName = ""; squad.clear(); squad.add(me());
                if (wasLeader) notify("СКВАД РАСПУЩЕН"); else notify("ВЫ ВНЕ СКВАДА");
            } else if (isLeader()){
                squad.remove(who);
            }
        } else if (k.equals("S")){
            if (p.length < 2) return;
            // A slot field that isn't a number leaves slot at 0, so arena 0 starts. The range
            // check then drops anything outside 0..2 before onSlot runs.
            int slot = 0;
            try{ slot = Integer.parseInt(p[1].trim()); }catch(Throwable ignored){}
            if (slot < 0 || slot > 2) return;
            squadSlot = slot;
            onSlot(slot);
        }
    }

    /**
     * VER is tested first and returns, so a line containing both VER and SLOT is handled only as a
     * version notice. SLOT takes the first single digit after the word, e.g. "SLOT 12" gives slot
     * 1.
     */
    public static void onServerText(String text){
        if (text == null) return;
        if (text.contains("VER ")){
            int idx = text.indexOf("VER ");
            int v = -1;
            StringBuilder sb = new StringBuilder();
            // Collects the digits straight after "VER ". If there are none the string is empty,
            // parseInt throws and v stays -1, which never requires an update.
            for (int i = idx + 4; i < text.length(); i++){
                char ch = text.charAt(i);
                if (ch >= '0' && ch <= '9') sb.append(ch); else break;
            }
            try{ v = Integer.parseInt(sb.toString()); }catch(Throwable ignored){}
            // Nothing in this class clears the flag again, so from here on clientTick shows only
            // the update screen.
            if (v > MOD_VERSION){ serverVersion = v; updateRequired = true; System.out.println("[WIWINE] update required: server " + v + " > client " + MOD_VERSION); }
            return;
        }
        if (text.contains("SLOT")){
            int idx = text.indexOf("SLOT");
            int slot = -1;
            for (int i = idx + 4; i < text.length(); i++){ char ch = text.charAt(i); if (ch >= '0' && ch <= '9'){ slot = ch - '0'; break; } }
            if (slot >= 0 && slot <= 2) onSlot(slot);
        } else if (text.contains("BUSY")){
            notify("ВСЕ АРЕНЫ ЗАНЯТЫ");
        }
    }

    private void fill(class_332 g, int x1, int y1, int x2, int y2, int color){ g.method_25294(x1, y1, x2, y2, color); }
    private void grad(class_332 g, int x1, int y1, int x2, int y2, int top, int bot){ g.method_25296(x1, y1, x2, y2, top, bot); }
    private void ctext(class_332 g, String s, int cx, int y, int color){ g.method_27534(field_22793, class_2561.method_43470(s), cx, y, color); }
    private void ltext(class_332 g, String s, int x, int y, int color){ g.method_27535(field_22793, class_2561.method_43470(s), x, y, color); }
    /**
     * Puts one space between characters, e.g. "AB C" becomes "A B   C".
     */
    private static String spaced(String s){ StringBuilder sb = new StringBuilder(); for (int i = 0; i < s.length(); i++){ if (i > 0) sb.append(' '); sb.append(s.charAt(i)); } return sb.toString(); }
    private boolean over(int mx, int my, int x1, int y1, int x2, int y2){ return mx >= x1 && mx <= x2 && my >= y1 && my <= y2; }
    /**
     * Stores rectangles in draw order, and anything past 64 is dropped without notice.
     * method_25402 tests entries in the same order, so where regions overlap the first one drawn
     * wins.
     */
    private void hit(int x1, int y1, int x2, int y2, int a){ if (hits >= hx1.length) return; hx1[hits]=x1; hy1[hits]=y1; hx2[hits]=x2; hy2[hits]=y2; hact[hits]=a; hits++; }

    // 5x7 pixel font for the logo letters
    private void glyph(class_332 g, char ch, int ox, int oy, int sc, int col){
        // Each row string marks the filled cells of the 5x7 grid, and each '1' becomes a sc by sc
        // block. Letters other than W, I, N and E draw nothing.
        String[] rows;
        switch(ch){
            case 'W': rows = new String[]{"10001","10001","10001","10101","10101","11011","10001"}; break;
            case 'I': rows = new String[]{"11111","00100","00100","00100","00100","00100","11111"}; break;
            case 'N': rows = new String[]{"10001","11001","10101","10011","10001","10001","10001"}; break;
            case 'E': rows = new String[]{"11111","10000","10000","11110","10000","10000","11111"}; break;
            default: return;
        }
        for (int r = 0; r < 7; r++) for (int c = 0; c < 5; c++) if (rows[r].charAt(c) == '1') fill(g, ox + c*sc, oy + r*sc, ox + c*sc + sc - 1, oy + r*sc + sc - 1, col);
    }
    private void logo(class_332 g, String s, int cx, int y, int sc, int col){
        // Width is five cells per letter plus a one-cell gap between letters. For example six
        // letters at scale 6 give 180 + 30 = 210, so drawing starts 105 left of cx.
        int w = s.length()*5*sc + (s.length()-1)*sc;
        int x = cx - w/2;
        for (int i = 0; i < s.length(); i++) glyph(g, s.charAt(i), x + i*(6*sc), y, sc, col);
    }

    @Override
    public void method_25394(class_332 g, int mx, int my, float d){
        // The hit list is rebuilt from empty on every frame, so only what the current page draws
        // is clickable.
        hits = 0;
        int W = this.field_22789, H = this.field_22790;
        if (!loggedFrame){ loggedFrame = true; System.out.println("[WIWINE] first frame " + W + "x" + H); }
        grad(g, 0, 0, W, H, BG_TOP, BG_BOT);
        // Faint one-pixel stripes every 4 pixels, drawn over the background gradient.
        for (int y = 0; y < H; y += 4) fill(g, 0, y, W, y + 1, 0x11000000);
        grad(g, 0, 0, W, 70, 0x99000000, 0x00000000);
        grad(g, 0, H - 90, W, H, 0x00000000, 0x99000000);
        if (page == 0) renderMain(g, mx, my, W, H);
        else if (page == 1) renderRaid(g, mx, my, W, H);
        else if (page == 2) renderCharacter(g, mx, my, W, H);
        else if (page == 3) renderTrade(g, mx, my, W, H);
        else if (page == 4) renderHideout(g, mx, my, W, H);
        else if (page == 5) renderSquad(g, mx, my, W, H);
        else renderInviteList(g, mx, my, W, H);
        // The notice is drawn only while the clock is before noticeUntil.
        if (notice != null && !notice.isEmpty() && System.currentTimeMillis() < noticeUntil) ctext(g, notice, W/2, H - 40, ORANGE_HI);
        // The popup is drawn last so it covers the page, and drawing it stores the button
        // rectangles the click handler reads.
        if (pendingInviter != null) renderInvitePopup(g, mx, my, W, H);
    }

    private void header(class_332 g, int W, int H){
        int cx = W/2, top = 24;
        ctext(g, "BETA TESTING", cx, top, 0xFF8D9498);
        ctext(g, spaced("ESCAPE FROM"), cx, top + 13, 0xFFDDE2E5);
        logo(g, "WIWINE", cx, top + 28, 6, 0xFFC6D0D5);
        fill(g, cx - 110, top + 72, cx + 110, top + 73, 0x88C2571A);
        int bx = W - 150, by = top + 12;
        fill(g, bx - 26, by, bx + 26, by + 2, 0x88C2571A);
        fill(g, bx - 18, by + 2, bx + 18, by + 4, 0x88C2571A);
        fill(g, bx - 10, by + 4, bx + 10, by + 12, 0x66C2571A);
        fill(g, bx - 18, by + 12, bx + 18, by + 14, 0x88C2571A);
        fill(g, bx - 26, by + 14, bx + 26, by + 16, 0x88C2571A);
        fill(g, bx - 2, by + 6, bx + 2, by + 10, ORANGE);
    }

    private void warning(class_332 g, int W){
        // The banner is at most 660 wide, and on narrow windows it keeps 30 px from each edge.
        int top = 108, w = Math.min(660, W - 60), left = (W - w)/2, right = left + w;
        fill(g, left, top, right, top + 46, ORANGE);
        fill(g, left, top, right, top + 1, 0xFFE07A34);
        fill(g, left, top + 45, right, top + 46, 0xFF7E3A11);
        fill(g, left + 12, top + 12, left + 26, top + 26, 0xFF2A1608);
        ctext(g, "!", left + 19, top + 15, 0xFFE8823C);
        ltext(g, "Внимание! Это бета-версия Escape from Wiwine для тестирования.", left + 34, top + 11, 0xFF191008);
        ltext(g, "Не финальное качество. Спасибо за поддержку, Мирон!", left + 34, top + 25, 0xFF2A1A0C);
    }

    /**
     * Six rows 30 px apart, starting at y 172. When connected, the last row returns to the game
     * (action 7); otherwise it quits (action 5).
     */
    private void renderMain(class_332 g, int mx, int my, int W, int H){
        header(g, W, H);
        warning(g, W);
        int cx = W/2, y0 = 172;
        boolean con = connected();
        String[] labels = con ? new String[]{"ПОБЕГ ИЗ ВИВАЙНА","ПЕРСОНАЖ","ТОРГОВЛЯ","УБЕЖИЩЕ","МЕНЮ","ВЕРНУТЬСЯ В ИГРУ"}
                              : new String[]{"ПОБЕГ ИЗ ВИВАЙНА","ПЕРСОНАЖ","ТОРГОВЛЯ","УБЕЖИЩЕ","МЕНЮ","ВЫХОД"};
        int[] acts = con ? new int[]{1,2,3,4,50,7} : new int[]{1,2,3,4,50,5};
        for (int i = 0; i < labels.length; i++){
            int y = y0 + i*30;
            int x1 = cx - 190, x2 = cx + 190;
            boolean hov = over(mx, my, x1, y - 8, x2, y + 13);
            if (hov){ fill(g, x1, y - 8, x2, y + 13, 0x22FFFFFF); fill(g, x1, y - 8, x1 + 2, y + 13, ORANGE); }
            ctext(g, labels[i], cx, y, hov ? ORANGE_HI : TEXT);
            hit(x1, y - 8, x2, y + 13, acts[i]);
        }
    }

    private void pageFrame(class_332 g, int W, String title){
        int cx = W/2;
        ctext(g, title, cx, 26, WHITE);
        fill(g, cx - 140, 40, cx + 140, 41, 0x55C2571A);
    }

    /**
     * Of three arena cards only the first is unlocked and registers a hit, with action 43, which
     * click ignores. Card width is at most 190 and otherwise a third of the width minus 100, e.g.
     * a 460-wide window gives 120.
     */
    private void renderRaid(class_332 g, int mx, int my, int W, int H){
        pageFrame(g, W, "ПОБЕГ ИЗ ВИВАЙНА");
        String[] titles = {"БУНКЕР «ЗАВОД 13»","ТАМОЖНЯ","ЛЕС"};
        String[] subs   = {"ДОСТУПНА","ЗАКРЫТО","ЗАКРЫТО"};
        int cw = Math.min(190, (W - 100) / 3);
        int tot = cw*3 + 30;
        int left = (W - tot)/2;
        int y = 62, h = 64;
        for (int i = 0; i < 3; i++){
            int cx1 = left + i*(cw + 15), cx2 = cx1 + cw, midx = (cx1 + cx2)/2;
            boolean locked = i > 0;
            boolean hov = over(mx, my, cx1, y, cx2, y + h);
            fill(g, cx1, y, cx2, y + h, hov && !locked ? 0x26FFFFFF : 0x1AFFFFFF);
            fill(g, cx1, y, cx2, y + 2, locked ? 0xFF3A3F42 : (hov ? ORANGE : 0xFF6C7478));
            ctext(g, titles[i], midx, y + 14, locked ? 0xFF5A6165 : (hov ? ORANGE_HI : TEXT));
            ctext(g, subs[i], midx, y + 34, locked ? 0xFF4A5054 : GREEN);
            if (!locked) hit(cx1, y, cx2, y + h, 43);
        }
        int sy = y + h + 20;
        ltext(g, "СКВАД  " + squad.size() + "/5", 40, sy, ORANGE_HI);
        fill(g, 40, sy + 14, W - 40, sy + 15, 0x33FFFFFF);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < squad.size(); i++){ if (i > 0) sb.append("   ·   "); sb.append(squad.get(i)); }
        ltext(g, sb.toString(), 40, sy + 24, TEXT);
        int by = sy + 52;
        button(g, mx, my, 40, by, 160, 22, "СКВАД", 45);
        button(g, mx, my, 210, by, 130, 22, "СЕТЬ: " + (netMode==0?"АВТО":netMode==1?"LAN":"WAN"), 44);
        button(g, mx, my, 40, by + 28, 160, 22, "< НАЗАД", 6);
        button(g, mx, my, 210, by + 28, 130, 22, "ПОКИНУТЬ РЕЙД", 83);
        int qx = W - 250, qw = 210, qh = 50;
        boolean qhov = over(mx, my, qx, by, qx + qw, by + qh);
        // only a solo player or the squad leader may start the raid
        boolean canQa = !inSquad() || isLeader();
        fill(g, qx, by, qx + qw, by + qh, canQa ? (qhov ? 0xFFD06A22 : ORANGE) : 0xFF3A3F42);
        if (canQa) fill(g, qx, by, qx + qw, by + 1, 0xFFFFC07A);
        ctext(g, canQa ? "В РЕЙД" : "ЖДЁМ ЛИДЕРА", qx + qw/2, by + 18, canQa ? 0xFF1A1008 : 0xFF8D9498);
        if (canQa) hit(qx, by, qx + qw, by + qh, 40);
    }

    /**
     * Always draws five rows, whatever the squad size. The leader gets a remove button beside each
     * other member, with action 60 plus the row index, which click maps back to the same index.
     */
    private void renderSquad(class_332 g, int mx, int my, int W, int H){
        pageFrame(g, W, "СКВАД");
        if (isLeader()) ltext(g, "ВЫ — ЛИДЕР", 40, 56, GREEN);
        else if (inSquad()) ltext(g, "ЛИДЕР: " + leaderName, 40, 56, GREEN);
        int y0 = 82;
        for (int i = 0; i < 5; i++){
            int y = y0 + i*24;
            fill(g, 40, y, W - 40, y + 20, 0x14FFFFFF);
            if (i < squad.size()){
                String m = squad.get(i);
                ltext(g, m + (m.equals(me()) ? "  (вы)" : ""), 52, y + 6, TEXT);
                if (isLeader() && !m.equals(me())) button(g, mx, my, W - 80, y + 1, 26, 18, "×", 60 + i);
            } else {
                ltext(g, "—", 52, y + 6, 0xFF4A5054);
            }
        }
        int by = y0 + 128;
        button(g, mx, my, 40, by, 170, 22, "+ ДОБАВИТЬ", 48);
        button(g, mx, my, 220, by, 150, 22, "< НАЗАД", 1);
        // The leave or disband button exists only while in a squad, and its label depends on
        // leadership.
        if (inSquad()){
            button(g, mx, my, 380, by, 200, 22, isLeader() ? "РАСПУСТИТЬ СКВАД" : "ПОКИНУТЬ СКВАД", 49);
        }
    }

    /**
     * Shows at most 8 names, with actions 70..77. click reads onlinePlayers again and indexes the
     * new list, so the invitee is whoever sits at that index at click time.
     */
    private void renderInviteList(class_332 g, int mx, int my, int W, int H){
        pageFrame(g, W, "КТО В СЕТИ");
        List<String> list = onlinePlayers();
        int y0 = 64;
        if (list.isEmpty()) ctext(g, "НИКОГО НЕТ", W/2, y0 + 20, TEXT_DIM);
        for (int i = 0; i < Math.min(8, list.size()); i++){
            int y = y0 + i*24;
            String name = list.get(i);
            boolean hov = over(mx, my, 40, y, W - 40, y + 20);
            fill(g, 40, y, W - 40, y + 20, hov ? 0x2AFFFFFF : 0x14FFFFFF);
            ltext(g, name, 52, y + 6, hov ? WHITE : TEXT);
            ltext(g, "ПРИГЛАСИТЬ", W - 150, y + 6, hov ? ORANGE_HI : TEXT_DIM);
            hit(40, y, W - 40, y + 20, 70 + i);
        }
        button(g, mx, my, 40, H - 64, 150, 22, "< НАЗАД", 45);
    }

    /**
     * Names come from the method_45732 entries, skipping null names, this player and current squad
     * members. On any failure the names gathered so far are returned.
     */
    private List<String> onlinePlayers(){
        List<String> out = new ArrayList<>();
        try{
            class_310 mc = class_310.method_1551();
            if (mc == null || mc.method_1562() == null) return out;
            Collection<class_640> entries = mc.method_1562().method_45732();
            if (entries == null) return out;
            for (class_640 e : entries){
                if (e.method_2966() == null) continue;
                String n = e.method_2966().name();
                if (n == null || n.equals(me()) || squad.contains(n)) continue;
                out.add(n);
            }
        }catch(Throwable ignored){}
        return out;
    }

    /**
     * Written by renderInvitePopup and read by method_25402. Before the popup has been drawn once
     * they are all zero.
     */
    private int popupX1, popupY1, popupX2, popupY2, popupDX1, popupDY1, popupDX2, popupDY2;
    private void renderInvitePopup(class_332 g, int mx, int my, int W, int H){
        fill(g, 0, 0, W, H, 0xAA000000);
        // The popup grows by 16 px to fit the arena line when the invite carries a slot.
        int pw = 340, ph = (pendingInviteSlot >= 0 ? 120 : 104);
        int left = (W - pw)/2, top = (H - ph)/2, right = left + pw, bottom = top + ph;
        fill(g, left, top, right, bottom, 0xF0101214);
        fill(g, left, top, right, top + 2, ORANGE);
        fill(g, left, bottom - 1, right, bottom, 0xFF2A2F33);
        ctext(g, "ПРИГЛАШЕНИЕ В СКВАД", (left + right)/2, top + 14, ORANGE_HI);
        ctext(g, pendingInviter, (left + right)/2, top + 34, WHITE);
        if (pendingInviteSlot >= 0) ctext(g, "АРЕНА " + (pendingInviteSlot + 1), (left + right)/2, top + 50, TEXT_DIM);
        int bw = 130, by = bottom - 44;
        boolean h1 = over(mx, my, left + 24, by, left + 24 + bw, by + 24);
        boolean h2 = over(mx, my, right - 24 - bw, by, right - 24, by + 24);
        fill(g, left + 24, by, left + 24 + bw, by + 24, h1 ? GREEN : 0xFF4E6B3C);
        ctext(g, "ПРИНЯТЬ", left + 24 + bw/2, by + 8, 0xFF10160C);
        fill(g, right - 24 - bw, by, right - 24, by + 24, h2 ? 0x66FFFFFF : 0x22FFFFFF);
        ctext(g, "ОТКЛОНИТЬ", right - 24 - bw/2, by + 8, TEXT);
        popupX1 = left + 24; popupY1 = by; popupX2 = left + 24 + bw; popupY2 = by + 24;
        popupDX1 = right - 24 - bw; popupDY1 = by; popupDX2 = right - 24; popupDY2 = by + 24;
    }
    private static Method invGetter = null, stackGetter = null;
    private static boolean invInitDone = false;
    // finds the inventory accessors by their return types; retried until both are found
    private static void initInv(){
        if (invInitDone) return;
        try{
            class_310 mc = class_310.method_1551();
            if (mc == null || mc.field_1724 == null) return;
            // Picks the first no-argument method returning class_1661 on the field_1724 object,
            // then the first one-int method returning class_1799 on its result. invInitDone is set
            // only when both are found, so a partial lookup runs again on the next call.
            for (Method m : mc.field_1724.getClass().getMethods()){
                if (m.getParameterCount() == 0 && m.getReturnType().getName().equals("net.minecraft.class_1661")){ invGetter = m; break; }
            }
            if (invGetter == null) return;
            Object inv = invGetter.invoke(mc.field_1724);
            for (Method m : inv.getClass().getMethods()){
                if (m.getParameterCount() == 1 && m.getParameterTypes()[0] == int.class && m.getReturnType().getName().equals("net.minecraft.class_1799")){ stackGetter = m; break; }
            }
            invInitDone = invGetter != null && stackGetter != null;
        }catch(Throwable ignored){}
    }
    /**
     * Returns null when the accessors are missing, the player is absent or the call fails. slot
     * draws null as an empty cell.
     */
    private static class_1799 stackAt(int idx){
        initInv();
        if (invGetter == null || stackGetter == null) return null;
        try{
            class_310 mc = class_310.method_1551();
            if (mc == null || mc.field_1724 == null) return null;
            Object inv = invGetter.invoke(mc.field_1724);
            return (class_1799) stackGetter.invoke(inv, idx);
        }catch(Throwable t){ return null; }
    }
    private static Method drawItemMethod = null;
    private static boolean drawInit = false;
    /**
     * Resolves the draw method only once, trying method_51427 and then method_51445. If neither
     * exists, no item is ever drawn and the lookup is not repeated.
     */
    private static void drawStack(class_332 g, class_1799 s, int x, int y){
        if (s == null) return;
        if (!drawInit){
            drawInit = true;
            try{ drawItemMethod = class_332.class.getMethod("method_51427", class_1799.class, int.class, int.class); }catch(Throwable t){}
            if (drawItemMethod == null){
                try{ drawItemMethod = class_332.class.getMethod("method_51445", class_1799.class, int.class, int.class); }catch(Throwable t){}
            }
        }
        if (drawItemMethod == null) return;
        try{ drawItemMethod.invoke(g, s, x, y); }catch(Throwable ignored){}
    }

    /**
     * Draws a 20 px framed cell. The label appears to its right only when the stack is null.
     */
    private void slot(class_332 g, int x, int y, class_1799 s, String label){
        fill(g, x, y, x + 20, y + 20, 0x22000000);
        fill(g, x, y, x + 20, y + 1, 0x33FFFFFF);
        fill(g, x, y + 19, x + 20, y + 20, 0x33FFFFFF);
        fill(g, x, y, x + 1, y + 20, 0x33FFFFFF);
        fill(g, x + 19, y, x + 20, y + 20, 0x33FFFFFF);
        if (s != null) drawStack(g, s, x + 2, y + 2);
        else if (label != null) ltext(g, label, x + 24, y + 6, 0xFF4A5054);
    }
    /**
     * Inventory indices read here are 36..39 for the four armor cells and 40 for the second hand.
     * Index 0 is shown as the held item and again in the bottom row, 9..35 fill three rows of
     * nine, and 0..8 fill the bottom row. The body figure and stash cells are plain shapes.
     */
    private void renderCharacter(class_332 g, int mx, int my, int W, int H){
        pageFrame(g, W, "ПЕРСОНАЖ");
        int px = 66, py = 62;
        int bodyW = 30;
        fill(g, px + bodyW - 16, py, px + bodyW + 10, py + 20, 0xFF2E353A);
        fill(g, px + bodyW - 20, py + 22, px + bodyW + 14, py + 62, 0xFF262D31);
        fill(g, px + bodyW - 28, py + 24, px + bodyW - 22, py + 58, 0xFF232A2E);
        fill(g, px + bodyW + 16, py + 24, px + bodyW + 22, py + 58, 0xFF232A2E);
        fill(g, px + bodyW - 18, py + 64, px + bodyW - 6, py + 104, 0xFF262D31);
        fill(g, px + bodyW, py + 64, px + bodyW + 12, py + 104, 0xFF262D31);
        ltext(g, "СНАРЯЖЕНИЕ", px - 8, py + 114, ORANGE_HI);
        int ax = 140, ay = 62;
        slot(g, ax, ay, stackAt(39), "ШЛЕМ");
        slot(g, ax, ay + 24, stackAt(38), "БРОНЯ");
        slot(g, ax, ay + 48, stackAt(37), "ШТАНЫ");
        slot(g, ax, ay + 72, stackAt(36), "БОТИНКИ");
        slot(g, ax, ay + 96, stackAt(40), "ВТОРАЯ РУКА");
        ltext(g, "В РУКАХ", ax, ay + 122, ORANGE_HI);
        slot(g, ax + 60, ay + 118, stackAt(0), "ПУСТО");
        int ivx = 236, ivy = 62, step = 22;
        ltext(g, "ИНВЕНТАРЬ", ivx, ivy - 12, ORANGE_HI);
        // Row r, column c reads index 9 + r*9 + c, e.g. row 2, column 8 reads 35.
        for (int r = 0; r < 3; r++) for (int c = 0; c < 9; c++) slot(g, ivx + c*step, ivy + r*step, stackAt(9 + r*9 + c), null);
        for (int c = 0; c < 9; c++) slot(g, ivx + c*step, ivy + 70, stackAt(c), null);
        button(g, mx, my, ivx, ivy + 108, 130, 22, "БИНТ  +8 HP", 81);
        button(g, mx, my, ivx + 140, ivy + 108, 130, 22, "IFAK  +16 HP", 82);

        int qx = W - 250, qy = 62;
        fill(g, qx - 8, qy - 12, W - 40, H - 90, 0x1AFFFFFF);
        ltext(g, "СКЛАД", qx, qy - 6, ORANGE_HI);
        ltext(g, "54 слота · личный", qx, qy + 10, TEXT_DIM);
        // Eight placeholder cells in two rows of four, 46 px apart across and 26 px down.
        for (int i = 0; i < 8; i++){
            fill(g, qx + (i%4)*46, qy + 28 + (i/4)*26, qx + (i%4)*46 + 40, qy + 28 + (i/4)*26 + 20, 0x22FFFFFF);
            fill(g, qx + (i%4)*46, qy + 28 + (i/4)*26, qx + (i%4)*46 + 40, qy + 28 + (i/4)*26 + 1, 0x44FFFFFF);
        }
        ltext(g, "ЛИЧНЫЙ СЕЙФ · 27", qx, qy + 88, TEXT_DIM);
        fill(g, qx, qy + 100, qx + 40, qy + 120, 0x22FFFFFF);
        button(g, mx, my, qx, qy + 132, 190, 26, "ОТКРЫТЬ СКЛАД", 41);

        button(g, mx, my, 40, H - 64, 150, 22, "< НАЗАД", 6);
    }
    /**
     * Row i registers action 20 + i, and click maps that to the i-th buy trigger in the same
     * order, so the two lists must stay aligned in length and order.
     */
    private void renderTrade(class_332 g, int mx, int my, int W, int H){
        pageFrame(g, W, "ТОРГОВЛЯ");
        String[][] items = {
            {"AK-74  ·  5.45x39","1200"},
            {"M870T  ·  12/70","900"},
            {"Makarov PM  ·  9x18","700"},
            {"Патроны 5.45x39 x60","90"},
            {"PACA + 6Б47","400"},
            {"IFAK x2","150"},
            {"Тушёнка x5","60"}
        };
        int y0 = 60;
        for (int i = 0; i < items.length; i++){
            int y = y0 + i*24;
            int x1 = 50, x2 = W - 50;
            boolean hov = over(mx, my, x1, y, x2, y + 21);
            fill(g, x1, y, x2, y + 21, hov ? 0x2AFFFFFF : 0x14FFFFFF);
            if (hov) fill(g, x1, y, x1 + 2, y + 21, ORANGE);
            ltext(g, items[i][0], x1 + 12, y + 7, hov ? WHITE : TEXT);
            ctext(g, items[i][1] + " ₽", x2 - 80, y + 7, GREEN);
            ltext(g, "КУПИТЬ", x2 - 46, y + 7, hov ? ORANGE_HI : TEXT_DIM);
            hit(x1, y, x2, y + 21, 20 + i);
        }
        int sy = y0 + items.length*24 + 8;
        fill(g, 50, sy, W - 50, sy + 1, 0x33FFFFFF);
        button(g, mx, my, 50, sy + 8, 240, 22, "ПРОДАТЬ ПРЕДМЕТ В РУКЕ", 42);
        ltext(g, "торговец скупает лут, стволы и снаряжение", 300, sy + 15, TEXT_DIM);
        button(g, mx, my, (W - 150)/2, H - 64, 150, 22, "< НАЗАД", 6);
    }

    /**
     * Row i registers action 30 + i, which click maps to the three upgrade triggers in the same
     * order.
     */
    private void renderHideout(class_332 g, int mx, int my, int W, int H){
        pageFrame(g, W, "УБЕЖИЩЕ");
        String[][] items = {{"HP I  ·  24 HP","3000"},{"HP II  ·  28 HP","6000"},{"СКОРОСТЬ +30%","2500"}};
        int y0 = 66;
        for (int i = 0; i < items.length; i++){
            int y = y0 + i*34;
            int x1 = 50, x2 = W - 50;
            boolean hov = over(mx, my, x1, y, x2, y + 28);
            fill(g, x1, y, x2, y + 28, hov ? 0x2AFFFFFF : 0x14FFFFFF);
            if (hov) fill(g, x1, y, x1 + 2, y + 28, ORANGE);
            ltext(g, items[i][0], x1 + 12, y + 10, hov ? WHITE : TEXT);
            ctext(g, items[i][1] + " ₽", x2 - 80, y + 10, GREEN);
            ltext(g, "УЛУЧШИТЬ", x2 - 60, y + 10, hov ? ORANGE_HI : TEXT_DIM);
            hit(x1, y, x2, y + 28, 30 + i);
        }
        button(g, mx, my, (W - 150)/2, H - 64, 150, 22, "< НАЗАД", 6);
    }
    /**
     * Takes a width and height measured from x and y, unlike fill, which takes two corners. It
     * registers the whole box as a hit region.
     */
    private void button(class_332 g, int mx, int my, int x, int y, int w, int h, String text, int act){
        boolean hov = over(mx, my, x, y, x + w, y + h);
        fill(g, x, y, x + w, y + h, hov ? 0x33FFFFFF : 0x1AFFFFFF);
        fill(g, x, y, x, y + h, hov ? ORANGE : 0xFF3A4145);
        ctext(g, text, x + w/2, y + (h - 8)/2, hov ? WHITE : TEXT);
        hit(x, y, x + w, y + h, act);
    }

    @Override
    public boolean method_25402(class_11909 c, boolean dbl){
        int mx = (int) c.comp_4798();
        int my = (int) c.comp_4799();
        if (pendingInviter != null){
            if (over(mx, my, popupX1, popupY1, popupX2, popupY2)){
                // Accepting sends A|me to the inviter, makes the inviter the leader and adopts
                // their slot. It also resets the local list to just this player, since the full
                // list is kept by the leader.
                whisper(pendingInviter, "A|" + me());
                leaderName = pendingInviter; squadSlot = pendingInviteSlot; squad.clear(); squad.add(me());
                pendingInviter = null; inviteWantsOpen = false;
                page = 5;
                return true;
            }
            if (over(mx, my, popupDX1, popupDY1, popupDX2, popupDY2)){
                // Declining sends D|me, and the leader's onChat then removes the name it had added
                // when inviting.
                whisper(pendingInviter, "D|" + me());
                pendingInviter = null; inviteWantsOpen = false;
                return true;
            }
            return true;
        }
        for (int i = 0; i < hits; i++){
            if (mx >= hx1[i] && mx <= hx2[i] && my >= hy1[i] && my <= hy2[i]){
                click(hact[i]);
                return true;
            }
        }
        return true;
    }
    /**
     * Maps action codes to page changes, server triggers or squad steps. Code 43 and any code not
     * listed do nothing.
     */
    private void click(int a){
        class_310 mc = class_310.method_1551();
        if (a == 1) page = 1;
        else if (a == 2) page = 2;
        else if (a == 3) page = 3;
        else if (a == 4) page = 4;
        else if (a == 5){ if (mc != null) mc.method_1592(); }
        else if (a == 6) page = 0;
        else if (a == 7){ if (mc != null) mc.method_1507(null); }
        else if (a >= 20 && a <= 26){
            run(new String[]{"trigger buy_ak set 1","trigger buy_mp set 1","trigger buy_pm set 1","trigger buy_ammo set 1","trigger buy_paca set 1","trigger buy_ifak set 1","trigger buy_food set 1"}[a - 20]);
        } else if (a == 42){
            run("trigger sell_hand set 1");
        } else if (a >= 30 && a <= 32){
            run(new String[]{"trigger up_hp1 set 1","trigger up_hp2 set 1","trigger up_spd set 1"}[a - 30]);
        } else if (a == 40) requestRaid();
        else if (a == 41) run("trigger go_stash set 1");
        else if (a == 81) run("trigger use_bandage set 1");
        else if (a == 82) run("trigger use_ifak set 1");
        else if (a == 83) run("trigger raid_exit set 1");
        else if (a == 43) { }
        else if (a == 44) netMode = (netMode + 1) % 3;
        else if (a == 45) page = 5;
        else if (a == 48) page = 6;
        else if (a == 50){ if (mc != null) mc.method_1507(new class_429(this, mc.field_1690)); }
        else if (a >= 60 && a <= 64){
            // Removes the member by row index, then sends K|name so that player's onChat resets
            // their own squad.
            if (isLeader()){ int i = a - 60; if (i < squad.size() && !squad.get(i).equals(me())){ String who = squad.remove(i); whisper(who, "K|" + who); } }
        } else if (a == 49) leaveSquad();
        else if (a >= 70 && a <= 77){
            List<String> list = onlinePlayers();
            int i = a - 70;
            if (i < list.size() && squad.size() < 5){
                String name = list.get(i);
                if (!squad.contains(name)){
                    // The invitee is listed before answering, and a D reply removes them again.
                    squad.add(name);
                    if (!inSquad()) leaderName = me();
                    // Sends I|leader|slot, where slot is -1 until an arena has been chosen.
                    whisper(name, "I|" + me() + "|" + squadSlot);
                    page = 5;
                }
            }
        }
    }
}
