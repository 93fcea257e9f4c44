/*
 * runs the game loop: run() on its own thread calls tick with the key states about every 60 ms,
 * then draws and flushes. tick moves the player against the tile map, clamps the camera around it,
 * then steps the projectile, the enemies and the map effects relative to that camera. A fall below
 * the map or an empty energy bar freezes play for the death animation; loseLife then reloads the
 * level, or endGame counts down to newGame. level, currentArea and layers are static, so other
 * classes read them without an instance.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

/** runs the game: loads the levels, moves the player and the camera, paints the layers and the text. */
public final class GameCanvas extends javax.microedition.lcdui.game.GameCanvas
        implements Runnable, CommandListener {
    /**
     * the constructor appends the player, the projectile and the status bar, and loadLevel appends
     * the tile layer after them, so the map paints underneath.
     */
    public static LayerManager layers;
    public static int level;
    public static int currentArea;
    public static int screenWidth;
    public static int screenHeight;
    // area whose images are loaded (0 = none)
    private static int loadedArea;
    // sound slots, loaded once: the music of each area and the jingle of a lost life
    static final int[] music = {-1, -1, -1, -1};
    private static int jingle = -1;

    /**
     * y grows downwards; with gravity adding 1 a frame, a jump climbs 12 + 11 + ... + 1 = 78
     * pixels.
     */
    private static final int JUMP_SPEED = -12;
    /**
     * kept below the 32-pixel cell, so one frame's fall cannot pass a whole cell.
     */
    private static final int MAX_FALL_SPEED = 12;
    /**
     * a direction held more than 10 frames doubles the speed from the 11th frame on.
     */
    private static final int RUN_AFTER_FRAMES = 10;
    private static final int MESSAGE_FRAMES = 30;
    private static final int END_FRAMES = 60;
    private static final int LAST_LEVEL = 2;
    private static final int LIVES = 3;
    private static final int DAMAGE = 1;
    private static final int ENERGY = 20;

    private final Ninjack midlet;
    // keeps the sound setting, on (1) or off (0), and the highscore
    final Config config = new Config("Ninjack");
    private final Command exitCommand = new Command(Strings.getText(5), Command.EXIT, 1);
    Command soundCommand;
    /**
     * run loops only while this names its thread, so stop() or a new start() ends the old loop.
     */
    private volatile Thread thread;

    final Player2 player;
    final Projectile shuriken;
    // the player's and the camera's world coordinates
    int playerX, playerY, cameraX, cameraY;
    int score, endFrames;
    boolean playerDying;
    private int speedY, keysBefore, heldFrames, messageFrames;
    private String message;

    /**
     * layers must exist and the settings be loaded before newGame, as loadLevel appends to the one
     * and reads the other.
     */
    public GameCanvas(Ninjack midlet) throws Exception {
        super(false);
        this.midlet = midlet;
        screenWidth = getWidth();
        screenHeight = getHeight();
        TextRenderer.loadFonts();
        player = new Player2(Image.createImage("/pl.i"), 32, 32);
        shuriken = new Projectile(Image.createImage("/sh.i"), 16, 16, 7);
        // status bar behind the text line
        Image bar = Image.createImage(screenWidth, 12);
        bar.getGraphics().fillRect(0, 0, screenWidth, 12);
        layers = new LayerManager();
        layers.append(player);
        layers.append(shuriken);
        layers.append(new Sprite(bar));
        loadedArea = 0;
        config.loadSettings();
        SoundPlayer.allocate(music.length);
        if (jingle == -1) {
            jingle = SoundPlayer.loadSound("dd", (byte) 0, 1, 0, true);
        }
        addCommand(exitCommand);
        showSoundCommand();
        setCommandListener(this);
        newGame();
    }

    /**
     * a Command's label cannot change, so the old command is replaced by a new one.
     */
    private void showSoundCommand() {
        if (soundCommand != null) {
            removeCommand(soundCommand);
        }
        soundCommand = new Command(Strings.getText(10) + " " + Strings.getText(config.sound == 1 ? 11 : 12),
                Command.SCREEN, 1);
        addCommand(soundCommand);
    }

    /**
     * any command but exit toggles the sound (1 - sound); saving first lets the new label and the
     * play or stop below read the new value.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (command == exitCommand) {
            midlet.destroyApp(true);
            midlet.notifyDestroyed();
            return;
        }
        saveSettings(1 - config.sound, config.highscore);
        showSoundCommand();
        if (config.sound == 1) {
            SoundPlayer.play(music[currentArea]);
        } else {
            SoundPlayer.stopSound(music[currentArea]);
        }
    }

    /**
     * updateSettings writes all seven values, so the unchanged ones are passed back as read.
     */
    private void saveSettings(int sound, int highscore) {
        config.updateSettings(sound, config.setting2, config.setting3, highscore,
                config.setting5, config.setting6, config.setting7);
    }

    private void newGame() throws Exception {
        score = 0;
        player.lives = LIVES;
        loadLevel(1);
    }

    /**
     * true only inside loadLevel, between setting currentArea and loadedArea, when the new level
     * lies in another area.
     */
    public static boolean isAreaChanged() {
        return currentArea != loadedArea;
    }

    /** takes the layers of the level before out, then loads the level; images only when the area changes. */
    void loadLevel(int number) throws Exception {
        // relies on removeActor lowering actorCount.
        while (SpawnManager.actorCount > 0) {
            SpawnManager.removeActor(0);
        }
        // uses the old effectCount, so it must run before TileMap.load.
        for (int i = 0; i < TileMap.effectCount; i++) {
            layers.remove(TileMap.effects[i]);
        }
        if (TileMap.layer != null) {
            layers.remove(TileMap.layer);
        }
        level = number;
        currentArea = TileMap.zoneOf((byte) level);
        // these calls run while isAreaChanged still compares the new area with the loaded one.
        SpawnManager.releaseImages();
        TileMap.unloadImages();
        SpawnManager.loadImages();
        TileMap.load();
        layers.append(TileMap.layer);
        loadedArea = currentArea;
        // loaded on the first entry into an area, then reused.
        if (music[currentArea] == -1) {
            music[currentArea] = SoundPlayer.loadSound("mu" + currentArea, (byte) 0, -1, 0, false);
        }
        if (config.sound == 1) {
            SoundPlayer.play(music[currentArea]);
        }
        player.energy = ENERGY;
        // grounded false lets the respawned player fall onto the ground; the camera is recomputed
        // on the next tick.
        player.respawn();
        playerX = player.getX();
        playerY = player.getY();
        player.grounded = false;
        cameraX = cameraY = speedY = 0;
        showMessage(Strings.getText(23) + " " + level + " " + Strings.getText(5 + currentArea), MESSAGE_FRAMES);
    }

    private void showMessage(String text, int frames) {
        message = text;
        messageFrames = frames;
    }

    void start() {
        thread = new Thread(this);
        thread.start();
    }

    void stop() {
        // the loop ends after its current frame; nothing interrupts it.
        thread = null;
    }

    public void run() {
        Graphics g = getGraphics();
        while (thread == Thread.currentThread()) {
            long begin = System.currentTimeMillis();
            // a failing tick is printed and the frame is still drawn.
            try {
                tick(getKeyStates());
            } catch (Exception error) {
                System.out.print("::Error tick::" + error);
            }
            draw(g);
            flushGraphics();
            // if tick and draw took 45 ms it sleeps 15; if they took 70 ms, rest is -10 and it
            // sleeps 1.
            long rest = 60 - (System.currentTimeMillis() - begin);
            try {
                Thread.sleep(Math.max(1, rest));
            } catch (InterruptedException error) {
                return;
            }
        }
    }

    /** one frame: keys, the player, the camera, the tile view, the thrown projectile, the enemies and the map effects. */
    void tick(int keys) throws Exception {
        // keys down now but not last frame: FIRE held plus RIGHT newly pressed gives RIGHT, so
        // attacks and throws fire once per press.
        int pressed = keys & ~keysBefore;
        keysBefore = keys;
        if (messageFrames > 0) {
            messageFrames--;
        }
        // during the end countdown nothing moves; at zero a new game starts.
        if (endFrames > 0) {
            if (--endFrames == 0) {
                newGame();
            }
            return;
        }
        if (playerDying) {
            if (player.playDeathAnimation()) {
                loseLife();
            }
            return;
        }
        movePlayer(keys, pressed);
        // screen 240 wide, playerX 400: 400 + 16 - 120 = 296, then clamped to 0..maxCameraX.
        cameraX = Math.max(0, Math.min(playerX + 16 - screenWidth / 2, maxCameraX()));
        cameraY = Math.max(0, Math.min(playerY + 16 - screenHeight / 2,
                TileMap.toPixel(TileMap.mapRows - TileMap.viewTiles)));
        TileMap.scrollTo(cameraX, cameraY);
        player.setPosition(playerX - cameraX, playerY - cameraY);
        // a throw waits for the player's animation frame to release it; after that it flies on its
        // own.
        if (shuriken.pending) {
            shuriken.handleEvent(player.getFrame());
        } else if (shuriken.isVisible()) {
            shuriken.step(false);
            shuriken.moveTo(cameraX, cameraY);
        }
        moveEnemies();
        for (int i = 0; i < TileMap.effectCount; i++) {
            TileMap.effects[i].moveTo(cameraX, cameraY);
            TileMap.effects[i].handleEvent(0);
        }
        // solid treats rows below the map as open, so a gap is fallen through until this check
        // kills.
        if (playerY >= TileMap.toPixel(TileMap.mapRows)) {
            die();
        } else if (TileMap.toTile(playerX) >= TileMap.mapCols - 4) {
            if (level == LAST_LEVEL) {
                endGame(Strings.getText(27) + " " + Strings.getText(37) + " " + Strings.getText(38));
            } else {
                loadLevel(level + 1);
            }
        }
    }

    private void moveEnemies() {
        for (int i = 0; i < SpawnManager.actorCount; i++) {
            Enemy enemy = SpawnManager.actors[i];
            enemy.moveTo(cameraX, cameraY);
            // off-screen enemies are only repositioned.
            if (!enemy.onScreen) {
                continue;
            }
            // ahead is the first pixel past the enemy's leading side: facing right at worldX 256
            // with width 32 it is 288. blocked tests the cell there at the enemy's lowest pixel
            // row, bounds is true when no cell lies just below its feet.
            int ahead = enemy.facingRight ? enemy.worldX + enemy.spriteWidth : enemy.worldX - 1;
            int feet = enemy.worldY + enemy.spriteHeight;
            boolean blocked = solid(ahead, feet - 1);
            boolean bounds = !solid(ahead, feet);
            // taken before this frame's updates, so an enemy is removed only after it stops dying
            // with no health left.
            boolean wasDying = enemy.dying;
            if (enemy.dying) {
                enemy.walk(blocked, bounds);
            } else {
                enemy.faceTarget(player.getX(), player.getWidth());
                if (enemy.canMove()) {
                    enemy.flipIfNeeded(blocked, bounds, enemy.worldX);
                }
                enemy.tryAttack();
                boolean sameHeight = enemy.overlapsVertically(player.getY(), player.getHeight());
                if (sameHeight && enemy.canStrike(false) && player.canBeHit()) {
                    hitPlayer(enemy.targetOnRight);
                }
                if (sameHeight && player.canHit(enemy.distanceToTarget)) {
                    enemy.dying = enemy.takeDamage(player.facingRight, DAMAGE);
                }
                // the sign of the shot's speed gives the side it hits from.
                if (shuriken.hitsSprite(enemy) && enemy.takeDamage(shuriken.speed > 0, DAMAGE)) {
                    enemy.dying = true;
                    shuriken.hideIfMoving();
                }
            }
            enemy.animate();
            enemy.updateVisibility();
            Projectile shot = enemy.effect;
            if (shot != null && shot.pending) { // in flight from its launch until it leaves the screen or hits
                shot.moveTo(cameraX, cameraY);
                shot.step(false);
                if (enemy.isEffectVisible() && shot.hitsPlayer(player)) {
                    hitPlayer(shot.speed > 0);
                    shot.hideIfMoving();
                }
                // cleared once the shot is gone, so it is not stepped again.
                shot.pending = shot.isVisible();
            }
            if (wasDying && !enemy.dying && enemy.health <= 0) {
                score += enemy.maxHealth;
                // i-- makes the loop re-read slot i after the removal; the points added equal the
                // enemy's maxHealth.
                SpawnManager.removeActor(i--);
            }
        }
    }

    /** knocks the player back towards the given side and takes energy; with none left the player dies. */
    private void hitPlayer(boolean toTheRight) {
        if (player.takeHit(toTheRight) == -1) {
            die();
        }
    }

    private void die() {
        playerDying = true;
        SoundPlayer.stopSound(music[currentArea]);
        if (config.sound == 1) {
            SoundPlayer.play(jingle);
        }
        showMessage(Strings.getText(34), END_FRAMES);
    }

    private void loseLife() throws Exception {
        playerDying = false;
        // lives 3 to 2 reloads this level; 1 to 0 ends the game.
        if (--player.lives > 0) {
            loadLevel(level);
        } else {
            endGame(Strings.getText(40));
        }
    }

    /** shows the text and whether the score is a new highscore (then saved), then starts a new game from level 1. */
    private void endGame(String text) {
        SoundPlayer.stopSound(music[currentArea]);
        // only a strictly higher score is saved.
        boolean highscore = score > config.highscore;
        if (highscore) {
            saveSettings(config.sound, score);
        }
        showMessage(text + " " + Strings.getText(highscore ? 25 : 26) + " " + score, END_FRAMES);
        endFrames = END_FRAMES;
    }

    private void movePlayer(int keys, int pressed) {
        // right wins when both are held.
        int direction = (keys & RIGHT_PRESSED) != 0 ? 1 : (keys & LEFT_PRESSED) != 0 ? -1 : 0;
        heldFrames = direction == 0 ? 0 : heldFrames + 1;
        int input = direction * player.speed * (heldFrames > RUN_AFTER_FRAMES ? 2 : 1);
        player.attacking = (pressed & FIRE_PRESSED) != 0;
        player.crouching = player.grounded && (keys & DOWN_PRESSED) != 0;
        int moveX;
        if (player.grounded) {
            if ((keys & UP_PRESSED) != 0) {
                speedY = JUMP_SPEED;
                player.grounded = false;
            }
            // only on a fresh press and with no projectile visible.
            if ((pressed & GAME_A_PRESSED) != 0 && !shuriken.isVisible()) {
                player.throwing = true;
                shuriken.launch(player.facingRight, player.getX(), player.getY() + 8, cameraX, cameraY);
            }
            moveX = player.moveGround(input, speedY);
        } else {
            player.turning = direction != 0 && (direction > 0) != player.facingRight;
            moveX = player.moveAir(input, speedY);
        }
        // the flags last one call: they are cleared after the move methods have read them.
        player.attacking = player.throwing = false;

        int x = playerX + moveX;
        // the leading column of the 32-pixel body; on a hit x snaps to the cell boundary: moving
        // right to x 200, edge 231 lies in the cell at 224, so x becomes 192.
        int edge = moveX > 0 ? x + 31 : x;
        if (moveX != 0 && (solid(edge, playerY) || solid(edge, playerY + 31))) {
            x = (edge & ~31) + (moveX > 0 ? -32 : 32);
        }
        // the right limit is the right edge of the last camera view less the body width.
        playerX = Math.max(0, Math.min(x, maxCameraX() + screenWidth - 32));
        // walking off a ledge starts a fall from speed 0.
        if (player.grounded && !solid(playerX, playerY + 32) && !solid(playerX + 31, playerY + 32)) {
            player.grounded = false;
            speedY = 0;
        }
        if (!player.grounded) {
            int y = playerY + speedY;
            if (speedY > 0 && (solid(playerX, y + 31) || solid(playerX + 31, y + 31))) {
                // lands on top of the cell: y 150 gives (181 & ~31) - 32 = 128.
                y = ((y + 31) & ~31) - 32;
                player.grounded = true;
                speedY = 0;
            } else if (speedY < 0 && (solid(playerX, y) || solid(playerX + 31, y))) {
                // a head hit puts the player just under the cell and ends the rise.
                y = (y & ~31) + 32;
                speedY = 0;
            } else {
                speedY = Math.min(speedY + 1, MAX_FALL_SPEED);
            }
            playerY = y;
        }
    }

    private static int maxCameraX() {
        // the camera stops 7 columns before the map's end.
        return TileMap.toPixel(TileMap.mapCols - 7);
    }

    /** a cell of the map blocks when it holds a tile; the map's sides block, above and below it is open. */
    private static boolean solid(int x, int y) {
        int column = TileMap.toTile(x);
        int row = TileMap.toTile(y);
        if (column < 0 || column >= TileMap.mapCols) {
            return true;
        }
        if (row < 0 || row >= TileMap.mapRows) {
            return false;
        }
        int cell = TileMap.map[row][column];
        // 0 and values from 119 up are passable.
        return cell != 0 && cell < 119;
    }

    private void draw(Graphics g) {
        // filled first, so areas that no layer covers do not keep the last frame.
        g.setColor(0x6080C0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        layers.paint(g, 0, 0);
        // text 39, the score, the energy and the lives, drawn over the bar.
        TextRenderer.drawText(g, Strings.getText(39) + " " + score + " " + player.energy + " " + player.lives, 2, 2);
        if (messageFrames > 0) {
            TextRenderer.drawText(g, message, TextRenderer.getCenteredX(message), screenHeight / 2);
        }
    }
}
