// Stand-in for Minecraft's ClickableWidget (class_339): a box that is drawn, hovered, clicked and focused.
package net.minecraft;

public abstract class class_339 implements class_364, class_4068 {
	protected int field_22758;
	protected int field_22759;
	private int x;
	private int y;
	private class_2561 message;
	protected boolean field_22764 = true;
	private boolean hovered;
	private boolean focused;

	protected class_339(int x, int y, int width, int height, class_2561 message) {
		this.x = x;
		this.y = y;
		this.field_22758 = width;
		this.field_22759 = height;
		this.message = message;
	}

	public int method_46426() { return x; }
	public int method_46427() { return y; }
	public void method_46421(int x) { this.x = x; }
	public void method_46419(int y) { this.y = y; }
	public void method_25358(int width) { this.field_22758 = width; }
	public void method_25355(class_2561 message) { this.message = message; }
	public class_2561 method_25369() { return message; }
	public boolean method_49606() { return hovered; }

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		if (!field_22764) return;
		hovered = isInside(mouseX, mouseY);
		method_48579(context, mouseX, mouseY, delta);
	}

	protected abstract void method_48579(class_332 context, int mouseX, int mouseY, float delta);

	@Override
	public boolean method_25402(double mouseX, double mouseY, int button) {
		// In this stub a click plays no sound, while Minecraft's widgets play the button click
		// sound before calling the click handler.
		if (field_22764 && button == 0 && isInside(mouseX, mouseY)) {
			method_25348(mouseX, mouseY);
			return true;
		}
		return false;
	}

	public void method_25348(double mouseX, double mouseY) {}

	private boolean isInside(double mouseX, double mouseY) {
		return mouseX >= x && mouseY >= y && mouseX < x + field_22758 && mouseY < y + field_22759;
	}

	@Override
	public void method_25365(boolean focused) { this.focused = focused; }

	@Override
	public boolean method_25370() { return focused; }
}
