package com.gmail.minecraftandmoar;
import com.gmail.minecraftandmoar.render.FlashShadowData;
import com.gmail.minecraftandmoar.render.LaserBeamData;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.buffers.Std140Builder;

import io.netty.buffer.ByteBuf;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1109;
import net.minecraft.class_1113;
import net.minecraft.class_11280;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_4184;
import net.minecraft.class_638;
import net.minecraft.class_640;
import net.minecraft.class_6880;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_8685;
import net.minecraft.class_8710;
import net.minecraft.class_9139;
import net.minecraft.class_9279;
import net.minecraft.class_9280;
import net.minecraft.class_9334;

import org.jetbrains.annotations.NotNull;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3d;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.jspecify.annotations.NonNull;
import org.spongepowered.asm.mixin.Unique;

@Environment(EnvType.CLIENT)
public class EFTModMain implements ClientModInitializer {
	public static Matrix4f currentSunViewProjection;
	public static final Map<UUID, class_8685> SKIN_CACHE = new HashMap<>();
	public static final Map<UUID, CorpsePlayerEntity.CachedVisualState> RAGDOLL_CACHE = new HashMap<>();
	public static final HashMap<UUID, Integer> CACHED_BACKPACKS = new HashMap<>();
	public static final Set<UUID> NO_REQ_BACKPACKS = new HashSet<>();
	public static final class_310 client;
	private static int lastClickStep = 0;

	@Unique
	public static void setSubAttachmentString(class_1799 stack, String value) {
		// Empty stacks are never written to. Other keys under PublicBukkitValues are kept, and the
		// rebuilt data is set back on the stack.
		if (stack == null || stack.method_7960()) return;
		class_9279 customData = stack.method_58694(class_9334.field_49628);
		class_2487 root = customData != null ? customData.method_57461() : new class_2487();
		class_2487 bukkit = root.method_10562("PublicBukkitValues").orElseGet(class_2487::new);
		bukkit.method_10582("minicraft:subatt", value);
		root.method_10566("PublicBukkitValues", bukkit);
		stack.method_57379(class_9334.field_49628, class_9279.method_57456(root));
	}

	@Unique
	public static Optional<String> getAttachmentString(class_1799 stack) {
		if (stack == null) {
			return Optional.empty();
		}

		class_9279 customData = stack.method_58694(class_9334.field_49628);
		if (customData == null) {
			return Optional.empty();
		}

		class_2487 root = customData.method_57461();

		return root.method_10562("PublicBukkitValues")
				.flatMap(bukkit -> bukkit.method_10558("minicraft:attachments"));
	}

	@Unique
	public static void setAttachmentString(class_1799 stack, String value) {
		if (stack == null || stack.method_7960()) return;
		class_9279 customData = stack.method_58694(class_9334.field_49628);
		class_2487 root = customData != null ? customData.method_57461() : new class_2487();
		class_2487 bukkit = root.method_10562("PublicBukkitValues").orElseGet(class_2487::new);
		bukkit.method_10582("minicraft:attachments", value);
		root.method_10566("PublicBukkitValues", bukkit);
		stack.method_57379(class_9334.field_49628, class_9279.method_57456(root));
	}

	public static class_1799 buildItemStackFromNetwork(String itemString, String attachmentString, String subAttachmentString) {
		if (itemString == null || itemString.equals("AIR")) {
			return new class_1799(class_1802.field_8162);
		}

		class_2960 id;
		try {
			id = class_2960.method_60654(itemString);
		} catch (Exception e) {
			return new class_1799(class_1802.field_8162);
		}

		Optional<class_6880.class_6883<class_1792>> item = class_7923.field_41178.method_10223(id);
		if (item.isEmpty()) {
			return new class_1799(class_1802.field_8162);
		}

		class_1799 stack = new class_1799(item.get());

		if (stack.method_7960()) {
			return new class_1799(class_1802.field_8162);
		}
		// For this item the second and third strings are stored as raw custom data; for every
		// other item the second string is read as a model number.
		if (stack.method_7909() == class_1802.field_8184) {
			setAttachmentString(stack, attachmentString);
			setSubAttachmentString(stack, subAttachmentString);
			return stack;
		}

		try {
			int cmd = Integer.parseInt(attachmentString);

			// Zero means no model value, matching the "0" that encodeItemStack sends for empty
			// stacks and stacks without one. A non-numeric string leaves the stack unchanged.
			if (cmd != 0) {
				stack.method_57379(class_9334.field_49637,
						new class_9280(
								List.of((float) cmd),
								List.of(),
								List.of(),
								List.of()
						)
				);
			}
		} catch (NumberFormatException ignored) {}

		return stack;
	}

	/**
	 * Wire layout is always three strings: item id, then attachments or a whole-number model
	 * value, then sub-attachments or "null". An empty or null stack is sent as "AIR", "0", "null",
	 * which buildItemStackFromNetwork turns back into an empty stack.
	 */
	private static void encodeItemStack(ByteBuf buf, class_1799 stack) {
		if (stack == null || stack.method_7960()) {
			CustomCodecs.STRING_CODEC.encode(buf, "AIR");
			CustomCodecs.STRING_CODEC.encode(buf, "0");
			CustomCodecs.STRING_CODEC.encode(buf, "null");
			return;
		}

		String itemId = class_7923.field_41178.method_10221(stack.method_7909()).toString();
		CustomCodecs.STRING_CODEC.encode(buf, itemId);

		if (stack.method_31574(class_1802.field_8184)) {
			String attachments = getAttachmentString(stack).orElse("null");
			CustomCodecs.STRING_CODEC.encode(buf, attachments);
			String subAttachments = getSubAttachmentString(stack).orElse("null");
			CustomCodecs.STRING_CODEC.encode(buf, subAttachments);
		} else {
			class_9280 cmd = stack.method_58694(class_9334.field_49637);
			int value = 0;

			if (cmd != null && !cmd.comp_3354().isEmpty()) {
				// Only the first custom model float is sent, and intValue truncates it, so 101.7
				// goes out as "101".
				value = cmd.comp_3354().get(0).intValue();
			}

			CustomCodecs.STRING_CODEC.encode(buf, String.valueOf(value));
			CustomCodecs.STRING_CODEC.encode(buf, "null");
		}
	}
	@Environment(EnvType.CLIENT)
	public record MeleePacket(byte response, float x, float y, float z, byte weaponType) implements class_8710 {
		public static final class_8710.class_9154<@NotNull MeleePacket> PACKET_ID = new class_8710.class_9154<>(class_2960.method_60655("tarkov", "melee"));

		/**
		 * The codec order fixes the wire layout: response, x, y, z, weaponType.
		 */
		public static final class_9139<ByteBuf, MeleePacket> PACKET_CODEC = class_9139.method_56906(
				CustomCodecs.BYTE_CODEC, MeleePacket::response,
				CustomCodecs.FLOAT_CODEC, MeleePacket::x,
				CustomCodecs.FLOAT_CODEC, MeleePacket::y,
				CustomCodecs.FLOAT_CODEC, MeleePacket::z,
				CustomCodecs.BYTE_CODEC, MeleePacket::weaponType,
				MeleePacket::new
		);

		@Override
		public class_8710.@NotNull class_9154<? extends class_8710> method_56479() {
			return PACKET_ID;
		}
	}
	@Environment(EnvType.CLIENT)
	public record SupperPacket(float suppLevel) implements class_8710 {
		public static final class_8710.class_9154<@NotNull SupperPacket> PACKET_ID = new class_8710.class_9154<>(class_2960.method_60655("tarkov", "supper"));

		public static final class_9139<ByteBuf, SupperPacket> PACKET_CODEC = class_9139.method_56434(
				CustomCodecs.FLOAT_CODEC, SupperPacket::suppLevel,
				SupperPacket::new
		);

		@Override
		public class_8710.@NotNull class_9154<? extends class_8710> method_56479() {
			return PACKET_ID;
		}
	}
	@Environment(EnvType.CLIENT)
	public record SunUniform(float sunX, float sunY, float sunZ, float x, float y, float z, float guiMode) implements class_11280.class_11281 {
		public void method_71104(@NonNull ByteBuffer buf) {
			// Packed as two std140 vec4s. The sun direction gets w = 0. The second vec4 holds
			// gloss, metallic and exposure from ensureSunSlice, followed by guiMode.
			Std140Builder.intoBuffer(buf).putVec4(this.sunX, this.sunY, this.sunZ, 0.0f).putVec4(this.x, this.y, this.z, this.guiMode);
		}
	}
	@Environment(EnvType.CLIENT)
	public record LaserCameraUniform(Vector4f cameraPosition, Matrix4f laserViewMat) implements class_11280.class_11281 {
		public void method_71104(@NonNull ByteBuffer buf) {
			Std140Builder builder = Std140Builder.intoBuffer(buf);
			// w is 1.0 because ensureLaserCameraSlice builds it as a point.
			builder.putVec4(this.cameraPosition.x(), this.cameraPosition.y(), this.cameraPosition.z(), this.cameraPosition.w());
			builder.putMat4f(this.laserViewMat);
		}
	}
	@Environment(EnvType.CLIENT)
	public record SubAttachment(String mount, String subAttName, int state) {
		public boolean isEmpty() {
			// The literal "null" in any case marks an empty slot, as in the parsed strings.
			return this.subAttName.equalsIgnoreCase("null");
		}
	}
	private static void playZoomClickSound(float direction) {
		class_310 client = class_310.method_1551();

		class_3414 CLICK_SOUND = new class_3414(
				class_2960.method_60655("eftmod", "click"),
				Optional.of(0.0f)
		);

		// Direction is +1 or -1, so pitch is 0.085 when zooming in past a step and 0.075 when
		// zooming out.
		float pitch = 0.08f + direction * 0.005f;
		float volume = 0.3f;

		client.method_1483().method_4873(
				class_1109.method_4757(
						CLICK_SOUND,
						volume,
						pitch
				)
		);
	}


	public static void sampleZoomSound(float zoomLevel) {
		// Zoom is split into 0.5-wide steps: 1.3 gives step 2 and 1.6 gives step 3. A click plays
		// only when the step changes, and a jump of several steps still plays one click.
		int step = (int) Math.floor(zoomLevel / 0.5f);

		if (step != lastClickStep) {
			float direction = Math.signum(step - lastClickStep);
			lastClickStep = step;

			playZoomClickSound(direction);
		}
	}
	public static void spawnCorpseFromCache(UUID playerUUID, UUID corpseUUID, int poseType, int fallSide) {
		CorpsePlayerEntity.CachedVisualState cached = RAGDOLL_CACHE.get(corpseUUID);
		if (cached == null) return;

		class_310 client = class_310.method_1551();
		class_638 level = client.field_1687;
		if (level == null) return;

		GameProfile profile = new GameProfile(corpseUUID, "corpse");

		// Skin lookup order: cached skin, then the live player list entry, then a default skin
		// under a random profile id.
		class_8685 skinToUse = SKIN_CACHE.get(playerUUID);
		if (skinToUse == null) {
			class_640 info = class_310.method_1551().method_1562().method_2871(playerUUID);
			if (info != null) {
				skinToUse = info.method_52810();
			}
		}

		// Final fallback: default Steve skin
		if (skinToUse == null) {
			GameProfile defaultProfile = new GameProfile(UUID.randomUUID(), "Steve");
			skinToUse = class_310.method_1551().method_1582().method_73544(defaultProfile, false).get();
		}

		// Construct the snapshot
		CorpsePlayerEntity.DeathSnapshot snapshot = new CorpsePlayerEntity.DeathSnapshot(
				playerUUID,
				new Vector3d(cached.x(), cached.y(), cached.z()),
				cached.bodyYaw(), cached.pitch(),
				cached.head(), cached.chest(), cached.legs(), cached.feet(),
				cached.mainHand(), cached.offHand(),
				cached.limbSwing(), cached.limbSwingAmount(),
				cached.bodyYaw(), cached.headYaw(),
				cached.backpackId()
		);

		// Both backpack tables are keyed by the corpse id, not the player id.
		CACHED_BACKPACKS.put(corpseUUID, cached.backpackId());
		NO_REQ_BACKPACKS.add(corpseUUID);

		// Create the entity
		CorpsePlayerEntity corpse = new CorpsePlayerEntity(level, profile, snapshot, corpseUUID, poseType, fallSide);

		corpse.setSkin(skinToUse);

		// Raised by 0.05 from the cached y.
		corpse.method_5814(cached.x(), cached.y() + 0.05, cached.z());
		level.method_53875(corpse);
	}


	public static Matrix4f getCameraToWorldMatrix() {
		class_4184 camera = client.field_1773.method_19418();
		class_243 p = camera.method_71156();

		return new Matrix4f()
				.rotation(camera.method_23767())
				.setTranslation((float) p.field_1352, (float) p.field_1351, (float) p.field_1350);
	}


	public static String getAttachmentName(int cmdInt) {
		return switch (cmdInt) {
			case 101 -> "taclaser";
			case 102 -> "ubflashlight";
			case 103 -> "cobratacticalgrip";
			case 104 -> "mlokafgtacgrip";
			case 105 -> "verticalforegrip";
			// Codes outside 101 to 105 have no name and give null.
			default -> null;
		};
	}
	public static boolean hasSubAttachmentAtMount(String data, String mount) {
		if (data == null || data.isBlank()) return false;

		// Entries are "mount:name:state" joined by '|', for example "rail:taclaser:1|top:null:0".
		// Mounts are compared untrimmed and case-insensitively. Entries with fewer than three
		// fields are skipped.
		for (String entry : data.split("\\|")) {
			String[] parts = entry.split(":", 3);
			if (parts.length >= 3) {
				if (parts[0].equalsIgnoreCase(mount) && !parts[1].equalsIgnoreCase("null")) {
					return true;
				}
			}
		}
		return false;
	}

	public static List<SubAttachment> parseSubAttachments(String value) {
		List<SubAttachment> result = new ArrayList<>();

		if (value == null || value.isBlank()) return result;

		for (String entry : value.split("\\|")) {
			String[] parts = entry.split(":", 3);
			if (parts.length < 3) continue;

			String mount = parts[0].trim();
			String subAttName = parts[1].trim();

			// Entries whose mount or name is "null" in any case are left out, so the result holds
			// only filled mounts.
			if (mount.equalsIgnoreCase("null") || subAttName.equalsIgnoreCase("null")) continue;

			int state;
			try {
				// The state field is not trimmed. " 1", or a state containing a further ':', falls
				// back to 0.
				state = Integer.parseInt(parts[2]);
			} catch (NumberFormatException e) {
				state = 0;
			}

			result.add(new SubAttachment(mount, subAttName, state));
		}

		return result;
	}

	public static int getMuzzleMarkerPriority(String groupName) {
		if (groupName == null) return -1;
		String prefix = "muzzle_loc";
		// The prefix match ignores case. "muzzle_loc" gives 1, "Muzzle_Loc3" gives 3, and
		// "muzzle_loc0" gives -1, so a bare name ties with suffix 1.
		if (!groupName.regionMatches(true, 0, prefix, 0, prefix.length())) return -1;

		String suffix = groupName.substring(prefix.length());
		if (suffix.isEmpty()) return 1;
		for (int i = 0; i < suffix.length(); i++) {
			char c = suffix.charAt(i);
			if (c < '0' || c > '9') return -1;
		}

		try {
			int priority = Integer.parseInt(suffix);
			return priority >= 1 ? priority : -1;
		} catch (NumberFormatException ignored) {
			return -1;
		}
	}
	public static void ensureFlashShadowSlice() {
		if (ScopeRenderer.flashShadowDataDirty || ScopeRenderer.flashShadowSlice == null) {
			// Arrays.copyOf copies the arrays, not the objects in them. The dirty flag is cleared
			// only after the upload succeeds.
			ScopeRenderer.flashShadowSlice = ScopeRenderer.FLASH_SHADOW_UNIFORMS.method_71102(new FlashShadowUniform(
					Arrays.copyOf(FlashShadowData.VIEW_PROJECTIONS, FlashShadowData.VIEW_PROJECTIONS.length),
					Arrays.copyOf(FlashShadowData.POSITIONS, FlashShadowData.POSITIONS.length),
					Arrays.copyOf(FlashShadowData.DIRECTIONS, FlashShadowData.DIRECTIONS.length),
					Arrays.copyOf(FlashShadowData.PARAMS, FlashShadowData.PARAMS.length)));
			ScopeRenderer.flashShadowDataDirty = false;
		}
	}

	public static void ensureLaserCameraSlice() {
		class_4184 camera = class_310.method_1551().field_1773.method_19418();
		Vector4f cameraPosition = new Vector4f(
				(float)camera.method_71156().field_1352,
				(float)camera.method_71156().field_1351,
				(float)camera.method_71156().field_1350,
				1.0f
		);

		// Conjugating a unit quaternion inverts it, giving a world-to-view rotation. It works on a
		// copy because conjugate() changes the quaternion it is called on, which would otherwise
		// alter the camera's own rotation.
		Matrix4f laserViewMat = new Matrix4f().rotation(new Quaternionf(camera.method_23767()).conjugate());
		// There is no dirty check, so this uploads on every call and follows camera movement.
		ScopeRenderer.laserCameraSlice = ScopeRenderer.LASER_CAMERA_UNIFORMS.method_71102(new LaserCameraUniform(cameraPosition, laserViewMat));
	}

	public static void ensureLaserDepthSlice() {
		if (ScopeRenderer.laserDepthDataDirty || ScopeRenderer.laserDepthSlice == null) {
			Vector4f[] params = LaserBeamData.PARAMS;
			// Each params vector is copied one by one, so later changes to LaserBeamData.PARAMS do
			// not reach this upload. The other arrays share their elements.
			Vector4f[] uploadParams = new Vector4f[params.length];
			for (int i = 0; i < params.length; i++) {
				uploadParams[i] = new Vector4f(params[i]);
			}
			ScopeRenderer.laserDepthSlice = ScopeRenderer.LASER_DEPTH_UNIFORMS.method_71102(new LaserDepthUniform(
					Arrays.copyOf(LaserBeamData.VIEW_PROJECTIONS, LaserBeamData.VIEW_PROJECTIONS.length),
					Arrays.copyOf(LaserBeamData.POSITIONS, LaserBeamData.POSITIONS.length),
					Arrays.copyOf(LaserBeamData.DIRECTIONS, LaserBeamData.DIRECTIONS.length),
					uploadParams));
			ScopeRenderer.laserDepthDataDirty = false;
		}
	}

	public static void ensureSunTerrainShadowSlice() {
		if (ScopeRenderer.sunTerrainShadowDataDirty || ScopeRenderer.sunTerrainShadowSlice == null) {
			// Returns without clearing the dirty flag, so the upload is tried again once a sun
			// view-projection exists.
			if (currentSunViewProjection == null) return;

			ScopeRenderer.sunTerrainShadowSlice = ScopeRenderer.SUN_TERRAIN_SHADOW_UNIFORMS.method_71102(new SunShadowUniform(
					currentSunViewProjection,
					getCameraToWorldMatrix(),
					0.0f,
					isSunShadowActive()));
			ScopeRenderer.sunTerrainShadowDataDirty = false;
		}
	}

	public static void ensureSunSlice() {
		Vector3f sun = ClientLightShaderManager.getSunDirection(class_310.method_1551());
		ScopeRenderer.sunSlice = ScopeRenderer.SUN_UNIFORMS.method_71102(new SunUniform(
				sun.x(), sun.y(), sun.z(),
				ClientLightShaderManager.getSunGloss(),
				ClientLightShaderManager.getSunMetallic(),
				ClientLightShaderManager.getSunExposure(),
				0.0f));
	}
	public static String getMountType(String groupName) {
		String name = groupName.toLowerCase(Locale.ROOT);

		// Only trailing digits are removed: "Rail2" becomes "rail", "rail2a" stays "rail2a". A
		// null name throws.
		return name.replaceFirst("\\d+$", "");
	}
	private static void handlePointLightPacket(PointLightPacket payload, ClientPlayNetworking.Context context) {
		// Light tables change only on the client thread. Unknown action codes are ignored.
		context.client().execute(() -> {
			// action: 0 = add, 1 = remove, 2 = update, 3 = clear all
			switch (payload.action()) {
				case 0 ->
						ClientLightShaderManager.addWorldLight(payload.id(),
								new class_243(payload.x(), payload.y(), payload.z()),
								payload.radius(),
								new Vector3f(payload.r(), payload.g(), payload.b()),
								payload.intensity());

				case 1 ->
						ClientLightShaderManager.removeWorldLight(payload.id());

				case 2 ->
						ClientLightShaderManager.updateWorldLight(payload.id(),
								new class_243(payload.x(), payload.y(), payload.z()),
								payload.radius(),
								new Vector3f(payload.r(), payload.g(), payload.b()),
								payload.intensity());

				case 3 ->
						ClientLightShaderManager.clearWorldLights();

				default -> {
				}
			}
		});
	}
	private static void handleSupperPacket(SupperPacket payload, ClientPlayNetworking.Context context) {
		float suppLevel = payload.suppLevel();

		context.client().execute(() -> {
			ScreenEffects.addSuppression(suppLevel);
		});
	}

	private static void handleMeleePacket(MeleePacket payload, ClientPlayNetworking.Context context) {
		// Payload values are read on the network thread, then used inside the task scheduled on
		// the client thread.
		byte response = payload.response();
		double hitX = payload.x();
		double hitY = payload.y();
		double hitZ = payload.z();
		byte weaponType = payload.weaponType();

		context.client().execute(() -> {
			class_746 player = context.player();

			String key = "eftmod:" + SoundRouter.resolve(response, weaponType);
			class_3414 sound = CustomSounds.soundsMap.get(key);

			if (sound == null) {
				System.out.println("Missing sound: " + key);
				return;
			}
			class_243 eyePos = player.method_33571();

			double dx = hitX - eyePos.field_1352;
			double dy = hitY - eyePos.field_1351;
			double dz = hitZ - eyePos.field_1350;

			double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);

			// Loudness falls by 0.2 per block from 1.5 and never drops below 0.25. At 0 blocks it
			// is 1.5, at 5 blocks 0.5, and at 6.25 blocks or more 0.25.
			double volume = Math.max(0.25, 1.5 - distance * 0.2);
			class_1109 inst = new class_1109(
					sound,
					class_3419.field_15250,
					(float) volume,
					1.0f,
					class_1113.method_43221(),
					hitX,
					hitY,
					hitZ
			);
			client.method_1483().method_4873(inst);
		});
	}
}
