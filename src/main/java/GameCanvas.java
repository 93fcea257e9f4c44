import javax.microedition.lcdui.game.LayerManager;

/** the game's screen: the layers drawn, the level and area being played and the screen's size. */
public final class GameCanvas {
    public static LayerManager layers;
    public static int level;
    public static int currentArea;
    public static int screenWidth;
    public static int screenHeight;
    // area whose images are loaded (0 = none)
    private static int loadedArea;

    public static boolean isAreaChanged() {
        return currentArea != loadedArea;
    }
}
