package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A scrolling text box in the small system font: text split at '\n' and wrapped to the width, a
 * window of rows shown from topIndex. The item list form lays out cards ("name:effect"), two to a
 * page, beside samples drawn at positions.
 */
public final class OptionList {

    private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    public static int rowHeight = font.getHeight();

    public static int[] colorSet = { 0x00000000, 0x00FF0000, 0x0000FF00, 0x000000FF, 0x00FFFF00, 0x00FF00FF,
            0x0000FFFF, 0x00FFFFFF, 0x00888888, 0x00123456 };

    /** Cards per page of the item list form. */
    private static final int ITEMS_PER_PAGE = 2;

    /** Rows of a card: its name and up to three lines of effect. */
    private static final int ITEM_ROWS = 4;

    // The style is shared, since drawText draws without a box: 0 left, 3 centred.
    private static byte align = 0;
    private static int shadowColor;
    private static int textColor;
    private static int indent = 0;

    public int topIndex = 0;

    /** Y of the sample beside each card of a page. */
    public int[] positions = null;

    private String[] lines;
    private String[][] items = null;
    private int x;
    private int y;
    private int width;
    private int rowStep;
    private int rows;
    private boolean scrollByPage;

    public OptionList(String text, int x, int y, int width, int rowStep, int rows, int[] colors,
            boolean scrollByPage) {
        this(text, x, y, width, rowStep, rows, colors);
        this.scrollByPage = scrollByPage;
    }

    public OptionList(String text, int x, int y, int width, int rowStep, int rows, int[] colors) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.rowStep = rowStep;
        this.rows = rows;
        shadowColor = colors[0];
        textColor = colors[7];
        Vector all = new Vector();
        int start = 0;
        while (start <= text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String[] wrapped = MainCanvas.wrapText(text.substring(start, end), width, font);
            if (wrapped.length == 0) {
                all.addElement("");
            }
            for (int i = 0; i < wrapped.length; i++) {
                all.addElement(wrapped[i]);
            }
            start = end + 1;
        }
        lines = new String[all.size()];
        all.copyInto(lines);
    }

    public OptionList(String[] cards, int x, int y, int width, int[] colors, int rowStep) {
        this("", x, y, width, rowStep, ITEMS_PER_PAGE * ITEM_ROWS, colors);
        items = new String[cards.length][];
        for (int i = 0; i < cards.length; i++) {
            int colon = cards[i].indexOf(':');
            String[] effect = MainCanvas.wrapText(cards[i].substring(colon + 1), width, font);
            items[i] = new String[effect.length + 1];
            items[i][0] = cards[i].substring(0, colon);
            System.arraycopy(effect, 0, items[i], 1, effect.length);
        }
        positions = new int[ITEMS_PER_PAGE];
        for (int i = 0; i < positions.length; i++) {
            positions[i] = y + (i * ITEM_ROWS + 2) * rowStep;
        }
    }

    public void setStyle(byte alignment, int shadow, int color, int indentPx) {
        align = alignment;
        shadowColor = shadow;
        textColor = color;
        indent = indentPx;
    }

    /** Draws one string in the box font and the current style, with a shadow 1 px down-right. */
    public static void drawText(Graphics g, String text, int x, int y, int anchor) {
        g.setFont(font);
        g.setColor(shadowColor);
        g.drawString(text, x + 1, y + 1, anchor);
        g.setColor(textColor);
        g.drawString(text, x, y, anchor);
    }

    private void drawLine(Graphics g, String line, int left, int top) {
        if (align == 3) {
            drawText(g, line, left + width / 2, top, Graphics.TOP | Graphics.HCENTER);
        } else {
            drawText(g, line, left + indent, top, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** Draws the rows from topIndex; an x or y of -1 keeps the box's own position. */
    public void draw(Graphics g, int atX, int atY) {
        int left = atX < 0 ? x : atX;
        int top = atY < 0 ? y : atY;
        for (int i = 0; i < rows && topIndex + i < lines.length; i++) {
            drawLine(g, lines[topIndex + i], left, top + i * rowStep);
        }
    }

    /** Draws the page of cards that ends with card number last (1-based). */
    public void drawPage(Graphics g, int last) {
        int first = (last - 1) / ITEMS_PER_PAGE * ITEMS_PER_PAGE;
        for (int i = first; i < last && i < items.length; i++) {
            int top = y + (i - first) * ITEM_ROWS * rowStep;
            for (int j = 0; j < items[i].length; j++) {
                drawLine(g, items[i][j], x, top + j * rowStep);
            }
        }
    }

    /** 1 scrolls up, 2 down, by a row or by a page. */
    public void move(int direction) {
        int step = scrollByPage ? rows : 1;
        if (direction == 1) {
            topIndex = Math.max(0, topIndex - step);
        } else if (direction == 2 && hasNext()) {
            topIndex = Math.min(lines.length - rows, topIndex + step);
        }
    }

    public boolean hasPrevious() {
        return topIndex > 0;
    }

    public boolean hasNext() {
        return topIndex + rows < lines.length;
    }
}
