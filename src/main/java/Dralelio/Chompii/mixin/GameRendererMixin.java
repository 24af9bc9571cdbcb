/*
 * Draws a fading white overlay across the window at the end of class_329's method_1753 while a
 * flash started through AlbumizeClient.flashStartTime is running. It reads the shared start time
 * and duration from AlbumizeClient, turns the elapsed milliseconds into an alpha value, and sets
 * the start time to -1 once the duration has passed.
 */
package Dralelio.Chompii.mixin;

import Dralelio.Chompii.client.AlbumizeClient;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_310;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_329.class)
public class GameRendererMixin {
    @Shadow @Final private class_310 field_2035;

    /**
     * Injecting at TAIL runs after the original method body, so the overlay lands on top of what
     * that method drew.
     */
    @Inject(method = "method_1753", at = @At("TAIL"))
    private void albumize$renderCameraFlash(class_332 context, class_9779 tickCounter, CallbackInfo ci) {
        // While field_1755 is non-null nothing is drawn, but flashStartTime stays set, so the fade
        // keeps counting by wall-clock time.
        if (this.field_2035.field_1755 != null) {
            return;
        }
        if (AlbumizeClient.flashStartTime > 0) {
            long currentTime = System.currentTimeMillis();
            long elapsed = currentTime - AlbumizeClient.flashStartTime;
            if (elapsed < AlbumizeClient.FLASH_DURATION_MS) {
                int width = this.field_2035.method_22683().method_4486();
                int height = this.field_2035.method_22683().method_4502();
                // Fade from 95% opacity to 0% opacity over 1 second
                float progress = (float) elapsed / AlbumizeClient.FLASH_DURATION_MS;
                // Halfway through the duration, progress is 0.5, so alpha is (int)(242 * 0.5) =
                // 121.
                int alpha = (int)(242 * (1.0f - progress)); // 242 = 95% opacity (0.95 * 255)

                // Alpha goes in the top byte and the low 24 bits are white; alpha stays at or
                // below 242, so the shift fits.
                int color = (alpha << 24) | 0xFFFFFF;
                // Enable blending to make the white overlay transparent
                RenderSystem.enableBlend();
                RenderSystem.defaultBlendFunc();
                // Depth testing is switched off only for the fill and then restored.
                RenderSystem.disableDepthTest();
                context.method_25294(0, 0, width, height, color);
                RenderSystem.enableDepthTest();
                RenderSystem.disableBlend();
            } else {
                // Setting -1 makes the check above fail until a new start time is stored.
                AlbumizeClient.flashStartTime = -1;
            }
        }
    }
}
