/*
 * Adds a 200 by 20 button at the end of the target class's method_20543, labeled with the
 * translation key albumize.gallery.title, that opens a new AlbumizeGalleryScreen when pressed.
 * Because the injection is at TAIL, it runs after that method's own body has finished.
 */
package Dralelio.Chompii.mixin;

import Dralelio.Chompii.client.AlbumizeGalleryScreen;

import net.minecraft.class_2561;
import net.minecraft.class_4185;
import net.minecraft.class_433;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_433.class)
public abstract class GameMenuScreenMixin extends class_437 {
    protected GameMenuScreenMixin(class_2561 title) {
        super(title);
    }

    @Inject(method = "method_20543", at = @At("TAIL"))
    private void albumize$addGalleryButton(CallbackInfo ci) {
        int buttonWidth = 200;
        int buttonHeight = 20;
        // The button is offset left by half its width from the midpoint of field_22789; with
        // field_22789 of 640 this gives 320 - 100 = 220.
        int buttonX = this.field_22789 / 2 - buttonWidth / 2;
        int buttonY = this.field_22790 / 4 + 144;

        this.method_37063(
            class_4185.method_46430(
                class_2561.method_43471("albumize.gallery.title"),
                button -> {
                    // The press handler opens the gallery only when field_22787 is non-null, and
                    // otherwise does nothing.
                    if (this.field_22787 != null) {
                        this.field_22787.method_1507(new AlbumizeGalleryScreen());
                    }
                }
            )
            .method_46434(buttonX, buttonY, buttonWidth, buttonHeight)
            .method_46431()
        );
    }
}
