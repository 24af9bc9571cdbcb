// Stand-in for Minecraft's TextFieldWidget (class_342): text, cursor and selection, edited while visible, focused and editable.
package net.minecraft;

import java.util.function.Consumer;

public class class_342 extends class_339 {
	private final class_327 textRenderer;
	private String text = "";
	private int selectionStart;
	private int selectionEnd;
	private boolean editable = true;
	private int editableColor = 0xE0E0E0;
	private class_2561 placeholder;
	private Consumer<String> changedListener;

	public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 text) {
		super(x, y, width, height, text);
		this.textRenderer = textRenderer;
	}

	public void method_1863(Consumer<String> listener) { this.changedListener = listener; }
	public void method_47404(class_2561 placeholder) { this.placeholder = placeholder; }
	public void method_1868(int color) { this.editableColor = color; }
	public void method_1862(boolean visible) { this.field_22764 = visible; }
	public boolean method_1885() { return field_22764; }
	public String method_1882() { return text; }
	public void method_1888(boolean editable) { this.editable = editable; }
	public void method_1875(int cursor) { this.selectionStart = clamp(cursor); }
	public void method_1884(int index) { this.selectionEnd = clamp(index); }

	/**
	 * No length cap or text predicate is applied, unlike the game's widget.
	 */
	public void method_1852(String text) {
		this.text = text;
		selectionStart = selectionEnd = text.length();
		changed();
	}

	private boolean isActive() { return field_22764 && method_25370() && editable; }

	private int clamp(int index) { return Math.max(0, Math.min(text.length(), index)); }

	private void changed() {
		if (changedListener != null) changedListener.accept(text);
	}

	private void write(String inserted) {
		int from = Math.min(selectionStart, selectionEnd);
		int to = Math.max(selectionStart, selectionEnd);
		text = text.substring(0, from) + inserted + text.substring(to);
		selectionStart = selectionEnd = from + inserted.length();
		changed();
	}

	private void erase(int offset) {
		if (selectionStart == selectionEnd) selectionEnd = clamp(selectionStart + offset);
		write("");
	}

	private void moveCursor(int cursor) { selectionStart = selectionEnd = clamp(cursor); }

	@Override
	public boolean method_25400(char chr, int modifiers) {
		if (!isActive() || chr < ' ' || chr == 127 || chr == '\u00a7') return false;
		write(String.valueOf(chr));
		return true;
	}

	@Override
	public boolean method_25404(int keyCode, int scanCode, int modifiers) {
		if (!isActive()) return false;
		// Modifiers are ignored, so Shift selection, Ctrl word moves and Ctrl shortcuts, which the
		// game supports, do nothing here.
		switch (keyCode) {
			case 259 -> erase(-1);
			case 261 -> erase(1);
			case 262 -> moveCursor(selectionStart + 1);
			case 263 -> moveCursor(selectionStart - 1);
			case 268 -> moveCursor(0);
			case 269 -> moveCursor(text.length());
			default -> { return false; }
		}
		return true;
	}

	@Override
	public void method_25348(double mouseX, double mouseY) { method_25365(true); }

	@Override
	protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
		int x = method_46426(), y = method_46427();
		context.method_25294(x - 1, y - 1, x + field_22758 + 1, y + field_22759 + 1, method_25370() ? 0xFFFFFFFF : 0xFFA0A0A0);
		context.method_25294(x, y, x + field_22758, y + field_22759, 0xFF000000);
		int textY = y + (field_22759 - 8) / 2;
		if (text.isEmpty() && !method_25370() && placeholder != null) {
			context.method_27535(textRenderer, placeholder, x + 4, textY, 0x707070);
		}
		// Long text is not scrolled and no selection highlight is drawn, unlike the game.
		context.method_25303(textRenderer, text, x + 4, textY, editable ? editableColor : 0x707070);
		if (method_25370()) {
			int cursorX = x + 4 + textRenderer.method_1727(text.substring(0, selectionStart));
			context.method_25294(cursorX, textY - 1, cursorX + 1, textY + 9, 0xFFD0D0D0);
		}
	}
}
