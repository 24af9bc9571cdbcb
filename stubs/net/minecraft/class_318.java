// Stand-in for Minecraft's ScreenshotRecorder (class_318): writes the framebuffer's frame as a dated PNG.
package net.minecraft;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.Consumer;
import javax.imageio.ImageIO;

public class class_318 {
	public static void method_1659(File gameDirectory, class_276 framebuffer, Consumer<class_2561> messageReceiver) {
		File folder = new File(gameDirectory, "screenshots");
		folder.mkdirs();
		String name = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss").format(new Date());
		File file = new File(folder, name + ".png");
		for (int i = 2; file.exists(); i++) {
			file = new File(folder, name + "_" + i + ".png");
		}
		// The image is written on the calling thread and a plain literal message is sent. The game
		// saves on a worker thread and sends a translated message with a clickable file link.
		try {
			ImageIO.write(framebuffer.image, "png", file);
			messageReceiver.accept(class_2561.method_43470("Saved screenshot as " + file.getName()));
		} catch (IOException e) {
			messageReceiver.accept(class_2561.method_43470("Couldn't save screenshot: " + e.getMessage()));
		}
	}
}
