package com.gmail.minecraftandmoar.audio;

import com.gmail.minecraftandmoar.mixin.SoundChannelSourceAccessor;
import com.gmail.minecraftandmoar.mixin.SoundEngineChannelAccessor;
import com.gmail.minecraftandmoar.mixin.SoundManagerEngineAccessor;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1113;
import net.minecraft.class_1140;
import net.minecraft.class_310;
import net.minecraft.class_4235;

import org.lwjgl.openal.AL10;
import org.lwjgl.openal.AL11;
import org.lwjgl.openal.ALC10;
import org.lwjgl.openal.EXTEfx;

/**
 * Applies an {@link AcousticFx.Params} to a single playing OpenAL source through the {@code
 * ALC_EXT_EFX} extension (via LWJGL's {@link EXTEfx}):
 *
 *   * a per-source <b>direct filter</b> sets the dry signal's gain and brightness, and
 *   * an auxiliary send into the chosen room's reverb slot, filtered to {@code wetGain} / {@code wetGainHF}.
 *
 * <p>EFX objects live on the audio context, so they are created lazily and rebuilt when the current
 * context changes. Everything is best-effort: with no EFX the calls do nothing.
 */
@Environment(EnvType.CLIENT)
public final class EfxAudio {
    private EfxAudio() {}

    // One auxiliary effect slot + reverb effect per room preset, a shared direct and wet filter.
    private static long context = 0;
    private static boolean available = false;
    private static boolean warned = false;
    /**
     * These arrays are indexed by AcousticFx.ROOM_SMALL, ROOM_LARGE and OUTDOORS, so their length
     * must equal the number of room presets.
     */
    private static final int[] slots = new int[3];
    private static final int[] effects = new int[3];
    private static int directFilter;
    private static int sendFilter;

    /**
     * Applies the filter + send to one playing instance. No-op when EFX is unavailable or the
     * instance has no channel.
     */
    public static void attach(class_1113 instance, AcousticFx.Params params) {
        if (instance == null || params == null) return;
        try {
            class_1140 engine = ((SoundManagerEngineAccessor) class_310.method_1551().method_1483()).eft$getSoundEngine();
            class_4235.class_4236 handle = (class_4235.class_4236) ((SoundEngineChannelAccessor) engine)
                .eft$getInstanceToChannel().get(instance);
            // If the instance has no channel, there is no source to filter, so it plays unchanged.
            if (handle == null) return;
            // Runs on the channel's own executor, where its OpenAL source is available.
            handle.method_19735(channel -> {
                int source = ((SoundChannelSourceAccessor) channel).eft$getSource();
                apply(source, params);
            });
        } catch (Throwable t) {
            // Only the first warning of the whole class is printed. Every later failure of any
            // kind stays silent.
            warnOnce("could not attach acoustic FX: " + t);
        }
    }

    private static void apply(int source, AcousticFx.Params p) {
        // The check is cheap while the context is unchanged. It returns the result cached for that
        // context.
        if (!ensure()) return;
        // This flush ensures the error read at the end reports only the calls in this method.
        AL10.alGetError(); // flush stale errors so a real one below is attributable

        // Dry path: attenuate gain + high frequencies.
        EXTEfx.alFilterf(directFilter, EXTEfx.AL_LOWPASS_GAIN, p.directGain());
        // A high-frequency gain of 0 from AcousticFx is raised to 0.001 here. The same floor
        // applies to the wet filter.
        EXTEfx.alFilterf(directFilter, EXTEfx.AL_LOWPASS_GAINHF, Math.max(0.001f, p.directGainHF()));
        // Attaching copies the filter's current settings into the source. That is why one shared
        // filter can be reconfigured for every source.
        AL10.alSourcei(source, EXTEfx.AL_DIRECT_FILTER, directFilter);

        // Wet path: the tail's loudness + brightness, sent to the chosen room's slot.
        EXTEfx.alFilterf(sendFilter, EXTEfx.AL_LOWPASS_GAIN, p.wetGain());
        EXTEfx.alFilterf(sendFilter, EXTEfx.AL_LOWPASS_GAINHF, Math.max(0.001f, p.wetGainHF()));
        // Clamping the room keeps an out-of-range preset from indexing past the slots.
        int room = Math.max(0, Math.min(slots.length - 1, p.room()));
        // Auxiliary send 0 carries the wet path, filtered by sendFilter into the chosen room's
        // slot.
        AL11.alSource3i(source, EXTEfx.AL_AUXILIARY_SEND_FILTER, slots[room], 0, sendFilter);

        int err = AL10.alGetError();
        if (err != AL10.AL_NO_ERROR) {
            warnOnce("EFX apply error 0x" + Integer.toHexString(err));
        }
    }

    /** Creates the per-context EFX objects on first use / after a context swap. */
    private static boolean ensure() {
        long ctx = ALC10.alcGetCurrentContext();
        // Without a current context, nothing is cached and the next call tries again.
        if (ctx == 0) return false;
        // Success or failure is cached per context, so a failed setup is not retried until the
        // context id changes.
        if (ctx == context) return available;
        context = ctx;
        available = false;
        try {
            long device = ALC10.alcGetContextsDevice(ctx);
            if (device == 0 || !ALC10.alcIsExtensionPresent(device, "ALC_EXT_EFX")) {
                warnOnce("OpenAL device has no EFX; sounds play without reverb / filters");
                return false;
            }
            // Clearing stale errors means the check after setup blames only the setup calls.
            AL10.alGetError();
            directFilter = EXTEfx.alGenFilters();
            EXTEfx.alFilteri(directFilter, EXTEfx.AL_FILTER_TYPE, EXTEfx.AL_FILTER_LOWPASS);
            sendFilter = EXTEfx.alGenFilters();
            EXTEfx.alFilteri(sendFilter, EXTEfx.AL_FILTER_TYPE, EXTEfx.AL_FILTER_LOWPASS);
            for (int i = 0; i < slots.length; i++) {
                effects[i] = EXTEfx.alGenEffects();
                slots[i] = EXTEfx.alGenAuxiliaryEffectSlots();
            }
            // Reverb presets: 0 small room, 1 large room, 2 outdoors.
            reverb(effects[0], 0.6f, 0.9f, 0.32f, 0.7f, 0.55f, 0.6f, 0.9f,
                0.004f, 1.3f, 0.008f, 0.25f, 0.0f, 0.994f);
            reverb(effects[1], 1.0f, 0.9f, 0.32f, 0.6f, 1.9f, 0.55f, 0.55f,
                0.018f, 1.1f, 0.028f, 0.25f, 0.05f, 0.994f);
            reverb(effects[2], 0.4f, 0.5f, 0.32f, 0.35f, 3.2f, 0.45f, 0.35f,
                0.14f, 0.8f, 0.09f, 0.22f, 0.35f, 0.97f);
            for (int i = 0; i < slots.length; i++) {
                // With auto send disabled, the send gain stays as set by sendFilter rather than
                // being adjusted by source distance.
                EXTEfx.alAuxiliaryEffectSloti(slots[i], EXTEfx.AL_EFFECTSLOT_AUXILIARY_SEND_AUTO, AL10.AL_FALSE);
                EXTEfx.alAuxiliaryEffectSlotf(slots[i], EXTEfx.AL_EFFECTSLOT_GAIN, 1.0f);
                EXTEfx.alAuxiliaryEffectSloti(slots[i], EXTEfx.AL_EFFECTSLOT_EFFECT, effects[i]);
            }
            int err = AL10.alGetError();
            if (err != AL10.AL_NO_ERROR) {
                warnOnce("EFX setup error 0x" + Integer.toHexString(err));
                // On a setup error, available stays false for this context, so apply() does
                // nothing.
                return false;
            }
            available = true;
        } catch (Throwable t) {
            // A missing or limited OpenAL/EFX binding must not break sound playback.
            warnOnce("EFX setup failed: " + t);
        }
        return available;
    }

    /**
     * Configures a reverb effect as an EAX reverb; if this OpenAL rejects the EAX reverb type,
     * falls back to the standard reverb with density, decay (capped at 20 s) and HF gain only.
     */
    private static void reverb(int effect, float density, float diffusion, float gain, float gainHF,
                               float decay, float hfRatio, float reflGain, float reflDelay,
                               float lateGain, float lateDelay, float echoTime, float echoDepth, float airHF) {
        AL10.alGetError(); // flush, so the probe below attributes only its own ops
        // Setting an unsupported effect type raises an AL error. That error serves as the probe
        // for EAX reverb support.
        EXTEfx.alEffecti(effect, EXTEfx.AL_EFFECT_TYPE, EXTEfx.AL_EFFECT_EAXREVERB);
        if (AL10.alGetError() == AL10.AL_NO_ERROR) {
            EXTEfx.alEffectf(effect, EXTEfx.AL_EAXREVERB_DENSITY, density);
            EXTEfx.alEffectf(effect, EXTEfx.AL_EAXREVERB_DIFFUSION, diffusion);
            EXTEfx.alEffectf(effect, EXTEfx.AL_EAXREVERB_GAIN, gain);
            EXTEfx.alEffectf(effect, EXTEfx.AL_EAXREVERB_GAINHF, gainHF);
            EXTEfx.alEffectf(effect, EXTEfx.AL_EAXREVERB_GAINLF, 1.0f);
            EXTEfx.alEffectf(effect, EXTEfx.AL_EAXREVERB_DECAY_TIME, decay);
            EXTEfx.alEffectf(effect, EXTEfx.AL_EAXREVERB_DECAY_HFRATIO, hfRatio);
            EXTEfx.alEffectf(effect, EXTEfx.AL_EAXREVERB_REFLECTIONS_GAIN, reflGain);
            EXTEfx.alEffectf(effect, EXTEfx.AL_EAXREVERB_REFLECTIONS_DELAY, reflDelay);
            EXTEfx.alEffectf(effect, EXTEfx.AL_EAXREVERB_LATE_REVERB_GAIN, lateGain);
            EXTEfx.alEffectf(effect, EXTEfx.AL_EAXREVERB_LATE_REVERB_DELAY, lateDelay);
            EXTEfx.alEffectf(effect, EXTEfx.AL_EAXREVERB_ECHO_TIME, echoTime);
            EXTEfx.alEffectf(effect, EXTEfx.AL_EAXREVERB_ECHO_DEPTH, echoDepth);
            EXTEfx.alEffectf(effect, EXTEfx.AL_EAXREVERB_AIR_ABSORPTION_GAINHF, airHF);
            EXTEfx.alEffecti(effect, EXTEfx.AL_EAXREVERB_DECAY_HFLIMIT, AL10.AL_TRUE);
        } else {
            // Fallback: standard reverb; decay is held under its 20 s ceiling.
            EXTEfx.alEffecti(effect, EXTEfx.AL_EFFECT_TYPE, EXTEfx.AL_EFFECT_REVERB);
            EXTEfx.alEffectf(effect, EXTEfx.AL_REVERB_DENSITY, density);
            // Decay is capped at 20 s so the standard reverb accepts it.
            EXTEfx.alEffectf(effect, EXTEfx.AL_REVERB_DECAY_TIME, Math.min(decay, 20.0f));
            EXTEfx.alEffectf(effect, EXTEfx.AL_REVERB_GAINHF, gainHF);
        }
    }

    private static void warnOnce(String msg) {
        if (warned) return;
        warned = true;
        System.err.println("[Tarkraft] " + msg);
    }
}
