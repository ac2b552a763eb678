/*
 * Shows a full-screen notice, with Russian labels, that the installed mod is older than the server
 * version given to the constructor, plus a download button. method_25394 recomputes the button
 * rectangle each frame and stores it in bx1..by2. method_25402 reads those fields to decide
 * whether a click opens URL through openUrl.
 */
package com.gmail.minecraftandmoar.menu;

import java.awt.Desktop;
import java.net.URI;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/** full-screen prompt telling the player the installed mod is outdated. **/
public class WiwineUpdateScreen extends class_437 {
    public static final String URL = "https://mods.example/minecraft.html";

    private static final int ORANGE = -4040934, ORANGE_HI = -19876;
    private static final int TEXT = -3748913, TEXT_DIM = -8616822, RED = -3122614;

    /**
     * Used only in the version line drawn under the heading.
     */
    private final int serverVersion;
    private int bx1, by1, bx2, by2;

    public WiwineUpdateScreen(int serverVersion) {
        super(class_2561.method_43470("Escape From Wiwine"));
        this.serverVersion = serverVersion;
    }

    private void fill(class_332 g, int x1, int y1, int x2, int y2, int c) { g.method_25294(x1, y1, x2, y2, c); }
    private void grad(class_332 g, int x1, int y1, int x2, int y2, int a, int b) { g.method_25296(x1, y1, x2, y2, a, b); }
    private void ctext(class_332 g, String s, int cx, int y, int c) { g.method_27534(this.field_22793, class_2561.method_43470(s), cx, y, c); }

    /** open a URL: Desktop first, then rundll32, then cmd start **/
    private static void openUrl(String url) {
        try {
            // Each later attempt runs only if the one before threw; rundll32 and cmd are Windows
            // commands, so elsewhere a failing Desktop call leaves every attempt failing silently.
            Desktop.getDesktop().browse(new URI(url));
            return;
        } catch (Throwable ignore) {}
        try {
            Runtime.getRuntime().exec(new String[]{"rundll32", "url.dll,FileProtocolHandler", url});
            return;
        } catch (Throwable ignore) {}
        try {
            new ProcessBuilder("cmd", "/c", "start", "", url).start();
        } catch (Throwable ignore) {}
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        int w = this.field_22789, h = this.field_22790;
        grad(g, 0, 0, w, h, -16051948, -16513270);
        for (int y = 0; y < h; y += 4) fill(g, 0, y, w, y + 1, 0x0A000000);

        int cx = w / 2;
        ctext(g, "ESCAPE FROM WIWINE", cx, h / 2 - 90, TEXT_DIM);
        ctext(g, "ОБНОВИТЕ МОД", cx, h / 2 - 62, RED);
        fill(g, cx - 120, h / 2 - 40, cx + 120, h / 2 - 39, -2000529638);
        ctext(g, "Версия сервера: " + serverVersion + "   ·   ваша устарела", cx, h / 2 - 28, TEXT_DIM);

        int bw = 320, bh = 40;
        bx1 = cx - bw / 2; by1 = h / 2 + 4; bx2 = bx1 + bw; by2 = by1 + bh;
        // The hover test is inclusive on all four edges, matching the click test in method_25402,
        // so any highlighted point is also clickable.
        boolean hot = mouseX >= bx1 && mouseX <= bx2 && mouseY >= by1 && mouseY <= by2;
        fill(g, bx1, by1, bx2, by2, hot ? -3118558 : ORANGE);
        fill(g, bx1, by1, bx2, by1 + 1, -16262);
        ctext(g, "СКАЧАТЬ НОВУЮ ВЕРСИЮ", cx, by1 + 15, -15069176);
        ctext(g, "mods.example/minecraft.html", cx, by2 + 12, TEXT_DIM);
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        int mx = (int) click.comp_4798();
        int my = (int) click.comp_4799();
        if (mx >= bx1 && mx <= bx2 && my >= by1 && my <= by2) {
            openUrl(URL);
        }
        // Returning true marks every click as handled, whether or not it hit the button.
        return true;
    }
}
