/*
 * Fabric mod entrypoint; its initializer is empty, so startup runs no code.
 */
package Dralelio.Chompii;

import net.fabricmc.api.ModInitializer;

public class Albumize implements ModInitializer {
	@Override
	public void onInitialize() {
	}
}
