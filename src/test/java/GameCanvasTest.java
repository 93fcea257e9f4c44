import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class GameCanvasTest {
    private GameCanvas canvas;

    @Before
    public void startLevelOne() throws Exception {
        Emulator.start();
        canvas = new GameCanvas(new Ninjack());
    }

    private void frames(int count, int keys) throws Exception {
        for (int i = 0; i < count; i++) {
            canvas.tick(keys);
        }
    }

    @Test
    public void levelOneSpawnsItsMarkersAsTheCameraReachesThem() throws Exception {
        assertEquals(1, GameCanvas.level);
        assertSame(TileMap.layer, GameCanvas.layers.getLayerAt(GameCanvas.layers.getSize() - 1));
        assertEquals(1, TileMap.enemyCount);
        assertEquals(0, SpawnManager.actorCount);

        canvas.playerX = TileMap.toPixel(17);
        frames(1, 0);
        assertEquals(1, SpawnManager.actorCount);
        assertEquals(0, TileMap.map[5][19]);
        assertSame(SpawnManager.actors[0], GameCanvas.layers.getLayerAt(3));
    }

    @Test
    public void thePlayerWalksAndJumpsAgainstTheMapsCells() throws Exception {
        frames(20, 0);
        assertTrue(canvas.player.grounded);
        assertEquals(TileMap.toPixel(5), canvas.playerY);

        frames(60, GameCanvas.RIGHT_PRESSED);
        assertEquals(TileMap.toPixel(7), canvas.playerX); // stopped by the wall in column 8

        frames(1, GameCanvas.UP_PRESSED | GameCanvas.RIGHT_PRESSED);
        assertFalse(canvas.player.grounded);
        frames(24, GameCanvas.RIGHT_PRESSED);
        assertTrue(canvas.playerX > TileMap.toPixel(8));
        assertTrue(canvas.player.grounded);
    }

    @Test
    public void aThrowIsReleasedOnThePlayersFrame41() throws Exception {
        frames(20, 0);
        frames(1, GameCanvas.GAME_A_PRESSED);
        assertTrue(canvas.shuriken.pending);
        while (canvas.player.getFrame() != 41) {
            assertFalse(canvas.shuriken.isVisible());
            frames(1, 0);
        }
        assertTrue(canvas.shuriken.isVisible());
        int x = canvas.shuriken.getX();
        frames(1, 0);
        assertEquals(x + 7, canvas.shuriken.getX());
    }
}
