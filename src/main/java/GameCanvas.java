import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

/** runs the game: loads the levels, moves the player and the camera, paints the layers and the text. */
public final class GameCanvas extends javax.microedition.lcdui.game.GameCanvas implements Runnable {
    public static LayerManager layers;
    public static int level;
    public static int currentArea;
    public static int screenWidth;
    public static int screenHeight;
    // area whose images are loaded (0 = none)
    private static int loadedArea;

    private static final int JUMP_SPEED = -12;
    private static final int MAX_FALL_SPEED = 12;
    private static final int RUN_AFTER_FRAMES = 10;
    private static final int MESSAGE_FRAMES = 30;

    private final Ninjack midlet;
    private volatile boolean running;

    final Player2 player;
    final Projectile shuriken;
    // the player's and the camera's world coordinates
    int playerX, playerY, cameraX, cameraY;
    int speedY, score;
    private int keysBefore, heldFrames, messageFrames;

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
        player.lives = 3;
        loadLevel(1);
    }

    public static boolean isAreaChanged() {
        return currentArea != loadedArea;
    }

    /** takes the layers of the level before out, then loads the level; images only when the area changes. */
    void loadLevel(int number) throws Exception {
        while (SpawnManager.actorCount > 0) {
            SpawnManager.removeActor(0);
        }
        for (int i = 0; i < TileMap.enemyCount; i++) {
            layers.remove(TileMap.effects[i]);
        }
        if (TileMap.layer != null) {
            layers.remove(TileMap.layer);
        }
        level = number;
        currentArea = TileMap.zoneOf((byte) level);
        SpawnManager.releaseImages();
        TileMap.unloadImages();
        SpawnManager.loadImages();
        TileMap.load();
        layers.append(TileMap.layer);
        loadedArea = currentArea;
        player.energy = 20;
        player.respawn();
        playerX = player.getX();
        playerY = player.getY();
        player.grounded = false;
        cameraX = cameraY = speedY = 0;
        messageFrames = MESSAGE_FRAMES;
    }

    void start() {
        running = true;
        new Thread(this).start();
    }

    void stop() {
        running = false;
    }

    public void run() {
        Graphics g = getGraphics();
        while (running) {
            long begin = System.currentTimeMillis();
            try {
                tick(getKeyStates());
            } catch (Exception error) {
                System.out.print("::Error tick::" + error);
            }
            draw(g);
            flushGraphics();
            long rest = 60 - (System.currentTimeMillis() - begin);
            try {
                Thread.sleep(Math.max(1, rest));
            } catch (InterruptedException error) {
                return;
            }
        }
    }

    /** one frame: keys, the player, the camera, the tile view, the thrown projectile. */
    void tick(int keys) throws Exception {
        int pressed = keys & ~keysBefore;
        keysBefore = keys;
        movePlayer(keys, pressed);
        cameraX = Math.max(0, Math.min(playerX + 16 - screenWidth / 2, maxCameraX()));
        cameraY = Math.max(0, Math.min(playerY + 16 - screenHeight / 2,
                TileMap.toPixel(TileMap.mapRows - TileMap.viewTiles)));
        TileMap.scrollTo(cameraX, cameraY);
        player.setPosition(playerX - cameraX, playerY - cameraY);
        if (shuriken.pending) {
            shuriken.handleEvent(player.getFrame());
        } else if (shuriken.isVisible()) {
            shuriken.step(false);
            shuriken.moveTo(cameraX, cameraY);
        }
        if (messageFrames > 0) {
            messageFrames--;
        }
        if (playerY >= TileMap.toPixel(TileMap.mapRows)) {
            loadLevel(level);
        }
    }

    private void movePlayer(int keys, int pressed) {
        int direction = (keys & RIGHT_PRESSED) != 0 ? 1 : (keys & LEFT_PRESSED) != 0 ? -1 : 0;
        heldFrames = direction == 0 ? 0 : heldFrames + 1;
        int input = direction * player.speed * (heldFrames > RUN_AFTER_FRAMES ? 2 : 1);
        player.attacking = (pressed & FIRE_PRESSED) != 0;
        player.throwing = player.grounded && (keys & DOWN_PRESSED) != 0;
        int moveX;
        if (player.grounded) {
            if ((keys & UP_PRESSED) != 0) {
                speedY = JUMP_SPEED;
                player.grounded = false;
            }
            if ((pressed & GAME_A_PRESSED) != 0 && !shuriken.isVisible()) {
                player.sliding = true;
                shuriken.launch(player.facingRight, player.getX(), player.getY() + 8, cameraX, cameraY);
            }
            moveX = player.moveGround(input, speedY);
        } else {
            player.turning = direction != 0 && (direction > 0) != player.facingRight;
            moveX = player.moveAir(input, speedY);
        }
        player.attacking = player.sliding = false;

        int x = playerX + moveX;
        int edge = moveX > 0 ? x + 31 : x;
        if (moveX != 0 && (solid(edge, playerY) || solid(edge, playerY + 31))) {
            x = (edge & ~31) + (moveX > 0 ? -32 : 32);
        }
        playerX = Math.max(0, Math.min(x, maxCameraX() + screenWidth - 32));
        if (player.grounded && !solid(playerX, playerY + 32) && !solid(playerX + 31, playerY + 32)) {
            player.grounded = false;
            speedY = 0;
        }
        if (!player.grounded) {
            int y = playerY + speedY;
            if (speedY > 0 && (solid(playerX, y + 31) || solid(playerX + 31, y + 31))) {
                y = ((y + 31) & ~31) - 32;
                player.grounded = true;
                speedY = 0;
            } else if (speedY < 0 && (solid(playerX, y) || solid(playerX + 31, y))) {
                y = (y & ~31) + 32;
                speedY = 0;
            } else {
                speedY = Math.min(speedY + 1, MAX_FALL_SPEED);
            }
            playerY = y;
        }
    }

    private static int maxCameraX() {
        return TileMap.toPixel(TileMap.mapCols - 7);
    }

    /** a cell of the map blocks when it holds a tile; the map's sides block, above and below it is open. */
    static boolean solid(int x, int y) {
        int column = TileMap.toTile(x);
        int row = TileMap.toTile(y);
        if (column < 0 || column >= TileMap.mapCols) {
            return true;
        }
        if (row < 0 || row >= TileMap.mapRows) {
            return false;
        }
        int cell = TileMap.map[row][column];
        return cell != 0 && cell < 119;
    }

    private void draw(Graphics g) {
        g.setColor(0x6080C0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        layers.paint(g, 0, 0);
        TextRenderer.drawText(g, Strings.getText(36) + " " + score + " " + player.energy + " " + player.lives, 2, 2);
        if (messageFrames > 0) {
            String text = Strings.getText(23) + " " + level + " " + Strings.getText(5 + currentArea);
            TextRenderer.drawText(g, text, TextRenderer.getCenteredX(text), screenHeight / 2);
        }
    }
}
