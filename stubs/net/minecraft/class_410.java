// Stand-in for Minecraft's ConfirmScreen (class_410): a question with Yes and No, answered to its callback.
package net.minecraft;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

public class class_410 extends class_437 {
	private final BooleanConsumer callback;
	private final class_2561 message;

	public class_410(BooleanConsumer callback, class_2561 title, class_2561 message) {
		super(title);
		this.callback = callback;
		this.message = message;
	}

	@Override
	protected void method_25426() {
		int y = field_22790 / 6 + 96;
		// These labels are literal English in this stub, where Minecraft's confirm screen uses
		// translatable yes and no texts.
		method_37063(class_4185.method_46430(class_2561.method_43470("Yes"), b -> callback.accept(true)).method_46434(field_22789 / 2 - 155, y, 150, 20).method_46431());
		method_37063(class_4185.method_46430(class_2561.method_43470("No"), b -> callback.accept(false)).method_46434(field_22789 / 2 + 5, y, 150, 20).method_46431());
	}

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		super.method_25394(context, mouseX, mouseY, delta);
		context.method_27534(field_22793, field_22785, field_22789 / 2, 70, 0xFFFFFF);
		context.method_27534(field_22793, message, field_22789 / 2, 90, 0xFFFFFF);
	}

	@Override
	public boolean method_25404(int keyCode, int scanCode, int modifiers) {
		if (keyCode == 256) {
			callback.accept(false);
			return true;
		}
		return super.method_25404(keyCode, scanCode, modifiers);
	}
}
