// Stand-in for Minecraft's SoundManager (class_1144): prints each sound that a sounds.json defines, warns of others.
package net.minecraft;

import net.minecraft.client.main.Assets;

public class class_1144 {
	public void method_4873(class_1113 sound) {
		class_2960 id = sound.method_4775();
		// Prints instead of playing the sound.
		System.out.println(Assets.soundIds().contains(id.toString()) ? "sound: " + id : "Unable to play unknown soundEvent: " + id);
	}
}
