/*
 * Shared text metrics: system face, plain style, small size, with line height 8 px above font
 * height.
 */
import javax.microedition.lcdui.Font;

public final class Layout {
   public static final Font font = Font.getFont(0, 0, 8);
   public static final int fontHeight = font.getHeight();
   public static final int lineHeight = fontHeight + 8;
   public static final int margin = 20;
}
