/*
 * Fabric data generation entrypoint that creates one pack and adds no providers to it.
 */
package Dralelio.Chompii.client;

import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;

public class AlbumizeDataGenerator implements DataGeneratorEntrypoint {
	@Override
	public void onInitializeDataGenerator(FabricDataGenerator fabricDataGenerator) {
		// This mod doesn't generate data
		fabricDataGenerator.createPack();
	}
}
