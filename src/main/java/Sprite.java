/*
 * A Sprite maps each frame to a pair: a block in GameConstants.blocks and a frame inside that
 * block. The pairs are read as a count followed by byte pairs. draw resolves the pair, and
 * markBlocks records in a bitset which blocks this sprite needs.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class Sprite {
   private byte[] blockIds;
   private byte[] blockFrames;

   public static final Sprite read(DataInputStream stream) throws IOException {
      Sprite sprite = new Sprite();
      int count = stream.readByte();
      sprite.blockIds = new byte[count];
      sprite.blockFrames = new byte[count];

      for(int i = 0; i < count; ++i) {
         sprite.blockIds[i] = stream.readByte();
         sprite.blockFrames[i] = stream.readByte();
      }

      return sprite;
   }

   public final void markBlocks(long[] used) {
      for(int i = 0; i < this.blockIds.length; ++i) {
         // One bit per block id across longs, so id 70 sets bit 6 of used[1].
         used[this.blockIds[i] / 64] |= 1L << this.blockIds[i] % 64;
      }
   }

   public final void draw(Graphics graphics, int frame, int x, int y, int anchor, int transform) {
      // the loading thread sets the sprite before its blocks
      Block block = GameConstants.blocks[this.blockIds[frame]];
      if (block != null) {
         block.drawFrame(graphics, this.blockFrames[frame], x, y, anchor, transform);
      }
   }
}
