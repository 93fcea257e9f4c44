import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws text from two fixed-cell bitmap fonts. loadFonts must run before any drawing.
 */
public final class TextRenderer
{
    // Pixel width of the game display, used to wrap text horizontally
    private static int screenWidth = GameCanvas.screenWidth;

    // Large and small font sprite sheets
    private static Image largeFont;
    private static Image smallFont;
    private static boolean smallMode;

    public static final void loadFonts() throws Exception
    {
        largeFont = Image.createImage("/ab.i");
        smallFont = Image.createImage("/as.i");
        smallMode = false;
    }

    // Returns the height in pixels of a character given the current font mode
    private static int getCharHeight(char c)
    {
        int height = 0;
        // With smallMode set, every character uses largeFont at 9×8. Otherwise uppercase uses
        // largeFont at 9×8 and all other characters use smallFont at 5×10. getCharImage and
        // getCharWidth must apply the same rule.
        if (smallMode || (c >= 'A' && c <= 'Z'))
            height = 8;

        else
            height = 10;

        return height;
    }

    // Returns the font sprite sheet that corresponds to a character given the current font mode
    private static Image getCharImage(char c)
    {
        Image cImg = null;
        if (smallMode || (c >= 'A' && c <= 'Z'))
            cImg = largeFont;

        else
            cImg = smallFont;

        return cImg;
    }

    // Draws text with word wrap, one clipped glyph at a time; returns the y coordinate below the last line
    private static int drawWrappedText(Graphics g, String text, int x, int y)
    {
        int screenClipX = g.getClipX();
        int screenClipY = g.getClipY();
        int screenClipHeight = g.getClipHeight();
        int screenClipWidth = g.getClipWidth();

        int glyphColumn = 0;
        int glyphRow = 0;
        int cWidth = 0;
        int cHeight = 0;

        int cx = x;
        int cy = y;
        int wordWidth = 0;
        int i = 0;
        int j = 0;
        // The appended space makes the last word end like the others, so it is drawn.
        String textAux = text.concat(" ");
        String word = null;

        for (j = 1; j <= textAux.length(); j++) {
            word = textAux.substring(i, j);
            char chr = textAux.charAt(j - 1);
            int cWidthAux = getCharWidth(chr);
            // A word runs up to and including its space, but the wrap test uses its width without
            // that space. The line advance is always 10 pixels whatever the font height, and a
            // word longer than the line is drawn past the edge.
            if (word.endsWith(" ")) {
                i = j;
                // screenWidth was copied from GameCanvas when this class was initialized, so later
                // changes there are not seen.
                if (cx + wordWidth > screenWidth) {
                    cy += 10;
                    cx = x;
                }
                for (int l = 0; l < word.length(); l++) {
                    char tempChr = word.charAt(l);
                    cWidth = getCharWidth(tempChr);
                    cHeight = getCharHeight(tempChr);
                    // clipRect intersects with the caller's clip, so text stays inside it. The
                    // full clip is restored after each glyph.
                    g.clipRect(cx, cy, cWidth, cHeight);

                    Image cImg = getCharImage(tempChr);
                    int glyphIndex = getCharIndex(tempChr);
                    // The sheet is a grid of cells drawn shifted so that only the wanted cell
                    // falls inside the clip. With a 90-pixel sheet and 9-pixel cells, index 12 is
                    // column 2, row 1, and for 8-pixel glyphs the sheet is drawn at (cx − 18, cy −
                    // 8).
                    glyphColumn = glyphIndex % (cImg.getWidth() / cWidth);
                    glyphRow = glyphIndex / (cImg.getWidth() / cWidth);
                    g.drawImage(cImg, cx - glyphColumn * cWidth, cy - glyphRow * cHeight, Graphics.TOP | Graphics.LEFT);

                    cx += cWidth;
                    g.setClip(screenClipX, screenClipY, screenClipWidth, screenClipHeight);
                }
                wordWidth = 0;
            } else {
                wordWidth += cWidthAux;
            }
        }
        // Empty text still draws one space glyph and returns y + 10.
        return cy + 10;
    }

    // Returns the frame index in the font sprite sheet for a given character
    public static final int getCharIndex(char c)
    {
        int index = 0;

        // Upper and lower case share indices, and the sheet chosen by case tells them apart.
        // Digits take 29 to 38, and any unmapped character, including space, takes 60.
        if (c >= 'A' && c <= 'Z') {
            index = c - 'A';

        } else if (c >= 'a' && c <= 'z') {
            index = c - 'a';

        } else if (c >= '0' && c <= '9') {
            index = 29 + c - '0';

        } else if (c == '!')
            index = 26;

        else if (c == '.')
            index = 27;

        else if (c == '\'')
            index = 28;

        else if (c == '-')
            index = 39;

        else if (c == '%')
            index = 40;

        else if (c == '©')
            index = 41;

        else if (c == ',')
            index = 42;

        else if (c == 'à')
            index = 43;

        else if (c == 'é')
            index = 44;

        else if (c == 'ä')
            index = 45;

        else if (c == 'ö')
            index = 46;

        else if (c == 'å')
            index = 47;

        else if (c == 'ë')
            index = 48;

        else if (c == 'ü')
            index = 49;

        else if (c == 'č')
            index = 50;

        else if (c == 'á')
            index = 51;

        else if (c == 'í')
            index = 52;

        else if (c == 'ý')
            index = 53;

        else if (c == 'ě')
            index = 54;

        else if (c == 'ř')
            index = 55;

        else if (c == 'š')
            index = 56;

        else if (c == 'ž')
            index = 57;

        else if (c == 'ů')
            index = 58;

        else if (c == 'ú')
            index = 59;

        else
            index = 60;

        return index;
    }

    public static final void setSmallMode(boolean isSmall)
    {
        smallMode = isSmall;
    }

    // Draws a string of text with word wrap starting at the given position
    public static final int drawText(Graphics g, String text, int x, int y)
    {
        return drawWrappedText(g, text, x, y);
    }

    // Returns the y coordinate below the given text after word wrap, without drawing it
    public static final int getTextHeight(String text, int x, int y)
    {
        // Must follow the same wrap rules as drawWrappedText so measured and drawn heights agree.
        int cWidth = 0;

        int cx = x;
        int cy = y;
        int wordWidth = 0;
        int i = 0;
        int j = 0;
        String textAux = text.concat(" ");
        String word = null;

        for (j = 1; j <= textAux.length(); j++) {
            word = textAux.substring(i, j);
            char chr = textAux.charAt(j - 1);
            int cWidthAux = getCharWidth(chr);
            if (word.endsWith(" ")) {
                i = j;
                if (cx + wordWidth > screenWidth) {
                    cy += 10;
                    cx = x;
                }
                for (int l = 0; l < word.length(); l++) {
                    char tempChr = word.charAt(l);
                    cWidth = getCharWidth(tempChr);
                    cx += cWidth;
                }
                wordWidth = 0;
            } else {
                wordWidth += cWidthAux;
            }
        }
        return cy + 10;
    }

    // Returns the pixel width of a character given the current font mode
    private static int getCharWidth(char c)
    {
        int w = 0;
        if (smallMode || (c >= 'A' && c <= 'Z'))
            w = 9;

        else
            w = 5;

        return w;
    }

    // Returns the character width for the given size name
    public static final int getWidthForSize(String size)
    {
        if (size == "BIG") {
            return 9;

        } else if (size == "SMALL") {
            return 5;

        } else if (size == "MAX") {
            return 9;

        } else if (size == "MIN")
            return 5;

        return 5;
    }

    // Returns the character height for the given size name
    public static final int getHeightForSize(String size)
    {
        if (size == "BIG") {
            return 8;

        } else if (size == "SMALL") {
            return 10;

        } else if (size == "MAX") {
            return 10;

        } else if (size == "MIN")
            return 5;
        return 10;
    }

    // Returns the pixel width of the given text string
    public static final int getTextWidth(String text)
    {
        int w = 0;
        // No wrapping is applied. Spaces count 5 pixels, or 9 in smallMode.
        for (int i = 0; i < text.length(); i++) {
            int cWidth = getCharWidth(text.charAt(i));
            w += cWidth;
        }
        return w;
    }


    // Returns the x coordinate that centers a string of text on the screen
    public static final int getCenteredX(String text)
    {
        // Subtraction binds tighter than the shift: screenWidth 176 and a 45-pixel text give 131
        // >> 1 = 65. Text wider than the screen gives a negative x.
        return screenWidth - getTextWidth(text) >> 1;
    }

    // Returns the x coordinate that right aligns a string of text on the screen
    public static final int getRightAlignedX(String text)
    {
        // The extra 1 leaves the last column free: 176 − 45 − 1 = 130, so the text covers columns
        // 130 to 174.
        return screenWidth - getTextWidth(text) - 1;
    }
}
