package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen transition effect (a grid of black squares that shrink outwards
 * from the centre) and the shared panel, menu, arrow and image drawing
 * helpers used elsewhere in the canvas.
 *
 * Transform codes used by drawAnchored/drawClippedImage:
 *     0 none, 1 vertical flip, 2 horizontal flip, 3 rotate 180,
 *     5 and 6 quarter turns.
 */
public final class BoardRenderer {

    // Fields
    public static int[][]     cellValues = null;
    /**
     * Per-pass marks on cells that were still full when a neighbour started them, so they are not
     * shrunk again in the same pass.
     */
    public static boolean[][] visited    = null;
    /**
     * Never starts above 20, so a byte holds it.
     */
    public static byte        cellSize      = 20;
    // 1 while the transition runs, 2 once it has finished
    public static byte        phase     = 2;

    /** viewport dimensions */
    private static int vw = 240;
    private static int vh = 320;

    // Set only while a transformed image is being drawn
    public static DirectGraphics dg = null;

    /**
     * Starts the transition: picks the largest cell size up to 20 for which
     * the viewport splits into an even number of columns and rows, fills
     * every cell with that size and shrinks the centre cells by cellSize/8.
     * For the standard 20-px cell size that step is 2.
     */
    public static void initGrid() {
        // Phase 1 marks the transition as running.
        phase = 1;
        cellSize = 20;

        //Reduce cellSize until the grid has an even number of columns and rows
        while (true) {
            // Columns are rounded up when the width is not a whole multiple. For 240x320 at 20
            // this gives 12 columns and 16 rows, both even, so 20 is kept on the first pass.
            int cols = vw / cellSize;
            if (vw % cols != 0) cols++;

            int rows = vh / cellSize;
            if (vh % rows != 0) rows++;

            if (cols % 2 == 0 && rows % 2 == 0) {
                visited = new boolean[rows][cols];
                for (int r = 0; r < rows; r++)
                    for (int c = 0; c < cols; c++)
                        visited[r][c] = false;

                cellValues = new int[rows][cols];
                for (int r = 0; r < rows; r++)
                    for (int c = 0; c < cols; c++)
                        cellValues[r][c] = cellSize;

                // The outer test already required both counts to be even, so the four centre cells
                // are the ones shrunk. On the 16x12 grid, (7,5), (7,6) and (8,5) drop from 20 to
                // 18.
                if (rows % 2 == 0 && cols % 2 == 0) {
                    cellValues[rows/2 - 1][cols/2 - 1] -= cellSize / 8;
                    cellValues[rows/2 - 1][cols/2]     -= cellSize / 8;
                    cellValues[rows/2]    [cols/2 - 1] -= cellSize / 8;
                } else if (rows % 2 == 0) {
                    cellValues[rows/2 - 1][cols/2] -= cellSize / 8;
                } else if (cols % 2 == 0) {
                    cellValues[rows/2][cols/2 - 1] -= cellSize / 8;
                }
                // The fourth centre cell, (8,6) on the 16x12 grid.
                cellValues[rows/2][cols/2] -= cellSize / 8;
                return;
            }
            // With both viewport sides even, cellSize 1 always gives even counts, so the search
            // ends before reaching 0.
            cellSize--;
        }
    }

    /**
     * Advances the transition by one step and draws every cell as a black
     * square of its current size, centred in the cell. Sets phase to 2 once
     * no square is left.
     */
    public static void spreadAndDraw(Graphics g) {
        // initGrid must run first, because visited and cellValues are used without a null check.
        boolean anyVisible = false;
        g.setClip(0, 0, vw, vh);
        g.setColor(0x000000);

        // Same formula as initGrid, so cellSize must be unchanged since then or the loops no
        // longer match the arrays.
        int cols = vw / cellSize;
        int rows = vh / cellSize;
        if (vw % cols != 0) cols++;
        if (vh % rows != 0) rows++;

        // Marks are cleared at the start of each pass.
        for (int r = 0; r < rows; r++)
            for (int c = 0; c < cols; c++)
                visited[r][c] = false;

        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                // Only cells that are already shrinking spread. The lower half pushes downward and
                // the upper half upward, and likewise for right and left, so the front moves
                // outward from the centre.
                if (cellValues[r][c] != cellSize && !visited[r][c]) {
                    // Pass the shrinking on to the neighbours away from the centre
                    if (r + 1 < rows && cellValues[r+1][c] > 0 && rows/2 <= r) {
                        if (cellValues[r+1][c] == cellSize) visited[r+1][c] = true;
                        // The cell below is reached later in this pass and loses cellSize/8 then,
                        // so it gets one step extra here.
                        cellValues[r+1][c] = cellValues[r][c] + cellSize/8;
                    }
                    if (r - 1 >= 0 && cellValues[r-1][c] > 0 && rows/2 > r) {
                        if (cellValues[r-1][c] == cellSize) visited[r-1][c] = true;
                        // The cell above was already handled this pass, so it takes the value as
                        // is.
                        cellValues[r-1][c] = cellValues[r][c];
                    }
                    if (c + 1 < cols && cellValues[r][c+1] > 0 && cols/2 <= c) {
                        if (cellValues[r][c+1] == cellSize) visited[r][c+1] = true;
                        cellValues[r][c+1] = cellValues[r][c] + cellSize/8;
                    }
                    if (c - 1 >= 0 && cellValues[r][c-1] > 0 && cols/2 > c) {
                        if (cellValues[r][c-1] == 0) visited[r][c-1] = true;
                        cellValues[r][c-1] = cellValues[r][c];
                    }

                    // Values keep falling past 0, because the test is against cellSize, not 0.
                    if (cellValues[r][c] < cellSize)
                        cellValues[r][c] -= cellSize / 8;
                }

                // The square is centred in its cell: cellSize 20, value 16 and c 3 give x 62. A
                // size of 0 or less draws nothing.
                g.fillRect(
                    c * cellSize + cellSize/2 - cellValues[r][c]/2,
                    r * cellSize + cellSize/2 - cellValues[r][c]/2,
                    cellValues[r][c], cellValues[r][c]);
                // The transition ends only when no cell is above 0.
                if (cellValues[r][c] > 0) anyVisible = true;
            }
        }

        if (!anyVisible) {
            // frameCount restarts so the next screen begins at frame 0.
            MainCanvas.frameCount = 0;
            phase = 2;
        }
    }
    
    
    // ------------------------------------------------------------------ //

    /* PANEL helpers                                                      */

    /**
     * Framed panel around the x/y/w/h box: body image (w6), edge strips
     * (w2, w3) and corner pieces (w1, w5). Width and height are capped to
     * the body image's size.
     */
    public static void drawPanel(Graphics g, int x, int y, int w, int h) {
        // This array is shared with drawFrame, which creates the same five entries.
        if (GameImages.panelTileImages == null) {
            GameImages.panelTileImages = new Image[5];
            GameImages.panelTileImages[0] = GameImages.loadImage("w1");
            GameImages.panelTileImages[1] = GameImages.loadImage("w2");
            GameImages.panelTileImages[2] = GameImages.loadImage("w3");
            GameImages.panelTileImages[3] = GameImages.loadImage("w5");
            GameImages.panelTileImages[4] = GameImages.loadImage("w6");
        }

        // The panel never grows past the w6 body image.
        int myW = (w > GameImages.panelTileImages[4].getWidth())  ? GameImages.panelTileImages[4].getWidth()  : w;
        int myH = (h > GameImages.panelTileImages[4].getHeight()) ? GameImages.panelTileImages[4].getHeight() : h;

        // Reset the clip
        g.setClip(0,0,400,400);
        
        
        // Body image.
        g.setClip(x+4, y+4, myW - 8, myH - 8);
        // The body is clipped 4 px inside the box so the edge strips and corners cover its border.
        g.drawImage(GameImages.panelTileImages[4], x + 4, y + 4, Graphics.TOP | Graphics.LEFT);

        // Top + bottom edge strips.
        g.setClip(x+4, y, myW - 8, myH);
        // Enough tiles for the full 240-px layout width starting at x; the clip trims them to the
        // panel.
        int tileW = 240 / GameImages.panelTileImages[1].getWidth();
        for (int i = 0; i < tileW; i++) {
            g.drawImage(GameImages.panelTileImages[1], x + i*GameImages.panelTileImages[1].getWidth(), y, Graphics.TOP | Graphics.LEFT);
            // Transform 3 turns the top strip by 180 degrees to form the bottom edge. drawAnchored
            // keeps the clip set above.
            drawAnchored(g, GameImages.panelTileImages[1], 0,0,
                                GameImages.panelTileImages[1].getWidth(), GameImages.panelTileImages[1].getHeight(),
                                3,
                                x + i*GameImages.panelTileImages[1].getWidth(),
                                y + myH - GameImages.panelTileImages[1].getHeight(),
                                Graphics.TOP | Graphics.LEFT);
        }

        // Left + right edge strips.
        g.setClip(x, y + 4, myW, myH - 8);
        // The +1 covers a partial tile at the end.
        for (int i = 0; i < 320 / GameImages.panelTileImages[2].getWidth() + 1; i++) {
            g.drawImage(GameImages.panelTileImages[2], x, y + i*GameImages.panelTileImages[2].getHeight(), Graphics.TOP | Graphics.LEFT);
            drawAnchored(g, GameImages.panelTileImages[2], 0,0,
                                GameImages.panelTileImages[2].getWidth(), GameImages.panelTileImages[2].getHeight(),
                                3,
                                (x + myW) - GameImages.panelTileImages[2].getWidth(),
                                y + i*GameImages.panelTileImages[2].getHeight(),
                                Graphics.TOP | Graphics.LEFT);
        }

        // Corners
        drawClippedImage(g, GameImages.panelTileImages[0], 0,0,
                                     GameImages.panelTileImages[0].getWidth(), GameImages.panelTileImages[0].getHeight(),
                                     0,
                                     x, y, Graphics.TOP | Graphics.LEFT);
        // drawClippedImage replaces the clip with the corner's own box, so the edge clips do not
        // cut the corners.
        drawClippedImage(g, GameImages.panelTileImages[3], 0,0,
                                     GameImages.panelTileImages[3].getWidth(), GameImages.panelTileImages[3].getHeight(),
                                     0,
                                     x + myW - GameImages.panelTileImages[3].getWidth() + 5,
                                     y - 13,
                                     Graphics.TOP | Graphics.LEFT);
        // The w1 corner is reused for the lower corners, turned with transform 6 on the left and 3
        // on the right.
        drawClippedImage(g, GameImages.panelTileImages[0], 0,0,
                                     GameImages.panelTileImages[0].getWidth(), GameImages.panelTileImages[0].getHeight(),
                                     6,
                                     x, y + myH - GameImages.panelTileImages[0].getHeight(),
                                     Graphics.TOP | Graphics.LEFT);
        drawClippedImage(g, GameImages.panelTileImages[0], 0,0,
                                     GameImages.panelTileImages[0].getWidth(), GameImages.panelTileImages[0].getHeight(),
                                     3,
                                     x + myW - GameImages.panelTileImages[0].getWidth(),
                                     y + myH - GameImages.panelTileImages[0].getHeight(),
                                     Graphics.TOP | Graphics.LEFT);
    }


    // Panel frame (tinted body + top/bottom edge strips)

    /** A box filled with 0xFFC600 and the w2 strip along its top and bottom edges. **/
    public static void drawFrame(Graphics g, int x, int y, int w, int h) {
        // Loads the same five images as drawPanel, which reuses the array. An array already
        // created by drawPanel is reused as is.
        if (GameImages.panelTileImages == null) {
            GameImages.panelTileImages = new Image[5];
            GameImages.panelTileImages[0] = GameImages.loadImage("w1");
            GameImages.panelTileImages[1] = GameImages.loadImage("w2");
            GameImages.panelTileImages[2] = GameImages.loadImage("w3");
            GameImages.panelTileImages[3] = GameImages.loadImage("w5");
            GameImages.panelTileImages[4] = GameImages.loadImage("w6");
        }

        g.setClip(0,0,400,400);
        g.setColor(0xFFC600);
        g.fillRect(x+4, y+4, w - 8, h - 8);

        g.setClip(x+4, y, w - 8, h);
        int i2 = 0;
        // The +2 tiles make the strip reach past w from x; the clip trims the rest.
        while (i2 < w / GameImages.panelTileImages[1].getWidth() + 2) {
            g.drawImage(GameImages.panelTileImages[1], x + i2*GameImages.panelTileImages[1].getWidth(), y, Graphics.TOP | Graphics.LEFT);
            g.drawImage(GameImages.panelTileImages[1], x + i2*GameImages.panelTileImages[1].getWidth(),
                              (y + h) - GameImages.panelTileImages[1].getHeight(), Graphics.TOP | Graphics.LEFT);
            i2++;
        }
    }

    // =================================================================== //
    //   Menu option-row column.
    // =================================================================== //

    /**
     * Renders a menu panel with one icon row per entry and an arrow at the
     * selected row; centred vertically when {@code y} is 0.
     * In logo mode it instead shows the selected map's two images with a
     * left and a right arrow that swing by frameCount (over 8 pixels when
     * unlocked, else 4).
     *
     * @return the menu's top y, or 0 in logo mode
     */
    public static int drawMenu(Graphics g,
                                          int   frame,
                                          int   selectedRow,
                                                  int[][] rows,
                                                  boolean showArrows,
                                                  int   y,
                                          boolean showLogo) {
        // 28 px per row plus 8 px of padding. For example, 3 rows give 92, centred at y 114.
        int menuH  = (rows.length * 28) + 8;
        int menuY  = y;
        // A y of 0 always means centred, so a menu cannot be placed at y 0 itself.
        if (y == 0) { // auto-center vertically when caller has left y at 0
            menuY = (320 - menuH) / 2;
        }

        // ----- Logo panel mode -----
        if (showLogo) {
            int rlogo = 0;
            Image logoSmall  = GameImages.smallImages[MainCanvas.selectedMap];
            Image logoBig    = GameImages.mediumImages[MainCanvas.selectedMap];
            int   logoH      = logoSmall.getHeight() + 18;
            drawPanel(g, 20, menuY - 12, 200, logoH + 24);
            // Swing range of the arrows in pixels.
            int swingRange = GameConstants.cheatMode ? 8 : 4;
            g.setClip(0, 0, 240, 320);
            g.drawImage(logoSmall, (240 - logoSmall.getWidth()) / 2,
                                menuY + 10, Graphics.TOP | Graphics.LEFT);
            g.drawImage(logoBig,
                    (240 - logoBig.getWidth()) / 2,
                    (menuY - 12) + logoH + 24 + 60, 20);
            int opt_y = (menuY - 12) + logoH + 24 + 60;
            // Java's % keeps the dividend's sign, so -frameCount % n runs 0 to -(n-1): the left
            // arrow moves left while the right one moves right. At frameCount 5 and n 8 they sit
            // at 55 and 185.
            drawArrow(g, -MainCanvas.frameCount % swingRange + 60,
                                      opt_y, (byte) 2, 1, Graphics.TOP | Graphics.LEFT);
            drawArrow(g, MainCanvas.frameCount % swingRange + 240 - 60,
                                      opt_y, (byte) 3, 1, Graphics.TOP | Graphics.RIGHT);
            // Logo mode has no row layout, so 0 is returned instead of a top y.
            return 0;
        }

        // ----- Plain column mode -----
        drawPanel(g, 20, menuY - 12, 200, menuH + 24);

        for (int i = 0; i < rows.length; i++) {
            if (selectedRow == i) {
                // Icons are 20 px wide. The arrow sits 20 px left of the row centred on 122 and
                // wobbles 0 to 3 px with frame.
                drawArrow(g,
                        102 - (rows[i].length*20)/2 + (frame % 4),
                        (menuY + 7) + (28*i), (byte) 3, 1, Graphics.TOP | Graphics.LEFT);
            }
            MainCanvas.drawIconRow(g, 122 - (rows[i].length*20)/2,
                    ((menuY + 7) + 8) + (28*i) - 10, rows[i]);
        }
        return menuY;
    }

    // =================================================================== //
    //   Option-rows layout (centered icon rows + left/right caps).
    // =================================================================== //

    /**
     * Renders a stack of icon rows centred horizontally, 24 pixels apart
     * (centred vertically when {@code startY} is negative), plus optional
     * icon rows at the bottom-left and bottom-right of the screen.
     */
    public static void drawOptionRows(Graphics g,
                                                  int[][] rows,
                                                  int[]   leftIcons,
                                                  int[]   rightIcons,
                                                  int     startY) {
        if (rows != null) {
            int sy = startY;
            if (startY < 0) {
                // 24 px per row; for example, 4 rows start at y 112.
                sy = (320 - (24 * rows.length)) / 2;
            }
            for (int i2 = 0; i2 < rows.length; i2++) {
                MainCanvas.drawIconRow(g, 120 - (rows[i2].length*20)/2,
                        sy + (24*i2), rows[i2]);
            }
        }
        if (leftIcons != null)  MainCanvas.drawIconRow(g, 0, 299, leftIcons);
        // Right-aligned at 20 px per icon, e.g. 3 icons start at x 180.
        if (rightIcons != null) MainCanvas.drawIconRow(g, 240 - rightIcons.length * 20, 299, rightIcons);
    }

    // =================================================================== //
    //   Color-block fill
    // =================================================================== //

    /**
     * Solid-colour rect fill.
     */
    public static void fillColorRect(Graphics g, int x, int y, int w, int h, int color) {
        g.setColor(color);
        g.fillRect(x, y, w, h);
    }

    // =================================================================== //
    //   Directional arrow helper.
    // =================================================================== //

    /**
     * Draws arrow image {@code type} turned for {@code dir}:
     * 0 and 1 quarter turns (transforms 5 and 6), 2 as is, 3 mirrored.
     */
    public static void drawArrow(Graphics g, int x, int y, byte dir, int type, int anchor) {
        // type must be 0 or 1, the two arrow images loaded here.
        if (GameImages.effectImages == null) {
            GameImages.effectImages = new Image[2];
            GameImages.effectImages[0] = GameImages.loadImage("ArrowLeft");
            GameImages.effectImages[1] = GameImages.loadImage("ArrowLeft1");
        }
        int trans = 0;
        // Any other dir draws the image untransformed.
        switch (dir) {
            case 0: trans = 5; break;
            case 1: trans = 6; break;
            case 2: trans = 0; break;
            case 3: trans = 2; break;
        }
        drawClippedImage(g, GameImages.effectImages[type],
                             0, 0, GameImages.effectImages[type].getWidth(), GameImages.effectImages[type].getHeight(),
                             trans, x, y, anchor);
    }


    // =================================================================== //
    //   Helpers
    // =================================================================== //

    /**
     * X of an item of width {@code w} placed {@code offset} pixels from the
     * left (2) or right (3) screen edge; 0 for any other position.
     */
    public static int alignOffset(int position, int offset, int w) {
        int x = 0;
        switch (position) {
            case 2: // left-aligned
                x = offset;
                break;
            case 3: // right-aligned
                // For example, offset 10 and w 30 give 200.
                x = 240 - offset - w;
                break;
        }
        return x;
    }

    /**
     * Applies the horizontal and vertical anchor flags to x/y for a w*h box.
     * @return {x, y} of the box's top-left corner
     */
    private static int[] computeAnchor(int anchor, int x, int y, int w, int h) {
        int[] ret = new int[]{0,0};
        // RIGHT takes precedence over HCENTER, and BOTTOM over VCENTER. TOP and LEFT leave the
        // value unchanged.
        if ((anchor & Graphics.RIGHT)   != 0) x -= w;
        else if ((anchor & Graphics.HCENTER) != 0) x -= w/2;
        if ((anchor & Graphics.BOTTOM)  != 0) y -= h;
        else if ((anchor & Graphics.VCENTER) != 0) y -= h/2;
        ret[0] = x;
        ret[1] = y;
        return ret;
    }
    

    /**
     * Draws the src region of {@code im} with transform {@code trans} at the
     * anchored position without changing the clip.
     * Use this when the caller has its own clip.
     */
    private static void drawAnchored(Graphics g, Image im,
                                                int src_x, int src_y, int src_w, int src_h,
                                                int trans, int x, int y, int anchor) {
        int[] ret = computeAnchor(anchor, x, y, src_w, src_h);
        int x_anchor = ret[0];
        int y_anchor = ret[1];
        // The whole image is drawn, shifted so the src region lands at the anchor. Nothing here
        // clips, so the caller's clip must cut away the rest.
        dg = DirectUtils.getDirectGraphics(g);
        switch (trans) {
            case 1: // vertical flip
                dg.drawImage(im,
                             x_anchor - src_x,
                             y_anchor - (im.getHeight() - src_h - src_y),
                             Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_VERTICAL);
                break;
            case 2: // horizontal flip
                // After a horizontal flip the region sits mirrored: image width 50, src_x 10 and
                // src_w 20 put it 20 px from the left.
                dg.drawImage(im,
                             x_anchor - (im.getWidth() - src_w - src_x),
                             y_anchor - src_y,
                             Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
                break;
            case 3:
                dg.drawImage(im,
                             x_anchor - (im.getWidth()  - src_w - src_x),
                             y_anchor - (im.getHeight() - src_h - src_y),
                             Graphics.TOP | Graphics.LEFT, DirectGraphics.ROTATE_180);
                break;
            // After a quarter turn the image's height becomes the drawn width, so height and width
            // terms trade places in the offsets.
            case 5:
                dg.drawImage(im,
                             x_anchor - (im.getHeight() - src_h - src_y),
                             y_anchor - src_x,
                             Graphics.TOP | Graphics.LEFT, DirectGraphics.ROTATE_270);
                break;
            case 6:
                dg.drawImage(im,
                             x_anchor - src_y,
                             y_anchor - (im.getWidth() - src_w - src_x),
                             Graphics.TOP | Graphics.LEFT, DirectGraphics.ROTATE_90);
                break;
            default:
                dg.drawImage(im, x_anchor - src_x, y_anchor - src_y,
                             Graphics.TOP | Graphics.LEFT, 0);
                break;
        }
        // Cleared so dg holds a value only during a draw.
        dg = null;
    }
    
    
    /**
     * Like drawAnchored, but first clips to the drawn region
     * (width and height swapped for transforms 4 and up).
     */
    public static void drawClippedImage(Graphics g, Image im,
                                                   int src_x, int src_y, int src_w, int src_h,
                                                   int trans, int x, int y, int anchor) {
        int[] ret = computeAnchor(anchor, x, y, src_w, src_h);
        int x_anchor = ret[0];
        int y_anchor = ret[1];
        // Quarter turns swap the region's width and height on screen.
        if (trans < 4) {
            // setClip replaces the caller's clip, and this region stays as the clip after return.
            g.setClip(x_anchor, y_anchor, src_w, src_h);
            g.clipRect(x_anchor, y_anchor, src_w, src_h);
        } else {
            g.setClip(x_anchor, y_anchor, src_h, src_w);
            g.clipRect(x_anchor, y_anchor, src_h, src_w);
        }
        dg = DirectUtils.getDirectGraphics(g);
        switch (trans) {
            case 1: // vertical flip
                dg.drawImage(im,
                             x_anchor - src_x,
                             y_anchor - (im.getHeight() - src_h - src_y),
                             Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_VERTICAL);
                break;
            case 2: // horizontal flip
                dg.drawImage(im,
                             x_anchor - (im.getWidth() - src_w - src_x),
                             y_anchor - src_y,
                             Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
                break;
            case 3:
                dg.drawImage(im,
                             x_anchor - (im.getWidth() - src_w - src_x),
                             y_anchor - (im.getHeight() - src_h - src_y),
                             Graphics.TOP | Graphics.LEFT, DirectGraphics.ROTATE_180);
                break;
            case 5:
                dg.drawImage(im,
                             x_anchor - (im.getHeight() - src_h - src_y),
                             y_anchor - src_x,
                             Graphics.TOP | Graphics.LEFT, DirectGraphics.ROTATE_270);
                break;
            case 6:
                dg.drawImage(im,
                             x_anchor - src_y,
                             y_anchor - (im.getWidth() - src_w - src_x),
                             Graphics.TOP | Graphics.LEFT, DirectGraphics.ROTATE_90);
                break;
            default:
                dg.drawImage(im,
                             x_anchor - src_x,
                             y_anchor - src_y,
                             Graphics.TOP | Graphics.LEFT, 0);
                break;
        }
        dg = null;
    }
}
