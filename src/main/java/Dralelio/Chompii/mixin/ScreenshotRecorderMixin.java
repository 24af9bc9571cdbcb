/*
 * Runs at the start of the target class's static method_1659 and gives feedback for a screenshot.
 * It records the current time in AlbumizeClient.flashStartTime, plays the albumize:camera_shutter
 * sound, and posts a class_370 titled Albumize with the text Screenshot saved!. When method_1551
 * returns null, it skips all three steps.
 */
package Dralelio.Chompii.mixin;

import Dralelio.Chompii.client.AlbumizeClient;

import net.minecraft.class_1109;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_318;
import net.minecraft.class_3414;
import net.minecraft.class_370;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_318.class)
public class ScreenshotRecorderMixin {
    @Inject(method = "method_1659", at = @At("HEAD"))
    private static void albumize$onScreenshotStart(CallbackInfo ci) {
        class_310 client = class_310.method_1551();
        if (client != null) {
            // The timestamp is set before the sound is tried, so it is recorded even when the
            // sound fails.
            AlbumizeClient.flashStartTime = System.currentTimeMillis();

            // Any exception from building or playing the sound is caught and printed to standard
            // error, so the message after it and the target method still run.
            try {
                class_3414 cameraShutterSound = class_3414.method_47908(class_2960.method_60655("albumize", "camera_shutter"));
                client.method_1483().method_4873(
                    class_1109.method_4757(cameraShutterSound, 1.0f, 1.0f)
                );
            } catch (Exception e) {
                System.err.println("Albumize: Failed to play camera shutter sound: " + e.getMessage());
            }

            client.method_1566().method_1999(
                new class_370(
                    class_370.class_9037.field_47588,
                    class_2561.method_43470("Albumize"), // Title
                    class_2561.method_43470("Screenshot saved!") // Subtitle
                )
            );
        }
    }
}
