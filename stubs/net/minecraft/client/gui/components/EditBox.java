// Stand-in for Minecraft's EditBox (not the real library): a one-line text field taking typed characters and editing keys.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.jetbrains.annotations.Nullable;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    @Nullable
    private Consumer<String> responder;
    @Nullable
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (this.value.length() > maxLength) {
            this.value = this.value.substring(0, maxLength);
            this.changed();
        }
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String text) {
        this.value = text.length() > this.maxLength ? text.substring(0, this.maxLength) : text;
        this.cursor = this.value.length();
        this.changed();
    }

    private void changed() {
        this.cursor = Math.min(this.cursor, this.value.length());
        if (this.responder != null) {
            this.responder.accept(this.value);
        }
    }

    private boolean canConsumeInput() {
        return this.visible && this.isFocused();
    }

    public void insertText(String text) {
        final String fits = text.substring(0, Math.min(text.length(), Math.max(0, this.maxLength - this.value.length())));
        if (fits.isEmpty()) {
            return;
        }
        this.value = this.value.substring(0, this.cursor) + fits + this.value.substring(this.cursor);
        this.cursor += fits.length();
        this.changed();
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!this.canConsumeInput()) {
            return false;
        }
        // Chat-allowed characters only: no control characters and no section sign.
        if (codePoint >= ' ' && codePoint != 127 && codePoint != '\u00a7') {
            this.insertText(Character.toString(codePoint));
            return true;
        }
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!this.canConsumeInput()) {
            return false;
        }
        // Only backspace and the left and right arrows are handled here, unlike the game's
        // EditBox, which also handles Delete, Home, End and Ctrl shortcuts such as select all,
        // copy, cut and paste.
        switch (keyCode) {
            case 259 -> { // backspace
                if (this.cursor > 0) {
                    this.value = this.value.substring(0, this.cursor - 1) + this.value.substring(this.cursor);
                    this.cursor--;
                    this.changed();
                }
            }
            case 262 -> this.cursor = Math.min(this.value.length(), this.cursor + 1);
            case 263 -> this.cursor = Math.max(0, this.cursor - 1);
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        // The click picks a column by a fixed character width, where the game measures the font's
        // real glyph widths.
        final int index = (int) Math.round((mouseX - this.getX() - 4) / Font.CHAR_WIDTH);
        this.cursor = Math.max(0, Math.min(this.value.length(), index));
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // No cursor is drawn here, unlike the game's box.
        graphics.fill(this.getX(), this.getY(), this.getX() + this.width, this.getY() + this.height, 0xFF000000);
        final int textY = this.getY() + (this.height - 8) / 2;
        if (this.value.isEmpty() && this.hint != null && !this.isFocused()) {
            graphics.drawString(this.font, this.hint, this.getX() + 4, textY, 0x707070);
            return;
        }
        // Shows the part that fits, scrolled so the cursor stays in view.
        final int fit = Math.max(1, (this.width - 8) / Font.CHAR_WIDTH);
        final int start = Math.max(0, Math.max(Math.min(this.value.length(), fit), this.cursor) - fit);
        if (!this.value.isEmpty()) {
            graphics.drawString(this.font, this.value.substring(start, Math.min(this.value.length(), start + fit)),
                    this.getX() + 4, textY, 0xE0E0E0);
        }
    }
}
