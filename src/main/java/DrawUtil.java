/*
 * Static drawing helpers: loading PNGs from the JAR root, outlined text, translucent fills, and
 * line wrapping for text boxes.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DrawUtil {
   /**
    * Prints the stack trace and returns null when the image is missing or fails to decode. gc
    * requests a collection first.
    */
   public static final Image loadImage(String name, boolean gc) {
      if (gc) {
         System.gc();
      }

      try {
         return Image.createImage("/" + name + ".png");
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Loads only when current is null, so repeated calls keep the image already held.
    */
   public static final Image loadImageInto(String name, Image current) {
      return current != null ? current : loadImage(name, false);
   }

   public static final void drawOutlinedText(Graphics graphics, String text, int x, int y, int anchor, int color, int outline) {
      // An outline of -1 means no outline. Otherwise the text is stamped in the outline colour one
      // pixel left, right, up and down, and then drawn in the main colour on top.
      if (outline != -1) {
         TextDraw.drawText(graphics, text, x - 1, y, anchor, outline);
         TextDraw.drawText(graphics, text, x + 1, y, anchor, outline);
         TextDraw.drawText(graphics, text, x, y - 1, anchor, outline);
         TextDraw.drawText(graphics, text, x, y + 1, anchor, outline);
      }

      TextDraw.drawText(graphics, text, x, y, anchor, color);
   }

   public static final void fillAlphaRect(Graphics graphics, int x, int y, int width, int height, int argb) {
      int[] pixels = new int[width * height];

      for(int i = 0; i < pixels.length; ++i) {
         pixels[i] = argb;
      }

      // processAlpha true makes the ARGB alpha byte blend with what is already drawn.
      graphics.drawRGB(pixels, 0, width, x, y, width, height, true);
   }

   /**
    * Breaks on '&' or '\n', dropping them, and also before any character that would make the line
    * wider than width. The check i > start keeps at least one character per line. The tail is
    * always added, so "ab&cd" gives "ab" and "cd", while "" gives one empty line.
    */
   public static final String[] splitLines(String text, Font font, int width) {
      Vector lines = new Vector();
      int start = 0;

      for(int i = 0; i < text.length(); ++i) {
         char c = text.charAt(i);
         if (c == '&' || c == '\n') {
            lines.addElement(text.substring(start, i));
            start = i + 1;
         } else if (i > start && font.substringWidth(text, start, i + 1 - start) > width) {
            lines.addElement(text.substring(start, i));
            start = i;
         }
      }

      lines.addElement(text.substring(start));
      String[] result = new String[lines.size()];
      lines.copyInto(result);
      return result;
   }

   /**
    * box indices 1 to 4 are x, y, width and height. Text is clipped to the box from y, which
    * callers offset to scroll, and the clip is then reset to the full screen. Returns the total
    * text height so the caller can work out its scroll range.
    */
   public static final int drawScrollText(Graphics graphics, String text, int y, short[] box, int anchor, int color) {
      String[] lines = splitLines(text, Layout.font, box[3]);
      int x = (anchor & 1) != 0 ? box[1] + box[3] / 2 : box[1];
      graphics.setClip(box[1], box[2], box[3], box[4]);

      for(int i = 0; i < lines.length; ++i) {
         TextDraw.drawText(graphics, lines[i], x, y + i * Layout.lineHeight, anchor, color);
      }

      graphics.setClip(0, 0, 176, 208);
      return lines.length * Layout.lineHeight;
   }
}
