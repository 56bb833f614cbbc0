/*
 * Draws wrapped text in a box, starting from a chosen line so that callers can page through long
 * text.
 */
import javax.microedition.lcdui.Graphics;

public final class Button {
   public static final void drawTextBlock(Graphics graphics, String text, int firstLine, int x, int y, int width, int height, int lineGap, int anchor, int color, int outline) {
      String[] lines = DrawUtil.splitLines(text, Layout.font, width);
      int lineHeight = Layout.fontHeight + lineGap;
      if ((anchor & 1) != 0) {
         x += width / 2;
      }

      for(int line = 0; firstLine + line < lines.length && (line + 1) * lineHeight <= height; ++line) {
         DrawUtil.drawOutlinedText(graphics, lines[firstLine + line], x, y + line * lineHeight, anchor, color, outline);
      }
   }
}
