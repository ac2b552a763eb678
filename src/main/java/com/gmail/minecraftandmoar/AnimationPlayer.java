package com.gmail.minecraftandmoar;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class AnimationPlayer {
    @Environment(EnvType.CLIENT)
    public enum AnimationEvent {
        DRAW, 
        HOLSTER, 
        SHOOT, 
        RELOAD_EMPTY, 
        RELOAD_TACTICAL, 
        RELOAD_INTRO, 
        RELOAD_INTRO_EMPTY,
        RELOAD_END, 
        RELOAD_LOOP,
        BOLT, // Separate event for pump/bolt manipulation
        INSPECT, // Weapon inspection animation
        IDLE
    }

    private final Deque<AnimationEvent> queue = new ArrayDeque<>();
    private AnimationEvent current = AnimationEvent.IDLE;
    public AnimationSystem.AnimationClip getCurrentClip() {
        return currentClip;
    }

    private float animTime = 0f;
    private AnimationSystem.AnimationClip currentClip;
    private final Map<String, AnimationSystem.AnimationClip> mappedData;
    public float getTime() {
        return animTime;
    }

    // Return the animation event currently being played (IDLE when nothing
    // plays, null right after an immediate queue() until the next tick).
    public AnimationEvent getCurrentEvent() {
        return current;
    }

    public AnimationPlayer(Map<String, AnimationSystem.AnimationClip> mappedData) {
        // The player starts as IDLE on static_idle; if that key is absent, the first tick polls
        // the queue.
        this.currentClip = mappedData.get("static_idle");
        this.mappedData = mappedData;
    }

    /** Whether the event is part of a reload sequence. */
    private static boolean isReloadEvent(AnimationEvent e) {
        return switch (e) {
            case RELOAD_EMPTY, RELOAD_TACTICAL, RELOAD_INTRO,
                 RELOAD_INTRO_EMPTY, RELOAD_END, RELOAD_LOOP -> true;
            default -> false;
        };
    }

    /** Set while a reload sequence (and a bolt chained onto it) is queued or
     *  playing; expires at reloadDeadlineMs so it can't get stuck. */
    private boolean reloadChain = false;
    private long reloadDeadlineMs = 0L;

    /** Length of the given event's clip in ms; missing or looping clips
     *  count 0. */
    private long clipMs(AnimationEvent event) {
        AnimationSystem.AnimationClip clip = resolveClip(event, this.mappedData);
        if (clip == null || clip.loop()) {
            return 0L;
        }
        // Clip length is in seconds, so 1.25 becomes 1250 ms.
        return (long)(clip.length() * 1000.0f);
    }

    private static final long BUSY_SLACK_MS = 400L;

    /**
     * True while a reload sequence is playing. Self-expiring: once the
     * deadline stamped in queue() has passed, the flag is cleared.
     */
    public boolean isReloading() {
        // This getter has a side effect: once the deadline has passed it clears reloadChain.
        if (reloadChain && System.currentTimeMillis() >= reloadDeadlineMs) {
            reloadChain = false;
        }
        return reloadChain;
    }

    /**
     * True while the draw animation is playing — either it's current or still
     * waiting first in queue before a tick() made it current — and its
     * deadline hasn't passed yet.
     */
    private long drawDeadlineMs = 0L;
    public boolean isDrawing() {
        // current is null between an immediate queue() and the next tick(), so a DRAW at the head
        // of the queue still counts.
        boolean drawClip = current == AnimationEvent.DRAW
                || (current == null && queue.peekFirst() == AnimationEvent.DRAW);
        return drawClip && System.currentTimeMillis() < drawDeadlineMs;
    }

    public void queue(AnimationEvent event) {
        long now = System.currentTimeMillis();
        boolean reload = isReloadEvent(event);
        // A bolt following a reload belongs to the reload chain too.
        boolean chainPart = reload
                || (event == AnimationEvent.BOLT && reloadChain);

        if (current == AnimationEvent.IDLE ||
            event == AnimationEvent.RELOAD_EMPTY ||
            event == AnimationEvent.RELOAD_TACTICAL ||
            event == AnimationEvent.SHOOT ||
            event == AnimationEvent.DRAW ||
            event == AnimationEvent.HOLSTER) {
            // Play immediately: drop whatever was playing or queued.
            reloadChain = chainPart;
            if (chainPart) {
                // The deadline is clip length plus 400 ms slack, so a 2.0 s reload expires 2400 ms
                // from now.
                reloadDeadlineMs = now + this.clipMs(event) + BUSY_SLACK_MS;
            }
            // Zeroed for any other immediate event, so isDrawing() turns false at once.
            drawDeadlineMs = event == AnimationEvent.DRAW ? now + this.clipMs(event) + BUSY_SLACK_MS : 0L;
            animTime = 0f;
            // Clearing current and currentClip makes the next tick() poll the queue and start this
            // event. Until then getCurrentEvent() returns null.
            current = null;
            currentClip = null;
            EFTModMain.ANIMATION_PLAYING = true;
            queue.clear();
            queue.add(event);
            return;
        }

        // Buffer events while current plays; skip consecutive duplicates.
        AnimationEvent last = queue.peekLast();
        // Only a repeat of the last queued event is dropped. RELOAD_LOOP is exempt so loops can
        // stack.
        if (!queue.isEmpty() && last == event && event != AnimationEvent.RELOAD_LOOP) return;

        if (chainPart) {
            if (!reloadChain) {
                // Chain starting while some other clip plays: its remainder
                // counts too.
                long remaining = (currentClip != null && !currentClip.loop())
                        ? (long)(Math.max(0, currentClip.length() - animTime) * 1000) : 0;
                reloadChain = true;
                reloadDeadlineMs = now + remaining + BUSY_SLACK_MS;
            }
            // Appended clips play back to back — every one extends the deadline.
            reloadDeadlineMs += this.clipMs(event);
        }

        queue.add(event);
    }

    private AnimationSystem.AnimationClip resolveClip(AnimationEvent event, Map<String, AnimationSystem.AnimationClip> mapped) {
        // The switch has no default, so adding an AnimationEvent constant requires a case here or
        // the code won't compile.
        return switch (event) {
            case DRAW     -> mapped.get("draw");
            case HOLSTER  -> mapped.get("put_away");
            case SHOOT    -> mapped.get("shoot");
            case RELOAD_EMPTY      -> mapped.get("reload_empty");
            case RELOAD_TACTICAL   -> mapped.get("reload_tactical");
            case RELOAD_INTRO      -> mapped.get("reload_intro");
            // When there is no empty-intro clip, the ordinary intro is used.
            case RELOAD_INTRO_EMPTY -> mapped.getOrDefault("reload_intro_empty", mapped.get("reload_intro"));
            case RELOAD_END        -> mapped.get("reload_end");
            case RELOAD_LOOP       -> mapped.get("reload_loop");
            case BOLT     -> mapped.get("bolt");
            case INSPECT  -> mapped.get("inspect");
            case IDLE     -> mapped.get("static_idle");
        };
    }


    public void tick(float dt) {
        animTime += dt;

        // Advance through the queue until the current clip is still playing or the queue is empty
        while (currentClip == null || isFinished(currentClip)) {
            // Carry over any overflow from the previous clip to avoid frame hitching
            float overflow = 0f;
            if (currentClip != null && !currentClip.loop()) {
                // Overshoot carries into the next clip. With a length of 0.5 and animTime 0.62,
                // the next clip starts at 0.12, and several short clips can be passed in one tick.
                overflow = animTime - currentClip.length();
                if (overflow < 0f) overflow = 0f;
            }

            AnimationEvent next = queue.poll();
            if (next == null) {
                // No more events, return to idle
                reloadChain = false; // a reload may be the last thing that played
                // animTime is reset only on entering idle, so an idle already playing keeps its
                // time.
                if (current != AnimationEvent.IDLE) {
                    current = AnimationEvent.IDLE;
                    currentClip = mappedData.get("static_idle");
                    animTime = 0f;
                    EFTModMain.ANIMATION_PLAYING = false;
                }
                break;
            }

            // Reload clips and bolts keep the chain open; anything else ends it.
            if (!isReloadEvent(next) && next != AnimationEvent.BOLT) {
                reloadChain = false;
            }
            current = next;
            currentClip = resolveClip(next, mappedData);
            // Carry overflow time forward if the clip is not looping
            animTime = overflow;
            EFTModMain.ANIMATION_PLAYING = true;

            
            boolean isPumpOrBolt = 
                EFTModMain.currentReceiver.equals("m870t") ||
                 EFTModMain.currentReceiver.equals("sv98") ||
                EFTModMain.currentReceiver.equals("kar98k") ||
                EFTModMain.currentReceiver.equals("dvl10urbana");

            if (current == AnimationEvent.BOLT) {
             
                EFTModMain.playBoltAudio(EFTModMain.currentReceiver);
            }
            else if (current == AnimationEvent.SHOOT && isPumpOrBolt) {
                // current is SHOOT here, so this queue() call takes the buffered path and appends
                // BOLT behind the shot rather than replacing it.
                queue(AnimationEvent.BOLT);
            }

            // If the next event is also a non-looping clip and overflow >= its length,
            // the while loop will immediately advance to the NEXT event (preventing
            // hitching); stop at a missing or looping clip.
            if (currentClip == null || currentClip.loop()) {
                // A missing clip holds the player for this tick; on the next tick its null clip
                // lets the loop poll again.
                break;
            }
        }

        // Safety: clear the playing flag once idle with nothing queued
        if (current == AnimationEvent.IDLE && queue.isEmpty()) {
            EFTModMain.ANIMATION_PLAYING = false;
        }
    }

    public boolean isFinished(AnimationSystem.AnimationClip clip) {
        // Looping clips never finish, so only the queue moves past them.
        return !clip.loop() && animTime >= clip.length();
    }
}
