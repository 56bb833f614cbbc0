/*
 * Holds one sprite-sheet image and a table of rectangles cut from it, with four shorts per frame:
 * source x, y, width and height. read builds a Block from a stream, drawFrame draws one rectangle,
 * and setCaching can pre-cut every rectangle into its own Image.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Block {
   private Image image;
   private short[] frames;
   private Image[] cached;

   public static final Block read(DataInputStream stream) throws IOException {
      Block block = new Block();
      block.image = DrawUtil.loadImage(stream.readUTF(), false);
      // The frame count is a single byte, and frame n starts at index n*4 of the table.
      block.frames = new short[stream.readByte() * 4];

      for(int i = 0; i < block.frames.length; ++i) {
         block.frames[i] = stream.readShort();
      }

      return block;
   }

   public final void drawFrame(Graphics graphics, int frame, int x, int y, int anchor, int transform) {
      int at = frame * 4;
      if (this.cached != null) {
         // A cached frame is already cropped, so its region starts at 0,0 and only the width and
         // height come from the table.
         graphics.drawRegion(this.cached[frame], 0, 0, this.frames[at + 2], this.frames[at + 3], transform, x, y, anchor);
      } else {
         graphics.drawRegion(this.image, this.frames[at], this.frames[at + 1], this.frames[at + 2], this.frames[at + 3], transform, x, y, anchor);
      }
   }

   public final void setCaching(boolean on) {
      if (!on) {
         this.cached = null;
         return;
      }

      this.cached = new Image[this.frames.length / 4];

      for(int i = 0; i < this.cached.length; ++i) {
         int at = i * 4;
         // Transform 0 keeps each cut unrotated, so drawFrame can still apply the caller's
         // transform.
         this.cached[i] = Image.createImage(this.image, this.frames[at], this.frames[at + 1], this.frames[at + 2], this.frames[at + 3], 0);
      }
   }

   public final void unload() {
      this.image = null;
      this.cached = null;
   }
}
