// Stand-in for Minecraft's Screen (class_437): children, focus, and input handed to them, as the game does.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 implements class_4069, class_4068 {
	protected final class_2561 field_22785;
	protected int field_22789;
	protected int field_22790;
	protected class_327 field_22793;
	protected class_310 field_22787;
	private final List<class_364> children = new ArrayList<>();
	private final List<class_4068> drawables = new ArrayList<>();
	private class_364 focused;
	private boolean dragging;

	protected class_437(class_2561 title) { this.field_22785 = title; }

	public final void method_25423(class_310 client, int width, int height) {
		this.field_22787 = client;
		this.field_22793 = client.field_1772;
		this.field_22789 = width;
		this.field_22790 = height;
		children.clear();
		drawables.clear();
		focused = null;
		method_25426();
	}

	protected void method_25426() {}

	protected <T extends class_364 & class_4068> T method_37063(T child) {
		drawables.add(child);
		children.add(child);
		return child;
	}

	protected <T extends class_364> T method_25429(T child) {
		children.add(child);
		return child;
	}

	public void method_25419() { field_22787.method_1507(null); }

	public boolean method_25421() { return true; }

	public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
		// A flat translucent fill stands in for the game's gradient or menu background.
		context.method_25294(0, 0, field_22789, field_22790, 0xC0101010);
	}

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		method_25420(context, mouseX, mouseY, delta);
		for (class_4068 drawable : drawables) {
			drawable.method_25394(context, mouseX, mouseY, delta);
		}
	}

	@Override
	public boolean method_25402(double mouseX, double mouseY, int button) {
		for (class_364 child : new ArrayList<>(children)) {
			if (child.method_25402(mouseX, mouseY, button)) {
				method_25395(child);
				dragging = button == 0;
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean method_25406(double mouseX, double mouseY, int button) {
		dragging = false;
		return focused != null && focused.method_25406(mouseX, mouseY, button);
	}

	@Override
	public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
		return focused != null && dragging && button == 0 && focused.method_25403(mouseX, mouseY, button, deltaX, deltaY);
	}

	@Override
	public boolean method_25404(int keyCode, int scanCode, int modifiers) {
		// Escape always closes the screen here. The game first checks whether the screen closes on
		// Escape, and it also moves focus with Tab and the arrow keys, which this stub does not.
		if (keyCode == 256) {
			method_25419();
			return true;
		}
		return focused != null && focused.method_25404(keyCode, scanCode, modifiers);
	}

	@Override
	public boolean method_25400(char chr, int modifiers) {
		return focused != null && focused.method_25400(chr, modifiers);
	}

	@Override
	public void method_25395(class_364 element) {
		if (focused != null) focused.method_25365(false);
		if (element != null) element.method_25365(true);
		focused = element;
	}

	@Override
	public void method_25365(boolean focused) {}

	@Override
	public boolean method_25370() { return false; }
}
