/*
 * Holds the state of one smoke puff. The constructor samples size, spin, starting frame and a
 * camera-relative drift rotated into world space; position stays at the origin. tick applies the
 * motion with drag and lift, and the getters derive frame, fade and growth from age.
 */
package com.gmail.minecraftandmoar.Particles;

import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_746;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

@Environment(EnvType.CLIENT)
public class SmokeParticle
{
    public float age = 0;
    public float lifetime = 30;

    public Vector3f position = new Vector3f(); // world-space position
    public Vector3f velocity = new Vector3f();

    public Quaternionf spawnCameraRotation = new Quaternionf();

    public Vector3f spawnPlayerPosition = new Vector3f();
    public float size;
    public float rotation;
    public int frameOffset;
    public Matrix4f muzzleTransform;

    public SmokeParticle(Matrix4f muzzleTransform)
    {
        Random random = new Random();

        // The rotation is copied, so later camera turns do not change the stored spawn rotation.
        this.spawnCameraRotation = new Quaternionf(class_310.method_1551().field_1773.method_19418().method_23767());

        class_746 player = class_310.method_1551().field_1724;
        if (player != null)
        {
            this.spawnPlayerPosition.set((float) player.method_23317(), (float) player.method_23318(), (float) player.method_23321());
        }

        this.size = 0.15f + random.nextFloat() * 0.10f;
        this.rotation = random.nextFloat() * 360f;
        this.frameOffset = random.nextInt(3);

        // Base velocity in camera space: slightly upward and forward
        Vector3f localVel = new Vector3f((random.nextFloat() - 0.5f) * 0.01f, 0.01f + random.nextFloat() * 0.01f, -0.05f - random.nextFloat() * 0.02f);

        // Rotating by the spawn rotation turns the camera-space drift into world space, so the
        // negative z points along the spawn view.
        localVel.rotate(spawnCameraRotation);

        velocity.set(localVel);

        this.muzzleTransform = muzzleTransform;
    }

    public void tick()
    {
        age++;
        // Position moves by the velocity before drag is applied; drag then keeps 94% of it per
        // tick, and x and z each get up to ±0.0005 of jitter.
        position.add(velocity);
        velocity.mul(0.94f); // drag
        velocity.y += 0.002f;
        velocity.x += (Math.random() - 0.5) * 0.001;
        velocity.z += (Math.random() - 0.5) * 0.001;
    }

    public boolean dead()
    {
        return age >= lifetime;
    }
    public int frame()
    {
        // Example: offset 2 at age 10 gives 2 + 4 = 6, and the cap keeps the index at 11 or below.
        return Math.min(11, frameOffset + (int) (age * 0.4f));
    }
    public float alpha()
    {
        // Alpha falls linearly: age 15 of a 30 lifetime gives 0.5, and it reaches 0 at death.
        float life = age / lifetime;
        return 1f - life;
    }
    public float currentSize()
    {
        return size + age * 0.03f;
    }
}
