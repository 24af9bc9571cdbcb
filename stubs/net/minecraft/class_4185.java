// Stand-in for Minecraft's ButtonWidget (class_4185): fires its action when clicked.
package net.minecraft;

import java.util.function.Supplier;

public class class_4185 extends class_339 {
	private final class_4241 onPress;

	protected class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress, class_7841 narrationSupplier) {
		super(x, y, width, height, message);
		this.onPress = onPress;
	}

	public static class_7840 method_46430(class_2561 message, class_4241 onPress) { return new class_7840(message, onPress); }

	@Override
	public void method_25348(double mouseX, double mouseY) { onPress.onPress(this); }

	@Override
	protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
		int x = method_46426(), y = method_46427();
		// Drawn as flat rectangles in this stub, with a white border when hovered and black
		// otherwise, where Minecraft draws its button textures.
		context.method_25294(x, y, x + field_22758, y + field_22759, method_49606() ? 0xFFFFFFFF : 0xFF000000);
		context.method_25294(x + 1, y + 1, x + field_22758 - 1, y + field_22759 - 1, 0xFF6F6F6F);
		context.method_27534(class_310.method_1551().field_1772, method_25369(), x + field_22758 / 2, y + (field_22759 - 8) / 2, 0xFFFFFF);
	}

	public interface class_4241 {
		void onPress(class_4185 button);
	}

	public interface class_7841 {
		class_5250 createNarrationMessage(Supplier<class_5250> textSupplier);
	}

	public static class class_7840 {
		private final class_2561 message;
		private final class_4241 onPress;
		private int x, y, width = 150, height = 20;

		public class_7840(class_2561 message, class_4241 onPress) {
			this.message = message;
			this.onPress = onPress;
		}

		public class_7840 method_46434(int x, int y, int width, int height) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
			return this;
		}

		public class_4185 method_46431() { return new class_4185(x, y, width, height, message, onPress, Supplier::get); }
	}
}
