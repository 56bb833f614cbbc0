/*
 * Loads map.bin into a TileMap and checks its size, the tiles on each layer, blocking, and drawing
 * through the wrapping view buffer, both unscaled and fitted to the screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class TileMapTest {
   /**
    * Colours of a few tile kinds in the map's drawing, compared with the alpha masked off.
    */
   private static final int WALL = 0x785032;
   private static final int GROUND = 0x5a6e5a;
   private static final int ROAD = 0x6e6e6e;
   private static final int TREE = 0x145a1e;
   private static TileMap map;

   @BeforeClass
   public static void load() {
      Phone.start();
      // The sprite array and the scale flag for a 176 px screen are set before any map loads.
      TileMap.sprites = new Block[GameConstants.spriteCount];
      TileMap.refreshScaleFlag(176);
      map = new TileMap();
      map.loadMap(0, "map.bin");
   }

   @Test
   public void getsAndSetsTilesOnEachLayer() {
      // This test uses a map of its own, so its tile edits don't reach the shared map.
      TileMap map = new TileMap();
      map.loadMap(0, "map.bin");
      // 384 by 320 px is 24 by 20 tiles of 16 px, and a tile index is row times 24 plus column.
      assertEquals(384, map.widthPx);
      assertEquals(320, map.heightPx);
      assertEquals(2, map.getTile((byte)0, 0));
      assertEquals(1, map.getTile((byte)0, 12 * 24 + 1));
      assertEquals(-1, map.getTile((byte)1, 0));
      assertEquals(0, map.getTile((byte)1, 6 * 24 + 4));
      assertEquals(1, map.getTile((byte)2, 0));
      assertEquals(0, map.getTile((byte)2, 25));
      assertEquals(0, map.getTile((byte)3, 0));
      assertEquals(-1, map.getTile((byte)4, 0));
      assertEquals(1, map.getTileAt((byte)2, 130, 20));

      // (40, 40) is column 2, row 2, so its index is 2 * 24 + 2 = 50. setTileByIndex takes column
      // then row, giving 2 + 3 * 24 = 74.
      assertEquals(50, map.setTileAt((byte)1, 40, 40, (byte)5));
      assertEquals(5, map.getTile((byte)1, 50));
      assertEquals(74, map.setTileByIndex((byte)3, 2, 3, (byte)7));
      assertEquals(7, map.getTileAt((byte)3, 40, 56));
      // The byte 200 wraps to -56, but layer 0 reads it back as 200.
      map.setTileByIndex((byte)0, 3, 3, (byte)200);
      assertEquals("layer 0 is unsigned", 200, map.getTile((byte)0, 75));
      map.setTileAt((byte)2, 40, 40, (byte)1);
      // A 1 on layer 2 blocks that point, and a 0 frees it.
      assertTrue(map.isBlocked(40, 40));
      map.setTileAt((byte)2, 40, 40, (byte)0);
      assertFalse(map.isBlocked(40, 40));
   }

   @Test
   public void outsideTheMapAndWallsAreBlocked() {
      assertFalse(map.isBlocked(24, 24));
      assertTrue(map.isBlocked(130, 20));
      // A point above the top, or at y 320, one past the bottom row, is blocked.
      assertTrue(map.isBlocked(24, -16));
      assertTrue(map.isBlocked(24, 320));
   }

   @Test
   public void drawsThroughTheWrapBuffer() {
      Image screen = Image.createImage(176, 208);
      map.updateView(0, 0, true);
      map.draw(screen.getGraphics(), 0, 0);
      assertEquals(WALL, pixel(screen, 4, 4));
      assertEquals(GROUND, pixel(screen, 20, 20));
      assertEquals("layer 1 over layer 0", TREE, pixel(screen, 4 * 16 + 8, 6 * 16 + 8));

      // at (100, 100) the view wraps round the buffer both ways
      for (int x = 4; x <= 100; x += 4) {
         map.updateView(x, x, false);
      }
      map.draw(screen.getGraphics(), 100, 100);
      // A world point shows on screen at its position less the camera's, which is 100 each way
      // here.
      assertEquals("the wall at column 8, row 10", WALL, pixel(screen, 8 * 16 + 4 - 100, 10 * 16 + 4 - 100));
      assertEquals("the road in row 12", ROAD, pixel(screen, 100, 12 * 16 + 4 - 100));
      assertEquals("the tree at column 15, row 14", TREE, pixel(screen, 15 * 16 + 8 - 100, 14 * 16 + 8 - 100));
      assertEquals("the wall at the bottom edge", WALL, pixel(screen, 100, 19 * 16 + 1 - 100));

      // scaled, the buffer is filled for the same place that is drawn: column 12 at the left edge
      TileMap.fitToScreen = true;
      TileMap.fullWidth = 384;
      TileMap.fullHeight = 320;
      map.clearBuffer();
      map.updateView(208, 0, true);
      map.draw(screen.getGraphics(), 208, 0);
      TileMap.refreshScaleFlag(176);
      assertEquals(GROUND, pixel(screen, 0, 20));
   }

   private static int pixel(Image image, int x, int y) {
      int[] rgb = new int[1];
      image.getRGB(rgb, 0, 1, x, y, 1, 1);
      return rgb[0] & 0xffffff;
   }
}
