// Stand-in for Minecraft's PositionedSoundInstance (class_1109).
package net.minecraft;

public class class_1109 implements class_1113 {
	private final class_2960 id;

	private class_1109(class_2960 id) { this.id = id; }

	/**
	 * Pitch and volume are ignored; only the sound's id is kept.
	 */
	public static class_1109 method_4757(class_3414 sound, float pitch, float volume) {
		return new class_1109(sound.id);
	}

	@Override
	public class_2960 method_4775() { return id; }
}
