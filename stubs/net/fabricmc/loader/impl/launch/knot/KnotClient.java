// Stand-in for Fabric Loader's client launcher: boots Mixin with the mods' configs, then starts the stand-in game
// through a class loader that passes every game and mod class through the Mixin transformer, as Knot does.
package net.fabricmc.loader.impl.launch.knot;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

import net.fabricmc.loader.impl.FabricLoaderImpl;

public final class KnotClient {
	private static final List<String> SHARED_PACKAGES = List.of("java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.",
		"org.objectweb.", "com.google.", "org.lwjgl.", "it.unimi.", "net.fabricmc.loader.impl.launch.");

	public static void main(String[] args) throws Throwable {
		ClassLoader parent = KnotClient.class.getClassLoader();
		MixinBootstrap.init();
		for (JsonObject mod : FabricLoaderImpl.mods(parent)) {
			if (mod.has("mixins")) {
				for (JsonElement config : mod.getAsJsonArray("mixins")) Mixins.addConfiguration(config.getAsString());
			}
		}
		MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
		Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
		gotoPhase.setAccessible(true);
		gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
		gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

		ClassLoader game = new GameClassLoader(parent, ((MixinServiceKnot) MixinService.getService()).createTransformer());
		Thread.currentThread().setContextClassLoader(game);
		// Fabric Loader finds the game's entry class through its game provider; this stub names
		// the client Main class directly and passes the arguments on unchanged.
		Class.forName("net.minecraft.client.main.Main", true, game).getMethod("main", String[].class).invoke(null, (Object) args);
	}

	/** Defines each game and mod class itself, transformed by Mixin; the libraries stay with the parent. */
	static final class GameClassLoader extends ClassLoader {
		private final IMixinTransformer transformer;

		GameClassLoader(ClassLoader parent, IMixinTransformer transformer) {
			super("knot", parent);
			this.transformer = transformer;
		}

		@Override
		protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
			if (SHARED_PACKAGES.stream().anyMatch(name::startsWith)) return super.loadClass(name, resolve);
			synchronized (getClassLoadingLock(name)) {
				Class<?> loaded = findLoadedClass(name);
				if (loaded == null) {
					byte[] bytes = transformer.transformClassBytes(name, name, readClass(getParent(), name));
					if (bytes == null) throw new ClassNotFoundException(name);
					loaded = defineClass(name, bytes, 0, bytes.length);
				}
				if (resolve) resolveClass(loaded);
				return loaded;
			}
		}
	}

	static byte[] readClass(ClassLoader loader, String name) throws ClassNotFoundException {
		try (InputStream in = loader.getResourceAsStream(name.replace('.', '/') + ".class")) {
			return in == null ? null : in.readAllBytes();
		} catch (IOException e) {
			throw new ClassNotFoundException(name, e);
		}
	}
}
