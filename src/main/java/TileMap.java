/*
 * Loads one map from a packed binary resource, keeps a shared table of sprites loaded to match
 * what the map's animation sections name, and renders the map through an off-screen buffer that
 * wraps in both directions onto a 176x208 view. loadMap reads the offset tables, the tile grids,
 * two animation and tile-lookup sections and only the sprite blocks not already in memory, then
 * sizes the view and buffer from the tile size. updateView paints only newly visible tile strips
 * into the buffer, and draw copies the buffer to the screen in up to four clipped pieces before
 * drawing overlays. The sprites, mask, buffer and visible range are static, so loadMap must run
 * before updateView or draw.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap
{
    /**
     * Shared sprite table indexed by sprite number; loadMap replaces entries that become needed
     * and unloads those that are no longer named by the new map's animation ids.
     */
    public static Block[] sprites;
    /**
     * Bit set of loaded sprites, 64 per long: bit i%64 of word i/64 set means sprites[i] is
     * loaded. It has spriteCount/64+1 words, so 100 sprites give 2 words.
     */
    public static long[] activeMask;

    private int mapWidth;
    private int mapHeight;
    public byte tileWidth;
    public byte tileHeight;
    public short widthPx;
    public short heightPx;
    private byte[] layer0;
    private byte[] layer1;
    private byte[] layer2;
    private byte[] layer3;
    private short[] animTileIds;
    private short[][] animTileFrames;
    private byte[] backFrames;
    private byte[] backTiles;
    private byte animCount;
    public int mapWidthPx;
    public int mapHeightPx;
    private short[] animTileIdsB;
    private short[][] animTileFramesB;
    private byte[] frontFrames;
    private byte[] frontTiles;
    private byte animCountB;
    /**
     * Tiles needed to cover the screen, rounded up, plus one extra for a partly scrolled tile; set
     * by updateViewSize.
     */
    private static byte viewCols;
    private static byte viewRows;
    private static int bufferWidth;
    private static int bufferHeight;
    private static Image buffer;
    private static Graphics bufferGraphics;
    /**
     * Tile range last painted into the buffer; updateView compares the new range with it to find
     * the strips that came into view.
     */
    private static int visStartCol;
    private static int visEndCol;
    private static int visStartRow;
    private static int visEndRow;
    /**
     * When set, positions are scaled into the fullWidth/fullHeight range and the front layer is
     * left out of the buffer; refreshScaleFlag recomputes it from the display flags.
     */
    public static boolean fitToScreen = true;
    public static boolean wrapEnabled = true;
    public static int fullWidth;
    public static int fullHeight;

    /**
     * Pick which of redrawRegion's three passes reads layer0 and which reads layer1.
     */
    public static byte primaryLayer = 0;
    public static byte secondaryLayer = 1;

    /**
     * Each count byte holds the entry count minus one, and each table is followed by data
     * addressed by skips measured from the end of that table. Any failure, including a missing
     * resource, is printed and swallowed, which can leave the map partly loaded.
     */
    public final void loadMap(int mapIndex, String resourcePath)
    {
        try
        {
            if (TileMap.activeMask == null)
            {
                // Created once on the first load and reused, so sprites kept from the previous map
                // stay marked.
                TileMap.activeMask = new long[GameConstants.spriteCount / 64 + 1];
            }

            // setBits gathers the sprites the new map needs; clearBits and addBits are derived
            // from it and activeMask further down.
            long[] setBits = new long[TileMap.activeMask.length];
            long[] clearBits = new long[TileMap.activeMask.length];
            long[] addBits = new long[TileMap.activeMask.length];

            InputStream resourceStream = "".getClass().getResourceAsStream("/bin/" + resourcePath);
            final DataInputStream tileStream = new DataInputStream(resourceStream);

            final int[] mapOffsets = new int[tileStream.readByte() + 1];
            for (int i = 0; i < mapOffsets.length; i++)
            {
                mapOffsets[i] = tileStream.readInt();
            }

            final int[] tileOffsets = new int[tileStream.readByte() + 1];
            for (int i = 0; i < tileOffsets.length; i++)
            {
                tileOffsets[i] = tileStream.readInt();
            }

            // skip is relative to the current position, right after the table; with tileOffsets[2]
            // = 500 it moves 500 bytes to map 2.
            tileStream.skip(tileOffsets[mapIndex]);

            // Stored as shorts but masked to 0..255 tiles per side.
            mapWidth = tileStream.readShort() & 255;
            mapHeight = tileStream.readShort() & 255;
            tileWidth = tileStream.readByte();
            tileHeight = tileStream.readByte();

            // Both pixel sizes hold the same product, truncated to short; 40 columns of 16 px give
            // 640.
            widthPx = (short)(mapWidth * tileWidth);
            heightPx = (short)(mapHeight * tileHeight);

            mapWidthPx = (short)(mapWidth * tileWidth);
            mapHeightPx = (short)(mapHeight * tileHeight);

            // Select which entry of each of the two animation tables read later belongs to this
            // map.
            final byte animLabelA = tileStream.readByte();
            final byte animLabelB = tileStream.readByte();

            // Each grid is row-major with one byte per tile, indexed row * mapWidth + col.
            layer0 = new byte[mapWidth * mapHeight];
            tileStream.read(layer0);

            layer1 = new byte[mapWidth * mapHeight];
            tileStream.read(layer1);

            layer2 = new byte[mapWidth * mapHeight];
            tileStream.read(layer2);

            // Not read from the stream; it starts all zero at the size of the other grids.
            layer3 = new byte[layer2.length];

            // Skip the remaining maps of this section
            tileStream.skip(tileOffsets[tileOffsets.length - 1] - tileOffsets[mapIndex + 1]);

            // This count is masked to unsigned, unlike the two map tables above.
            final int[] animLabels = new int[(tileStream.readByte() & 255) + 1];
            for (int i = 0; i < animLabels.length; i++)
            {
                animLabels[i] = tileStream.readInt();
            }

            tileStream.skip(animLabels[animLabelA]);

            // Back section layout: a count, that many tile ids (each also marks its sprite in
            // setBits), then for each id a length-prefixed list of frame shorts.
            animCount = tileStream.readByte();
            animTileIds = new short[animCount];
            animTileFrames = new short[animCount][];

            for (int i = 0; i < animCount; i++)
            {
                animTileIds[i] = tileStream.readShort();
                // Id 70 goes to word 1, bit 6.
                int word = animTileIds[i] / 64;
                setBits[word] |= 1L << animTileIds[i] % 64;
            }

            for (int i = 0; i < animCount; i++)
            {
                final short[] array = animTileFrames[i] = new short[tileStream.readShort()];

                for (int j = 0; j < array.length; j++)
                {
                    array[j] = tileStream.readShort();
                }
            }

            // Pairs of (sprite index, frame), hence the count is doubled; drawing reads
            // backFrames[2k] and backFrames[2k+1].
            backFrames = new byte[(tileStream.readByte() & 255) << 1];
            tileStream.read(backFrames);

            // Pairs of (frame entry, flip) indexed by tile value times two.
            backTiles = new byte[(tileStream.readByte() & 255) << 1];
            tileStream.read(backTiles);

            // Moves past the remaining entries so the stream lands on the second table: last
            // offset minus the offset of the entry after the chosen one.
            tileStream.skip(animLabels[animLabels.length - 1] - animLabels[animLabelA + 1]);

            // Second table with the same layout, feeding the front layer tables.
            final int[] animLabelsB = new int[(tileStream.readByte() & 255) + 1];
            for (int i = 0; i < animLabelsB.length; i++)
            {
                animLabelsB[i] = tileStream.readInt();
            }

            tileStream.skip(animLabelsB[animLabelB]);

            animCountB = tileStream.readByte();
            animTileIdsB = new short[animCountB];
            animTileFramesB = new short[animCountB][];

            for (int i = 0; i < animCountB; i++)
            {
                animTileIdsB[i] = tileStream.readShort();
                int word = animTileIdsB[i] / 64;
                setBits[word] |= 1L << animTileIdsB[i] % 64;
            }

            for (int i = 0; i < animCountB; i++)
            {
                final short[] frames = animTileFramesB[i] = new short[tileStream.readShort()];

                for (int j = 0; j < frames.length; j++)
                {
                    frames[j] = tileStream.readShort();
                }
            }

            frontFrames = new byte[(tileStream.readByte() & 255) << 1];
            tileStream.read(frontFrames);

            frontTiles = new byte[(tileStream.readByte() & 255) << 1];
            tileStream.read(frontTiles);

            tileStream.skip(animLabelsB[animLabelsB.length - 1] - animLabelsB[animLabelB + 1]);

            // spriteCount+1 offsets; the difference of neighbours is the byte length of each
            // sprite block.
            final int[] spriteTable = new int[GameConstants.spriteCount + 1];
            for (int i = 0; i < spriteTable.length; i++)
            {
                spriteTable[i] = tileStream.readInt();
            }

            // Work out which sprites are no longer needed and which have to be loaded
            for (int i = 0; i < TileMap.activeMask.length; i++)
            {
                // clearBits marks loaded sprites not needed, addBits needed sprites not loaded.
                // With active 0110 and set 0011: xor 0101, clear 0100, add 0001, and active ends
                // as 0011, equal to setBits while sprite 1 stays loaded.
                clearBits[i] = (TileMap.activeMask[i] ^ setBits[i]) & TileMap.activeMask[i];
                addBits[i] = (TileMap.activeMask[i] ^ setBits[i]) & setBits[i];
                TileMap.activeMask[i] |= addBits[i];
                TileMap.activeMask[i] &= ~clearBits[i];
            }

            // Unloading runs before any block is read, so slots freed here can be refilled below.
            for (int i = 0; i < GameConstants.spriteCount; i++)
            {
                if ((clearBits[i / 64] & 1L << i % 64) != 0L)
                {
                    TileMap.sprites[i].unload();
                }
            }


            // Blocks are stored in index order, so each one is either read or skipped in turn to
            // keep the stream aligned with block i.
            for (int i = 0; i < GameConstants.spriteCount; i++)
            {
                if ((addBits[i / 64] & 1L << i % 64) != 0L)
                {
                    TileMap.sprites[i] = Block.read(tileStream);

                    if (GameConstants.spriteCaching)
                    {
                        TileMap.sprites[i].setCaching(true);
                    }
                }
                else
                {
                    // With table entries 1200 and 1500 this skips a 300-byte block.
                    tileStream.skip(spriteTable[i + 1] - spriteTable[i]);
                }
            }

            tileStream.close();
            // The view and buffer sizes depend on the tile size just read.
            updateViewSize();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * With 16-px tiles: 176/16 = 11 with no remainder, plus one gives 12 columns. With 12-px
     * tiles: 208/12 = 17 remainder 4, rounded to 18, plus one gives 19 rows.
     */
    private void updateViewSize()
    {
        viewCols = (byte)(176 / tileWidth);
        viewRows = (byte)(208 / tileHeight);

        if (176 % tileWidth != 0)
        {
            viewCols++;
        }

        if (208 % tileHeight != 0)
        {
            viewRows++;
        }

        viewCols++;
        viewRows++;

        allocateBuffer();
    }

    /**
     * Turns a pixel position into a row-major index; there is no bounds check, so positions off
     * the grid raise an array index exception.
     */
    public final int getTileAt(byte layerIndex, int xPos, int yPos)
    {
        final int col = xPos / tileHeight;
        final int row = yPos / tileWidth;
        return this.getTile(layerIndex, row * this.mapWidth + col);
    }

    /**
     * Layer 0 is read unsigned (0..255); the other layers are signed, so -1 and other negatives
     * come back as stored. An unknown layer returns -1.
     */
    public final int getTile(byte layerIndex, int index)
    {
        switch (layerIndex)
        {
            case 0:
            {
                return this.layer0[index] & 255;
            }

            case 1:
            {
                return this.layer1[index];
            }

            case 2:
            {
                return this.layer2[index];
            }

            case 3:
            {
                return this.layer3[index];
            }

            default:
            {
                return -1;
            }
        }
    }

    /**
     * Returns the written index cast to short.
     */
    public final short setTileAt(byte layerIndex, int xPos, int yPos, byte tileId)
    {
        final int col = xPos / tileHeight;
        final int row = yPos / tileWidth;
        final int index = row * this.mapWidth + col;
        this.setTile(layerIndex, tileId, index);
        return (short)index;
    }

    public final short setTileByIndex(byte layerIndex, int col, int row, byte tileId)
    {
        final int index = row * this.mapWidth + col;
        this.setTile(layerIndex, tileId, index);
        return (short)index;
    }

    /**
     * An unknown layer number writes nothing.
     */
    private void setTile(byte layerIndex, byte tileId, int index)
    {
        switch (layerIndex)
        {
            case 0:
            {
                this.layer0[index] = tileId;
                return;
            }

            case 1:
            {
                this.layer1[index] = tileId;
                return;
            }

            case 2:
            {
                this.layer2[index] = tileId;
                return;
            }

            case 3:
            {
                this.layer3[index] = tileId;
            }
        }
    }

    /**
     * An index outside the grid counts as blocked; otherwise only a layer2 value of exactly 1
     * blocks. With mapWidth 20 and 16-px tiles, (40, 32) gives col 2, row 2 and index 42.
     */
    public final boolean isBlocked(int xPos, int yPos)
    {
        final int col = xPos / tileHeight;
        final int row = yPos / tileWidth;
        final int index = row * mapWidth + col;
        if (index < 0 || index >= this.layer0.length )
        {
            return true;
        }


        final byte collision = layer2[index];
        if (collision == 1)
        {
            return true;
        }

        else
        {
            return false;
        }
    }

    /**
     * Drops only the per-map arrays; sprites, activeMask and the buffer are static and remain, and
     * the map methods throw until loadMap runs again.
     */
    public final void release()
    {
        layer0 = null;
        layer1 = null;
        layer2 = null;
        layer3 = null;
        animTileIds = null;
        animTileFrames = null;
        backFrames = null;
        backTiles = null;
        animTileIdsB = null;
        animTileFramesB = null;
        frontFrames = null;
        frontTiles = null;
    }

    public final void draw(Graphics graphics, int xPos, int yPos)
    {
        int startX = 0;
        int endX = 0;
        final int sourceY = yPos;
        final int sourceX = xPos;

        // Scales the map position into the fullWidth range: with mapWidthPx 640, fullWidth 352 and
        // xPos 232, 232*176/465 gives 87.
        if (TileMap.fitToScreen)
        {
            xPos = xPos * (TileMap.fullWidth - 176) / (mapWidthPx + 1 - 176);
            yPos = yPos * (TileMap.fullHeight - 208) / (mapHeightPx + 1 - 208);
            // Buffer columns of the screen's left and right edges, taken modulo the buffer width
            // since the buffer wraps. With bufferWidth 192 and xPos 100, startX is 100 and endX is
            // 276 % 192 = 84, so the view splits.
            startX = xPos % TileMap.bufferWidth;
            endX = (xPos + 176) % TileMap.bufferWidth;
        }
        else
        {
            startX = xPos % TileMap.bufferWidth;
            endX = (xPos + 176) % TileMap.bufferWidth;
        }

        int startY = 0;
        int endY = 0;

        if (TileMap.fitToScreen)
        {
            // Once the scaled y reaches the last scroll row, startY is pinned there and endY is
            // set to 0.
            if (yPos >=  TileMap.fullHeight - 208)
            {
                startY = TileMap.fullHeight - 208;
                endY = 0;
            }
            else
            {
                startY = yPos;
                endY = (yPos + 208) % TileMap.bufferHeight;
            }
        }
        else
        {
            startY = yPos % TileMap.bufferHeight;
            endY = (yPos + 208) % TileMap.bufferHeight;
        }

        // The buffer wraps around, so the visible area may be split in up to four parts
        if (TileMap.wrapEnabled)
        {
            // endX above startX means the view is one horizontal run in the buffer; otherwise it
            // crosses the right edge.
            if (endX > startX)
            {
                if (endY > startY)
                {
                    this.drawBufferRegion(graphics, startX, startY, 176, 208, 0, 0);
                }

                else
                {
                    // Splits at the bottom edge: the top part, 208-endY high, goes to screen row
                    // 0, and the rest comes from buffer row 0 and is placed below it.
                    this.drawBufferRegion(graphics, startX, startY, 176, 208 - endY, 0, 0);
                    this.drawBufferRegion(graphics, startX, 0, 176, endY, 0, 208 - endY);
                }
            }

            else
            {
                if (endY > startY)
                {
                    // Since startX + 176 - endX equals the buffer width, the first piece ends at
                    // the buffer's edge. With startX 100, endX 84 and width 192, 92 px come from
                    // columns 100..191 and 84 px from 0..83 at screen x 92.
                    this.drawBufferRegion(graphics, startX, startY, 176 - endX, 208, 0, 0);
                    this.drawBufferRegion(graphics, 0, startY, endX, 208, 176 - endX, 0);
                }

                else
                {
                    // Crossing both edges gives the four corner pieces.
                    this.drawBufferRegion(graphics, startX, startY, 176 - endX, 208 - endY, 0, 0);
                    this.drawBufferRegion(graphics, startX, 0, 176 - endX, endY, 0, 208 - endY);
                    this.drawBufferRegion(graphics, 0, startY, endX, 208 - endY, 176 - endX, 0);
                    this.drawBufferRegion(graphics, 0, 0, endX, endY, 176 - endX, 208 - endY);
                }
            }
        }

        if (TileMap.fitToScreen && TileMap.wrapEnabled)
        {

            // Uses the unscaled position: with sourceX 37 and 16-px tiles this is tile 2 with a
            // 5-px offset.
            final short tileY = (short)(sourceY / tileHeight);
            final short tileX = (short)(sourceX / tileWidth);
            final byte  differenceY  = (byte)(sourceY % tileHeight);
            final byte  differenceX  = (byte)(sourceX % tileWidth);
            this.drawTiles(graphics, tileX, tileY, differenceX, differenceY);
        }

        // Overlays are drawn after the map. The red and white flashes fill only on even frame
        // counts, so they blink.
        if (ScreenEffects.blackout)
        {
            graphics.setColor(0);
            graphics.setClip(0, 0, 176, 208);
            graphics.fillRect(0, 0, 176, 208);
        }

        if (ScreenEffects.redFlash)
        {
            if (GameConstants.frameCounter % 2 == 0)
            {
                graphics.setColor(16711680);
                graphics.setClip(0, 0, 176, 208);
                graphics.fillRect(0, 0, 176, 208);
            }
        }

        if (ScreenEffects.whiteFlash)
        {
            if (GameConstants.frameCounter % 2 == 0)
            {
                graphics.setColor(16777215);
                graphics.setClip(0, 0, 176, 208);
                graphics.fillRect(0, 0, 176, 208);
            }
        }
    }

    /**
     * True when any bit of flag is set in the global display flags.
     */
    public static final boolean hasFlag(byte flag)
    {
        if ((GameConstants.displayFlags & flag) != 0)
        {
            return true;
        }

        return false;
    }

    public static final void refreshScaleFlag(int screenSize)
    {
        // Scaling is on when display flag bit 2 or bit 4 is set.
        if (TileMap.hasFlag((byte)2) || TileMap.hasFlag((byte)4))
        {
            TileMap.fitToScreen = true;
        }

        else
        {
            TileMap.fitToScreen = false;
        }
    }

    /**
     * Draws tiles straight onto the screen starting at the given tile, shifted left and up by the
     * pixel offsets.
     */
    private void drawTiles(Graphics graphics, int xOffset, int yOffset, int pixelOffsetX, int pixelOffsetY)
    {
        final int startRow = yOffset;
        // The screen height is rounded up to whole tiles, then shifted right by 4 (divided by 16);
        // with 16-px tiles that is 13, and the inclusive loop covers 14 rows.
        final int endRow = yOffset + (((208 % tileHeight == 0) ? 208 : ((208 / tileHeight + 1) * tileHeight)) >> 4);
        final int startCol = xOffset;
        final int endCol = xOffset + (((176 % tileWidth == 0) ? 176 : ((176 / tileWidth + 1) * tileWidth)) >> 4);

        // Rows above the map are skipped and the first row past the bottom ends the loop; columns
        // are handled the same way.
        for (int i = startRow; i <= endRow; i++)
        {
            if (i < 0)
            {
            }

            else if (i >= this.mapHeight )
            {
                break;
            }

            else
            {
                for (int j = startCol; j <= endCol; j++)
                {
                    if (j < 0)
                    {
                    }

                    else if (j >= this.mapWidth )
                    {
                        break;
                    }

                    else
                    {
                        // Screen position relative to the first drawn tile, minus the offset so a
                        // partly scrolled tile is shown in part.
                        final int x = (j - startCol) * tileWidth - pixelOffsetX;
                        final int y = (i - startRow) * tileHeight - pixelOffsetY;
                        final int pos = mapWidth * i + j;
                        // -1 is kept as the empty marker; other values are masked to 0..255.
                        int tileValue = layer0[pos];

                        if (tileValue != -1)
                        {
                            tileValue &= 0xFF;
                        }

                        // draw calls this method only when fitToScreen is set, so from there only
                        // the front layer is painted.
                        if (!TileMap.fitToScreen && tileValue > -1)
                        {
                            // Two lookups: the tile value picks a (frame entry, flip) pair, and
                            // the frame entry picks a (sprite, frame) pair. Tile 3 reads
                            // backTiles[6] and [7]. Anchor 20 is TOP|LEFT in MIDP Graphics.
                            final byte flip = backTiles[(tileValue << 1) + 1];
                            final byte frameId = backTiles[tileValue << 1];
                            final int frameSlot = frameId << 1;
                            final byte spriteIndex = backFrames[frameSlot];
                            final int frame = backFrames[frameSlot + 1];
                            sprites[spriteIndex].drawFrame(graphics, frame, x, y, 20, flip);
                        }

                        tileValue = this.layer1[pos];

                        if (tileValue != -1)
                        {
                            tileValue &= 255;
                        }

                        if (tileValue > -1)
                        {
                            // The frame entry and frame are masked unsigned here, so values above
                            // 127 index correctly.
                            final int frameId = frontTiles[tileValue << 1] & 0xFF;
                            final byte flip = frontTiles[(tileValue << 1) + 1];
                            final int frameSlot = frameId << 1;
                            final byte spriteIndex = frontFrames[frameSlot];
                            final int frame = frontFrames[frameSlot + 1] & 0xFF;
                            TileMap.sprites[spriteIndex].drawFrame(graphics, frame, x, y, 20, flip);
                        }
                    }
                }
            }
        }
    }

    /**
     * Clips to the target rectangle and draws the whole buffer shifted so buffer point (srcX,
     * srcY) lands on (destX, destY), then restores the full-screen clip.
     */
    private void drawBufferRegion(Graphics graphics, int srcX, int srcY, int width, int height, int destX, int destY)
    {
        graphics.setClip(destX, destY, width, height);
        graphics.drawImage(buffer, destX - srcX, destY - srcY, 20);
        graphics.setClip(0, 0, 176, 208);
    }

    private void allocateBuffer()
    {
        // With 16-px tiles the width is 176 + 16 = 192; with 12-px tiles the height is (17 + 2) *
        // 12 = 228.
        final int width = (176 % tileWidth == 0) ? (176 + tileWidth) : ((176 / tileWidth + 2) * tileWidth);
        final int height = (208 % tileHeight == 0) ? (208 + 2 * tileHeight) : ((208 / tileHeight + 2) * tileHeight);

        // The image is recreated only when both sizes differ from the current buffer; otherwise
        // the existing buffer and its contents are reused.
        if (width != TileMap.bufferWidth && height != TileMap.bufferHeight)
        {
            TileMap.bufferWidth = width;
            TileMap.bufferHeight = height;
            buffer = Image.createImage(TileMap.bufferWidth, TileMap.bufferHeight);
            this.clearBuffer();
        }
    }

    public final void clearBuffer()
    {
        // bufferGraphics is assigned only here, so redrawRegion needs this to have run at least
        // once.
        TileMap.bufferGraphics = buffer.getGraphics();
        TileMap.bufferGraphics.setColor(0);
        TileMap.bufferGraphics.fillRect(0, 0, TileMap.bufferWidth, TileMap.bufferHeight);
    }

    /**
     * position is the x and offset the y of the view in map pixels. snap repaints the whole
     * visible range; otherwise only strips new since the last call are painted.
     */
    public final void updateView(int position, int offset, boolean snap)
    {
        if (TileMap.fitToScreen)
        {
            position = position * (TileMap.fullWidth - 176) / (mapWidthPx + 1 - 176);
            offset = offset * (TileMap.fullHeight - 208) / (mapHeightPx + 1 - 208);
        }

        final int startColumn = position / tileWidth;
        // With 16-px tiles and position 40: startColumn 2, endColumn 2 + 11 = 13.
        final int endColumn = startColumn + (176 + tileWidth - 1) / tileWidth;
        final int startRow = offset / tileHeight;
        final int endRow = startRow + 208 / tileHeight + 1;

        if (snap)
        {
            redrawRegion(startColumn, startRow, endColumn, endRow);
            visStartCol = startColumn;
            visStartRow = startRow;
            visEndCol = endColumn;
            visEndRow = endRow;
        }

        // Only redraw the columns and rows that came into view
        if (visStartCol != startColumn || visEndCol != endColumn)
        {
            int fromColumn;
            int toColumn;

            // A move right paints the columns past the old end; a move left paints those before
            // the old start. Going from 2..13 to 3..14 paints only column 14.
            if (visStartCol < startColumn)
            {
                fromColumn = visEndCol + 1;
                toColumn = endColumn;
            }
            else
            {
                fromColumn = startColumn;
                toColumn = visStartCol - 1;
            }

            // The column strip uses the new row range, and the row strip below uses the new column
            // range, so a diagonal move covers the corner once. After a snap both ranges match and
            // no strip is painted.
            redrawRegion(fromColumn, startRow, toColumn, endRow);
            visStartCol = startColumn;
            visEndCol = endColumn;
        }

        if (visStartRow != startRow || visEndRow != endRow)
        {
            int fromRow;
            int toRow;

            if (visStartRow < startRow)
            {
                fromRow = visEndRow + 1;
                toRow = endRow;
            }

            else
            {
                fromRow = startRow;
                toRow = visStartRow - 1;
            }

            this.redrawRegion(startColumn, fromRow, endColumn, toRow);
            visStartRow = startRow;
            visEndRow = endRow;
        }
    }

    /**
     * Clamps the range to the map, then paints each tile into the buffer at its pixel position
     * modulo the buffer size, so a tile always lands at the same wrapped spot that draw reads.
     */
    public final void redrawRegion(int startCol, int startRow, int endCol, int endRow)
    {
        int tileValue = 0;
        if (startCol < 0)
        {
            startCol = 0;
        }

        if (startRow < 0)
        {
            startRow = 0;
        }

        if (endCol >= this.mapWidth )
        {
            endCol = this.mapWidth  - 1;
        }

        if (endRow >= this.mapHeight )
        {
            endRow = this.mapHeight  - 1;
        }

        int bufferY = startRow * tileHeight % TileMap.bufferHeight;

        for (int i = startRow; i <= endRow; i++)
        {
            // Column 14 with 16-px tiles and a 192-px buffer starts at 224 % 192 = 32.
            int bufferX = startCol * tileWidth % TileMap.bufferWidth;

            for (int j = startCol; j <= endCol; j++)
            {
                // Three passes per tile: primaryLayer and secondaryLayer decide which grid the
                // pass reads, while the pass number picks the tables: 0 the back tables, 1 the
                // front tables, 2 none.
                for (byte layer = 0; layer < 3; layer++)
                {
                    final int pos = mapWidth * i + j;

                    if (layer == TileMap.primaryLayer)
                    {
                        tileValue = layer0[pos];

                        if (tileValue < -1)
                        {
                            tileValue &= 255;
                        }
                    }

                    else if (layer == TileMap.secondaryLayer)
                    {
                        tileValue = layer1[pos];

                        if (tileValue < -1)
                        {
                            tileValue &= 255;
                        }
                    }

                    // Negative values mean an empty tile and draw nothing.
                    if (tileValue >= 0)
                    {
                        if (layer == 0)
                        {
                            // A failed lookup for one back tile is printed and skipped so the rest
                            // of the region is still painted.
                            try
                            {
                                final int frameId = backTiles[tileValue << 1] & 0xFF;
                                final byte flip = backTiles[(tileValue << 1) + 1];
                                tileValue = frameId << 1;
                                final byte spriteIndex = backFrames[tileValue++];
                                final int frame = backFrames[tileValue] & 0xFF;
                                sprites[spriteIndex].drawFrame(TileMap.bufferGraphics, frame, bufferX, bufferY, 20, flip);
                            }

                            catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }
                        }

                        else if (layer == 1)
                        {
                            // When scaling, the front layer is left out of the buffer; drawTiles
                            // paints it over the screen instead.
                            if (TileMap.fitToScreen)
                            {
                                continue;
                            }

                            final int frameId = frontTiles[tileValue << 1] & 0xFF;
                            final byte flip = frontTiles[(tileValue << 1) + 1];
                            tileValue = frameId << 1;
                            final byte spriteIndex = frontFrames[tileValue++];
                            final int frame = frontFrames[tileValue] & 0xFF;
                            TileMap.sprites[spriteIndex].drawFrame(TileMap.bufferGraphics, frame, bufferX, bufferY, 20, flip);
                        }
                    }
                }

                // Steps to the next tile column and wraps at the buffer's right edge.
                if ((bufferX += tileWidth) >= TileMap.bufferWidth)
                {
                    bufferX -= TileMap.bufferWidth;
                }
            }

            // Steps to the next tile row and wraps at the buffer's bottom edge.
            if ((bufferY += tileHeight) >= TileMap.bufferHeight)
            {
                bufferY -= TileMap.bufferHeight;
            }
        }
    }

}
