/*
 * Keeps the enemy images for the current area and a list of live enemies. loadImages resets the
 * list and, like releaseImages, touches the images only when GameCanvas reports an area change, so
 * images otherwise carry over. spawn builds an enemy from a marker byte using those images, and
 * removeActor takes one out of both the list and GameCanvas.layers.
 */
import javax.microedition.lcdui.Image;

public final class SpawnManager {

    private static Image ghImage, ywImage, pkImage,
           fgImage, sbImage, twImage, ppImage,icImage, fbImage;
    /**
     * Fixed capacity of 20; entries 0 to actorCount - 1 are live and kept in spawn order.
     */
    public static Enemy[] actors = new Enemy[20];
    public static int actorCount;

    public static final void releaseImages() {
        if (!GameCanvas.isAreaChanged()) return;
        ghImage = ywImage = pkImage = twImage = fbImage = ppImage =
                fgImage = sbImage = icImage = null;
    }

    /**
     * actorCount is reset before the area check, so the list empties on every load even when the
     * images are kept.
     */
    public static final void loadImages() throws Exception {
        actorCount = 0;
        if (!GameCanvas.isAreaChanged()) return;
        fgImage = Image.createImage("/fg.i");
        ywImage = Image.createImage("/yw.i");
        sbImage = Image.createImage("/sb.i");
        ppImage = Image.createImage("/pp.i");
        ghImage = Image.createImage("/gh.i");
        pkImage = Image.createImage("/pk.i");
        twImage = Image.createImage("/tw.i");
        fbImage = Image.createImage("/fb.i");
        icImage = Image.createImage("/ic.i");
    }

    /**
     * Markers 120 to 127 each pick an image and parameters; any other marker creates nothing and
     * returns 0. The return value is 52 for markers 125 and 126, and 0 otherwise.
     */
    public static final byte spawn(byte marker, int x, int y, int tx, int ty) {
        Enemy actor = null;
        int cell = 0;
        switch (marker) {
            case 120:
                actor = new Enemy(ghImage, 32, 32, 2, 30, 80, 1, 50);
                actor.spawnEffect(icImage, 32, 16, 5);
                actor.setFrames(0, 8, 8, 7, 8, 7, 15, 4, 11, 11);
                break;
            case 121:
                actor = new Enemy(ywImage, 32, 32, 2, 30, 80, 1, 10);
                actor.spawnEffect(fbImage, 16, 9, 5);
                actor.setFrames(0, 8, 14, 4, 7, 5, 12, 2, 16, 11);
                break;
            case 122:
                actor = new Enemy(pkImage, 32, 32, 0, 24, 0, 1, 0);
                actor.setFrames(0, 4, 0, 0, 0, 0, 0, 0, 0, 0);
                break;
            case 123:
                actor = new Enemy(sbImage, 32, 32, 2, 25, 0, 3, 10);
                actor.setFrames(0, 8, 8, 6, 0, 0, 14, 2, 10, 0);
                break;
            case 124:
                actor = new Enemy(fgImage, 32, 32, 2, 25, 0, 3, 10);
                actor.setFrames(0, 8, 8, 3, 0, 0, 12, 2, 9, 0);
                break;
            case 125: // 125 faces right, 126 faces left
            case 126:
                actor = new Enemy(twImage, 32, 32, 0, 150, 0, 1, 0);
                actor.spawnEffect(fbImage, 16, 9, 5);
                actor.facingRight = (marker == 125);
                actor.updateTransform();
                actor.setFrames(0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
                cell = 52;
                break;
            case 127:
                actor = new Enemy(ppImage, 32, 32, 2, 30, 80, 3, 50);
                actor.spawnEffect(fbImage, 16, 9, 5);
                actor.setFrames(0, 8, 14, 5, 8, 4, 12, 2, 15, 10);
                break;
        }
        if (actor != null) {
            actor.setState(marker);
            actor.placeAt(x, y, tx, ty);
            actors[actorCount++] = actor;
            GameCanvas.layers.insert(actor, 3);
        }
        return (byte) cell;
    }

    public static final void removeActor(int index) {
        // Any effect layer is removed along with the actor.
        if (actors[index].effect != null) {
            GameCanvas.layers.remove(actors[index].effect);
        }
        GameCanvas.layers.remove(actors[index]);
        // Later entries shift down one slot to keep their order. With actorCount 5, removing index
        // 1 copies 3 entries from slots 2 to 4 into slots 1 to 3, then slot 4 is cleared and the
        // count becomes 4.
        System.arraycopy(actors, index + 1, actors, index, actorCount - index - 1);
        actors[--actorCount] = null;
    }
}
