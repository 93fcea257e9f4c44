/*
 * drives a fresh GameCanvas on level 1 by calling tick directly with key bits, with no game
 * thread, and checks the static state of GameCanvas, TileMap and SpawnManager. The tests rely on
 * level 1's map: standing height at row 5, a wall in column 7 and a gap in column 11. spawn and
 * standAt place enemies and the player in world coordinates.
 */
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

    /**
     * keys stay held for all count ticks, so they count as pressed on the first tick only.
     */
    private void frames(int count, int keys) throws Exception {
        for (int i = 0; i < count; i++) {
            canvas.tick(keys);
        }
    }

    @Test
    public void levelOneSpawnsItsMarkersAsTheCameraReachesThem() throws Exception {
        assertEquals(1, GameCanvas.level);
        assertSame(TileMap.layer, GameCanvas.layers.getLayerAt(GameCanvas.layers.getSize() - 1));
        assertEquals(1, TileMap.effectCount);
        assertEquals(0, SpawnManager.actorCount);

        // after one tick with the player in column 17, the marker at row 5, column 19 is cleared
        // and one actor sits at layer 3, after the three constructor layers.
        canvas.playerX = TileMap.toPixel(17);
        frames(1, 0);
        assertEquals(1, SpawnManager.actorCount);
        assertEquals(0, TileMap.map[5][19]);
        assertSame(SpawnManager.actors[0], GameCanvas.layers.getLayerAt(3));
    }

    @Test
    public void thePlayerWalksAndJumpsAgainstTheMapsCells() throws Exception {
        // lets the respawned player fall and land.
        frames(20, 0);
        assertTrue(canvas.player.grounded);
        assertEquals(TileMap.toPixel(5), canvas.playerY);

        frames(30, GameCanvas.RIGHT_PRESSED);
        assertEquals(TileMap.toPixel(6), canvas.playerX); // stopped by the wall in column 7

        // the jump climbs 78 pixels while moving right over the wall.
        frames(1, GameCanvas.UP_PRESSED | GameCanvas.RIGHT_PRESSED);
        assertFalse(canvas.player.grounded);
        frames(12, GameCanvas.RIGHT_PRESSED);
        frames(20, 0);
        assertTrue(canvas.playerX > TileMap.toPixel(6));
        assertTrue(canvas.player.grounded);
    }

    @Test
    public void aThrowIsReleasedOnThePlayersFrame41() throws Exception {
        frames(20, 0);
        frames(1, GameCanvas.GAME_A_PRESSED);
        assertTrue(canvas.shuriken.pending);
        // the throw stays pending and invisible until the player's frame 41, waiting at most 10
        // frames.
        for (int i = 0; i < 10 && canvas.player.getFrame() != 41; i++) {
            assertFalse(canvas.shuriken.isVisible());
            frames(1, 0);
        }
        assertEquals(41, canvas.player.getFrame());
        assertTrue(canvas.shuriken.isVisible());
        int x = canvas.shuriken.getX();
        frames(1, 0);
        // 7 pixels per frame.
        assertEquals(x + 7, canvas.shuriken.getX());
    }

    private Enemy spawn(int kind, int worldX) {
        // converts world to screen coordinates; the enemy stands on row 5 like the player.
        SpawnManager.spawn((byte) kind, worldX - canvas.cameraX, TileMap.toPixel(5) - canvas.cameraY,
                canvas.cameraX, canvas.cameraY);
        return SpawnManager.actors[SpawnManager.actorCount - 1];
    }

    private void standAt(int column) throws Exception {
        canvas.playerX = TileMap.toPixel(column);
        // 20 frames let the player land after the move.
        frames(20, 0);
    }

    @Test
    public void anEnemyTurnsAtAWallAndAtAGap() throws Exception {
        standAt(6);
        // kind 123 starts in column 8, between the wall and the gap, and should pace within 2
        // pixels of them.
        Enemy enemy = spawn(123, TileMap.toPixel(8));
        int least = enemy.worldX, most = enemy.worldX, turns = 0;
        boolean facing = enemy.facingRight;
        for (int i = 0; i < 200; i++) {
            frames(1, 0);
            least = Math.min(least, enemy.worldX);
            most = Math.max(most, enemy.worldX);
            turns += enemy.facingRight != facing ? 1 : 0;
            facing = enemy.facingRight;
        }
        assertTrue(least >= TileMap.toPixel(8) - 2); // the wall in column 7
        assertTrue(most <= TileMap.toPixel(10) + 2); // the gap in column 11
        assertTrue(turns > 4);
    }

    @Test
    public void aStrikeAndAShotTakeThePlayersEnergy() throws Exception {
        standAt(13);
        // kind 122 on the player strikes within 10 frames.
        spawn(122, canvas.playerX);
        frames(10, 0);
        int energy = canvas.player.energy;
        assertTrue(energy < 20);

        SpawnManager.removeActor(0);
        frames(10, 0);
        spawn(126, canvas.playerX + 96); // fires on its second frame, then every 31
        frames(25, 0);
        assertEquals(energy - 5, canvas.player.energy);
    }

    @Test
    public void aPunchAndAThrowRemoveEnemiesAndAddTheirPoints() throws Exception {
        standAt(13);
        // 16 pixels ahead, within punch range; the 10 points are its maxHealth.
        spawn(121, canvas.playerX + 16);
        frames(1, GameCanvas.FIRE_PRESSED);
        frames(15, 0);
        assertEquals(0, SpawnManager.actorCount);
        assertEquals(10, canvas.score);

        // 120 pixels away, so the projectile has to hit it.
        spawn(121, canvas.playerX + 120);
        frames(1, GameCanvas.GAME_A_PRESSED);
        frames(30, 0);
        assertEquals(0, SpawnManager.actorCount);
        assertEquals(20, canvas.score);
    }

    private void loseTheLastLife(int score) throws Exception {
        // with one life left, falling into the gap starts the death, the death animation leads to
        // endGame, and 60 END_FRAMES later newGame runs.
        canvas.player.lives = 1;
        canvas.score = score;
        standAt(11); // the gap
        frames(20, 0);
        assertTrue(canvas.playerDying);
        frames(40, 0);
        assertTrue(canvas.endFrames > 0);
        frames(60, 0);
    }

    @Test
    public void losingTheLastLifeEndsTheGame() throws Exception {
        loseTheLastLife(30);
        // newGame restored the lives, the score and the level.
        assertEquals(3, canvas.player.lives);
        assertEquals(0, canvas.score);
        assertEquals(1, GameCanvas.level);
    }

    @Test
    public void theNextLevelLoadsWithTheOldLayersGone() throws Exception {
        javax.microedition.lcdui.game.Layer oldEffect = TileMap.effects[0];
        // the last four columns load the next level on one tick.
        canvas.playerX = TileMap.toPixel(TileMap.mapCols - 4);
        frames(1, 0);
        assertEquals(2, GameCanvas.level);
        // player, projectile and bar, the new effects and the tile layer.
        assertEquals(3 + TileMap.effectCount + 1, GameCanvas.layers.getSize());
        for (int i = 0; i < GameCanvas.layers.getSize(); i++) {
            assertTrue(GameCanvas.layers.getLayerAt(i) != oldEffect);
        }
    }

    @Test
    public void aNewHighscoreIsSavedALowerScoreIsNot() throws Exception {
        loseTheLastLife(120);
        // 50 is below the saved 120, so it is not written.
        loseTheLastLife(50);
        Config config = new Config("Ninjack");
        config.loadSettings();
        assertEquals(120, config.highscore);
    }

    private static boolean musicStarted() throws Exception {
        // reads SoundPlayer's private players array by reflection, at the current area's music
        // slot.
        java.lang.reflect.Field players = SoundPlayer.class.getDeclaredField("players");
        players.setAccessible(true);
        Object player = ((Object[]) players.get(null))[GameCanvas.music[GameCanvas.currentArea]];
        return ((javax.microedition.media.Player) player).getState() == javax.microedition.media.Player.STARTED;
    }

    @Test
    public void theSoundSettingIsSavedAndStartsOrStopsTheMusic() throws Exception {
        assertTrue(musicStarted());
        canvas.commandAction(canvas.soundCommand, canvas);
        assertFalse(musicStarted());

        // a new canvas reads sound 0 from the still-loaded store, so loadLevel starts no music.
        canvas = new GameCanvas(new Ninjack());
        assertEquals(0, canvas.config.sound);
        assertFalse(musicStarted());
    }
}
