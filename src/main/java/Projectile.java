/*
 * Drives a horizontally flying, animated sprite whose screen position is kept relative to a camera
 * anchor, with worldX/worldY always set to anchor plus screen position. launch places a hidden,
 * pending throw, and handleEvent reveals it when given code 41. step then animates it and moves it
 * by speed each tick, while moveTo shifts it opposite to camera motion and culls it once off
 * screen. The hit tests use the leading edge chosen by the sign of speed.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/** Animated projectile sprite that flies horizontally. */
public final class Projectile extends Sprite {
    public int worldX;
    public int worldY;

    public int width;
    public int height;
    public int speed;
    public int frame;
    public int frameCount;
    /**
     * True from launch until handleEvent receives code 41.
     */
    public boolean pending;

    /**
     * Camera position at the last placeAt or moveTo.
     */
    private int anchorX;
    private int anchorY;

    public Projectile(Image image, int frameWidth, int frameHeight, int speed) {
        super(image, frameWidth, frameHeight);
        setVisible(false);
        frame = 0;
        this.speed = speed;
        // frameCount is the raw frame count, and width/height are the size of one frame.
        frameCount = getRawFrameCount();
        width = getWidth();
        height = getHeight();
        pending = false;
    }

    private void flipIfNeeded(boolean faceRight) {
        // setTransform can shift the sprite to keep its reference pixel fixed, so the top-left is
        // saved and restored.
        int keepX = getX();
        int keepY = getY();
        if (faceRight) {
            setTransform(TRANS_NONE);
        } else {
            setTransform(TRANS_MIRROR);
        }
        setPosition(keepX, keepY);
    }

    /** starts a new throw at speed 7 in the facing direction, hidden until released. */
    public final void launch(boolean playerFacesRight,
            int playerWorldX, int playerWorldY, int cameraX, int cameraY) {
        flipIfNeeded(playerFacesRight);
        frame = 0;
        speed = 7;
        if (playerFacesRight) {
            // Facing right, the throw starts 32 pixels right of the player; facing left, it starts
            // one sprite width to the left with speed -7.
            playerWorldX += 32;
        } else {
            speed = -speed;
            playerWorldX -= width;
        }
        pending = true;
        setVisible(false);
        placeAt(playerWorldX, playerWorldY, cameraX, cameraY);
    }

    /** repositions, keeping the current speed but pointing it in the given direction. */
    public final void launchKeepFacing(boolean playerFacesRight,
            int playerWorldX, int playerWorldY, int cameraX, int cameraY) {
        flipIfNeeded(playerFacesRight);
        frame = 0;
        if (playerFacesRight) {
            if (speed < 0) speed = -speed;
        } else {
            if (speed > 0) speed = -speed;
        }
        placeAt(playerWorldX, playerWorldY, cameraX, cameraY);
        updateVisibility();
    }

    public final void moveTo(int cameraX, int cameraY) {
        // Offsets the sprite by the camera's movement so the world position stays fixed, e.g.
        // x=100, anchor 20, camera 25: move -5 gives x=95 and worldX stays 120.
        move(anchorX - cameraX, anchorY - cameraY);
        anchorX = cameraX;
        anchorY = cameraY;
        worldX = anchorX + getX();
        worldY = anchorY + getY();
        updateVisibility();
    }

    public final void placeAt(int worldX, int worldY, int cameraX, int cameraY) {
        // The given coordinates become the sprite's screen position; worldX becomes camera plus
        // that, e.g. placeAt(100,50,20,0) gives worldX 120.
        setPosition(worldX, worldY);
        anchorX = cameraX;
        anchorY = cameraY;
        this.worldX = anchorX + getX();
        this.worldY = anchorY + getY();
    }

    /** shows the projectile when the code is 41, then advances the animation. */
    public final boolean handleEvent(int sequenceCode) {
        // Other codes leave visibility unchanged but still advance the frame.
        if (sequenceCode == 41) {
            setVisible(true);
            pending = false;
        }
        advanceFrame();
        return isVisible();
    }

    public final void updateVisibility() {
        // Hidden only once fully a sprite size beyond an edge; with width 16, x=-16 hides and
        // x=-15 stays visible.
        boolean offScreen = getX() >= GameCanvas.screenWidth + width
                || getX() <= -width
                || getY() >= GameCanvas.screenHeight + height
                || getY() <= -height;
        setVisible(!offScreen);
    }

    public final boolean hitsPlayer(Player2 player) {
        if (!isVisible()) return false;

        int top = player.getY();
        int heightAdj = player.getHeight();
        // Crouching lowers the player's top by 16 and shrinks the height by the same amount.
        if (player.crouching) {
            top += 16;
            heightAdj -= 16;
        }
        int bottom = top + heightAdj;
        int x = getX();
        // The leading edge is the right side when moving right, otherwise the left side.
        if (speed > 0) x += width;

        // Touching edges count as overlap.
        if (getY() > bottom || getY() + height < top) return false;
        // A hit needs the leading edge in the player's x+4..x+28 band, e.g. player at 100,
        // rightward sprite of width 16 at x=90 gives 106, which is inside 104..128.
        return x >= player.getX() + 4 && x <= player.getX() + 28;
    }

    /** checks whether the leading bottom corner lies inside the sprite. */
    public final boolean hitsSprite(Sprite sprite) {
        if (!isVisible()) return false;
        int x = getX();
        if (speed > 0) x += width;
        // Only the bottom edge is tested vertically, with inclusive bounds.
        int feet = getY() + height;
        if (feet < sprite.getY() || feet > sprite.getY() + sprite.getHeight()) {
            return false;
        }
        return x >= sprite.getX() && x <= sprite.getX() + sprite.getWidth();
    }

    public final void step(boolean reloading) {
        // While reloading, the projectile is hidden without moving or animating.
        if (reloading) {
            setVisible(false);
        } else {
            advanceFrame();
            move(speed, 0);
        }
    }

    private void advanceFrame() {
        // Wraps before drawing, so with 4 frames the sequence runs 0,1,2,3,0.
        if (frame >= frameCount) frame = 0;
        setFrame(frame++);
    }

    public final void hideIfMoving() {
        // A projectile with zero speed keeps its current visibility.
        if (speed != 0) setVisible(false);
    }
}
