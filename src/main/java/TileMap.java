import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * A map value of 119 or above marks an object. It is spawned once, when first scrolled into view,
 * and then overwritten in the map.
 */
public final class TileMap {

    public static byte[][] map;
    public static int viewTiles = 7;
    private static Image propImage, tileImage;
    public static int effectCount;
    public static Projectile[] effects = new Projectile[5];
    public static int mapRows;
    public static int mapCols;
    public static TiledLayer layer;
    private static int cameraTileX, cameraTileY;

    public static final void unloadImages() {
        if (GameCanvas.isAreaChanged()) {
            tileImage = propImage = null;
        }
    }

    public static final void loadTiles() throws Exception {
        // The old layer and image are released and collected before the new image is allocated, so
        // both are never held at once.
        layer = null;
        tileImage = null;
        System.gc();
        Thread.sleep(500);
        tileImage = Image.createImage("/bc" + GameCanvas.currentArea + ".i");
        // The layer is only a window of 7 by viewTiles cells, refilled by scrollTo as the camera
        // moves.
        layer = new TiledLayer(7, viewTiles, tileImage, 32, 32);
    }

    public static final void load() throws Exception {
        // A camera of -1 never matches a real tile, which forces the first scrollTo to fill every
        // cell.
        cameraTileX = cameraTileY = -1;
        effectCount = 0;
        if (GameCanvas.isAreaChanged()) {
            propImage = Image.createImage("/pf" + GameCanvas.currentArea + ".i");
        }
        loadLevel();
    }

    private static void loadLevel() throws Exception {
        parseMap();
        if (GameCanvas.isAreaChanged()) {
            loadTiles();
        }
        scrollTo(0, 0);
    }

    private static void parseMap() throws Exception {
        int rows = 0, cols = 0, indexCell = 0, col, row, cellValue, accumulated, prevChar, nextChar;
        boolean parsing, reading;
        byte[] levelData;
        levelData = readResource("/m" + GameCanvas.level + ".l");

        // header "[rows,cols]"
        while (true) {
            // Anything before '[' is skipped. The row and column counts are decimal digits with no
            // sign.
            if (levelData[indexCell] == '[') {
                while (true) {
                    indexCell++;
                    if (levelData[indexCell] == ',') {
                        break;
                    }
                    rows = rows * 10 + (levelData[indexCell] - '0');
                }
                while (true) {
                    indexCell++;
                    if (levelData[indexCell] == ']') {
                        break;
                    }
                    cols = cols * 10 + (levelData[indexCell] - '0');
                }
                break;
            }
            indexCell++;
        }

        map = null;
        System.gc();
        Thread.sleep(200);
        map = new byte[rows][cols];

        mapRows = rows;
        mapCols = cols;

        // cells are stored as value + 1; an empty cell (",,") is stored as 0
        col = 0;
        row = 0;
        parsing = true;
        while (parsing) {
            switch (levelData[indexCell]) {
                case ')': // end of map data
                    parsing = false;
                    break;
                case ';': // first cell of the next row
                    row++;
                    col = 0;
                    accumulated = 0;
                    cellValue = 0;
                    reading = true;
                    while (reading) {
                        prevChar = levelData[indexCell];
                        indexCell++;
                        nextChar = levelData[indexCell];
                        if (prevChar == ',' && nextChar == ',') {
                            cellValue = -1;
                            reading = false;
                        } else if (nextChar != ',') {
                            cellValue = nextChar - '0' + accumulated;
                            accumulated = cellValue * 10;
                        } else {
                            reading = false;
                        }
                    }
                    cellValue++;
                    map[row][0] = (byte) cellValue;
                    break;
                case ',': // next cell in the current row
                    col++;
                    accumulated = 0;
                    cellValue = 0;
                    reading = true;
                    while (reading) {
                        prevChar = levelData[indexCell];
                        indexCell++;
                        nextChar = levelData[indexCell];
                        // At ",," the index stops on the second comma, so the next pass reads that
                        // comma as the start of the following cell.
                        if (prevChar == ',' && nextChar == ',') {
                            cellValue = -1;
                            reading = false;
                        } else if (nextChar != ',' && nextChar != ';' && nextChar != ')') {
                            cellValue = nextChar - '0' + accumulated;
                            accumulated = cellValue * 10;
                        } else {
                            reading = false;
                        }
                    }
                    cellValue++;
                    map[row][col] = (byte) cellValue;
                    break;
                case '(': // start of map data
                    accumulated = 0;
                    cellValue = 0;
                    reading = true;
                    while (reading) {
                        prevChar = levelData[indexCell];
                        indexCell++;
                        nextChar = levelData[indexCell];
                        if (prevChar == ',' && nextChar == ',') {
                            cellValue = -1;
                            reading = false;
                        } else if (nextChar != ',') {
                            cellValue = nextChar - '0' + accumulated;
                            accumulated = cellValue * 10;
                        } else {
                            reading = false;
                        }
                    }
                    cellValue++;
                    map[row][col] = (byte) cellValue;
                    break;
                default:
                    indexCell++;
                    break;
            }
        }
    }

    private static byte[] readResource(String resource) throws Exception {
        InputStream in = new Object().getClass().getResourceAsStream(resource);
        ByteArrayOutputStream b = new ByteArrayOutputStream(1024);
        byte[] bytes = new byte[512];
        int count;
        // Reading stops on either 0 or -1.
        while ((count = in.read(bytes)) > 0) {
            b.write(bytes, 0, count);
        }
        in.close();
        return b.toByteArray();
    }

    /**
     * Tiles are 32 pixels: 70 maps to tile 2, and tile 2 maps to pixel 64.
     */
    public static final int toTile(int x) {
        return x >> 5;
    }

    public static final int toPixel(int tileCoord) {
        return tileCoord << 5;
    }

    /**
     * Cells are rebuilt only when the camera crosses a tile boundary. The sub-tile remainder
     * becomes the layer offset: nx 70 gives tile 2 and an x offset of -6. The camera tile plus 7
     * columns and viewTiles rows must stay inside the map.
     */
    public static final void scrollTo(int nx, int ny) {
        int x = toTile(nx);
        int y = toTile(ny);
        if (cameraTileX != x || cameraTileY != y) {
            cameraTileX = x;
            cameraTileY = y;
            for (int j = 0; j < viewTiles; j++) {
                for (int i = 0; i < 7; i++) {
                    byte tile;
                    if ((tile = map[cameraTileY + j][cameraTileX + i]) >= 119) { // object marker, replaced by a spawned layer
                        byte cell = 0;
                        if (tile >= 120) {
                            cell = SpawnManager.spawn(tile, toPixel(i), toPixel(j), toPixel(cameraTileX),
                                    toPixel(cameraTileY));
                        } else {
                            spawnEffect(tile, toPixel(i), toPixel(j), toPixel(cameraTileX), toPixel(cameraTileY));
                        }
                        // Writing the returned cell back into the map keeps a marker from spawning
                        // again when it scrolls back into view.
                        map[cameraTileY + j][cameraTileX + i] = cell;
                        layer.setCell(i, j, cell);
                    } else {
                        layer.setCell(i, j, tile);
                    }
                }
            }
        }
        layer.setPosition(-(nx & 0x1f), -(ny & 0x1f));
    }

    /**
     * Levels 1 to 10, 11 to 20 and 21 to 30 map to zones 1 to 3. Any other value gives 1.
     */
    public static final byte zoneOf(byte level) {
        int zone = 1;
        if (level >= 1 && level <= 10) {
            zone = 1;
        } else if (level >= 11 && level <= 20) {
            zone = 2;
        } else if (level >= 21 && level <= 30) {
            zone = 3;
        }
        return (byte) zone;
    }

    private static void spawnEffect(byte effectID, int x, int y, int tx, int ty) {
        Projectile fx = null;
        switch (effectID) {
            // Only marker 119 produces an effect. At most 5 can be live, and index 2 draws them in
            // front of actors.
            case 119:
                fx = new Projectile(propImage, 32, 32, 2);
                break;
            default:
                break;
        }
        if (fx != null) {
            fx.placeAt(x, y, tx, ty);
            effects[effectCount++] = fx;
            GameCanvas.layers.insert(fx, 2);
        }
    }
}
