/*
 * Draws a scrollable grid of colored, labeled cells on a MIDP canvas, with numbered column
 * headers, row labels from the ResourceIndex and a cursor moved by game keys. One of the set
 * methods picks a parent, category or list context and a page count. rebuild then regenerates the
 * cells Vector from the ResourceIndex and stacks overlapping cells into slot bands, and paint
 * reads that Vector on every call. keyPressed, paint and collectRowItems share the cursor and
 * scroll fields, and collectRowItems reports the items under the cursor. setPalette only affects
 * later paints.
 */
package app.ui;

import app.cell.Cell;

import app.data.ResourceIndex;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TableCanvas extends Canvas {
    public int headerHeight = 10;
    public int cellHeight = 10;
    public int cellWidth = 15;
    public int headerWidth = 15;
    /**
     * Inclusive first column number; the cursor and scrollX start here, and LEFT stops here.
     */
    public int firstColumn;
    /**
     * Number of whole cell columns that fit to the right of the header, fixed in the constructor
     * from the canvas width.
     */
    public int visibleColumns;
    public int rowCount;
    public int visibleRows;
    //context
    public int parentIndex = -1;
    public int categoryIndex = -1;
    public int listIndex = -1;
    public int subIndex = -1;
    public int subValue = -1;
    /**
     * One entry per selector of the parent: -1 leaves that selector unfiltered, and a value keeps
     * only items that have that slot.
     */
    public int[] selections = new int[0];
    /**
     * First column and row drawn; keyPressed moves them so the cursor stays inside the visible
     * window.
     */
    public int scrollX;
    public int scrollY;
    //pages
    public int pageCount;
    /**
     * Zero-based page whose occurrences are built; FIRE cycles it modulo pageCount.
     */
    public int pageIndex;
    //navigation state
    public int cursorX;
    public int cursorY;
    //items under the cursor cell
    public int[] itemIds;
    public int[] ordinals;
    public ResourceIndex dataSource;
    /**
     * Cells of the current context, rebuilt when the context or page changes and read on every
     * paint.
     */
    public Vector cells;
    public int backgroundColor = 0xE0E0E0;
    public int gridColor = 0xC0C0C0;
    public int cursorColor = 0x000000;
    public int cursorHighlightColor = 0x000000;
    public int rowLabelColor = 0x000000;
    public int columnLabelColor = 0x000000;
    public int valueColor = 0x000000;
    public int pageLabelColor = 0x606060;
    public boolean bordersVisible = false;
    public boolean gradientEnabled = true;

    //number of eighth-steps by which cell colors are lightened toward white
    public int tintFactor = 0;

    //last column index
    public int lastColumn;
    /**
     * Header label font; fonts[0] is the value font and fonts[1] a small fallback for cell text.
     */
    public Font font;
    public int[] fontHeights = new int[2];
    public Font[] fonts = new Font[2];

    /**
     * Set only by setSelection, after reset has cleared it.
     */
    public boolean active;

    /**
     * Sizes the layout from the fonts: headers are the label-font height plus 2 tall and 1.5 times
     * it plus 2 wide, while cellScale and textScale scale the value-font height in tenths. With a
     * 12-pixel value font and cellScale 15, cellHeight is 2 + 18 = 20; on a 240-wide canvas with a
     * 20-pixel header and cellWidth 20, visibleColumns is 219 / 20 = 10.
     */
    public TableCanvas(ResourceIndex resources, final Font valueFont, final Font labelFont, int textScale,
            int cellScale) {
        super();
        cells = new Vector();
        dataSource = resources;
        firstColumn = dataSource.firstPeriod;
        rowCount = dataSource.presentCount;
        lastColumn = dataSource.lastPeriod;
        cursorY = 0;
        cursorX = firstColumn;
        scrollX = firstColumn;
        scrollY = 0;
        font = labelFont;
        headerHeight = 2 + font.getHeight();
        headerWidth = 2 + font.getHeight() * 15 / 10;
        fonts[0] = valueFont;
        fontHeights[0] = fonts[0].getHeight();
        // Small plain proportional system font, used when a cell band is too short or too narrow
        // for the value font.
        fonts[1] = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        fontHeights[1] = fonts[1].getHeight();
        cellHeight = 2 + fontHeights[0] * cellScale / 10;
        cellWidth = 2 + fontHeights[0] * textScale / 10;
        visibleColumns = (this.getWidth() - 1 - headerWidth) / cellWidth;
        visibleRows = (this.getHeight() - 1 - headerHeight) / cellHeight;
    }

    /**
     * Moves the cursor within firstColumn..lastColumn and rows 0..rowCount-1, or on FIRE advances
     * the page and rebuilds the cells. FIRE needs pageCount above zero because it is the modulo
     * divisor.
     */
    public final void keyPressed(final int key) {
        final int action = this.getGameAction(key);
        //save state to check if changed
        int oldX = this.cursorX;
        int oldY = this.cursorY;
        int oldPage = this.pageIndex;

        switch (action) {
            case UP: {
                if (this.cursorY > 0) this.cursorY--;
                break;
            }
            case LEFT: {
                if (this.cursorX > this.firstColumn) this.cursorX--;
                break;
            }
            case RIGHT: {
                if (this.cursorX < this.lastColumn) this.cursorX++;
                break;
            }
            case DOWN: {
                if (this.cursorY + 1 < this.rowCount) this.cursorY++;
                break;
            }
            case FIRE: {
                this.pageIndex = (this.pageIndex + 1) % this.pageCount;
                this.rebuild();
                break;
            }
        }
        // Scrolls and repaints only on a real change; with one page, FIRE rebuilds but leaves
        // pageIndex at 0, so nothing repaints unless the cursor also moved.
        if (oldX != this.cursorX || oldY != this.cursorY || oldPage != this.pageIndex) {
            //adjust scroll to keep cursor visible
            if (this.cursorX >= this.scrollX + this.visibleColumns)
                this.scrollX = this.cursorX - this.visibleColumns + 1;
            if (this.cursorY >= this.scrollY + this.visibleRows) this.scrollY = this.cursorY - this.visibleRows + 1;
            if (this.cursorX < this.scrollX) this.scrollX = this.cursorX;
            if (this.cursorY < this.scrollY) this.scrollY = this.cursorY;
            this.repaint();
        }
    }

    /**
     * Draws in layers so that later ones overwrite earlier ones: background, grid, labels, cells,
     * and finally the cursor on top.
     */
    public final void paint(final Graphics g) {
        final int screenW = this.getWidth();
        final int screenH = this.getHeight();

        //fill background
        g.setColor(this.backgroundColor);
        g.fillRect(0, 0, screenW, screenH);

        //draw grid outlines
        g.setColor(this.gridColor);
        g.drawRect(headerWidth, 0, cellWidth * (lastColumn - scrollX + 1), headerHeight);
        g.drawRect(0, headerHeight, headerWidth, cellHeight * (rowCount - scrollY));

        //grid lines for rows and columns
        for (int i = scrollY + 1; i <= rowCount; i++) {
            g.drawLine(0, headerHeight + cellHeight * (i - scrollY), headerWidth + cellWidth * (lastColumn - scrollX + 1),
                    headerHeight + cellHeight * (i - scrollY));
        }
        for (int j = scrollX + 1; j <= lastColumn + 1; j++) {
            g.drawLine(headerWidth + cellWidth * (j - scrollX), 0, headerWidth + cellWidth * (j - scrollX),
                    headerHeight + cellHeight * (rowCount - scrollY));
        }

        g.setFont(this.font);
        final int fontH = this.font.getHeight();

        //row labels
        g.setColor(this.rowLabelColor);
        // Row labels are bottom-anchored and centered in the header column; the bottom sits
        // (cellHeight - fontH) / 2 above the row's lower edge, which centers the text vertically.
        for (int i = scrollY; i < this.rowCount; i++)
            g.drawString(this.dataSource.getTruncatedName(this.dataSource.getIdFromIndex(i), 2), headerWidth / 2 + 1,
                    headerHeight + cellHeight * (i - scrollY) + cellHeight - 1 - (cellHeight - fontH) / 2,
                    Graphics.BOTTOM | Graphics.HCENTER);

        //page number
        if (this.pageCount > 1) {
            g.setColor(this.pageLabelColor);
            g.drawString(String.valueOf(this.pageIndex % this.pageCount + 1), headerWidth / 2 + 1,
                    headerHeight - 1, Graphics.BOTTOM | Graphics.HCENTER);
        }

        //column labels
        g.setColor(this.columnLabelColor);
        // The column headers are the column numbers themselves.
        for (int j = scrollX; j <= lastColumn; j++) {
            g.drawString(Integer.toString(j), headerWidth + cellWidth * (j - scrollX) + cellWidth / 2 + 1, headerHeight - 1,
                    Graphics.BOTTOM | Graphics.HCENTER);
        }
        this.drawCells(g);

        //draw cursor rectangle
        final int curScreenX = headerWidth + (cursorX - scrollX) * cellWidth;
        final int curScreenY = headerHeight + (cursorY - scrollY) * cellHeight;
        g.setColor(this.cursorColor);
        g.drawRect(curScreenX, curScreenY, cellWidth, cellHeight);
        g.setStrokeStyle(Graphics.DOTTED);
        g.setColor(this.cursorHighlightColor);
        g.drawRect(curScreenX, curScreenY, cellWidth, cellHeight);
        g.setStrokeStyle(Graphics.SOLID);
    }

    /**
     * Restores a parent or category context from saved values. The context array is kept by
     * reference, and its primary-selector entry is overwritten: first cleared to -1, then set to
     * the selector value of subIndex when subIndex is zero or above. When both parent and category
     * are set, the category page count wins.
     */
    public final void setSelection(final int parent, final int category, final int[] context,
            final int value) {
        this.reset();
        // Must come after reset, which clears active.
        this.active = true;
        this.parentIndex = parent;
        this.categoryIndex = category;
        this.selections = context;
        this.subIndex = value;
        if (this.parentIndex >= 0) {
            final int ordinal = this.dataSource.getPupilDivision(this.parentIndex);
            if (ordinal >= 0) {
                context[ordinal] = -1;
                if (this.subIndex >= 0) {
                    this.subValue = this.dataSource.getPupilGroup(this.parentIndex, this.subIndex);
                    context[ordinal] = this.subValue;
                }
            }
            this.pageCount = this.dataSource.getClassWeekCycle(this.parentIndex);
        }
        if (this.categoryIndex >= 0) {
            this.pageCount = this.dataSource.getTeacherWeekCycle(this.categoryIndex);
        }
        this.rebuild();
    }

    /**
     * Parent context with every selector unfiltered, so all occupied slots of all parent items are
     * built.
     */
    public final void setParent(final int parent) {
        this.reset();
        this.parentIndex = parent;
        this.pageCount = this.dataSource.getClassWeekCycle(this.parentIndex);
        this.selections = new int[this.dataSource.getDivisionCount(this.parentIndex)];
        for (int i = 0; i < this.selections.length; i++) {
            this.selections[i] = -1;
        }
        this.rebuild();
    }

    /**
     * Parent context with the primary selector fixed to the value at index value, so only items
     * having that slot are built, each drawn as a single slot.
     */
    public final void setParentAndValue(final int parent, final int value) {
        this.reset();
        this.parentIndex = parent;
        this.subIndex = value;
        this.pageCount = this.dataSource.getClassWeekCycle(this.parentIndex);
        this.subValue = this.dataSource.getPupilGroup(this.parentIndex, this.subIndex);
        final int ordinal = this.dataSource.getPupilDivision(this.parentIndex);
        this.selections = new int[this.dataSource.getDivisionCount(this.parentIndex)];
        for (int i = 0; i < this.selections.length; i++) {
            this.selections[i] = -1;
        }
        if (ordinal >= 0) this.selections[ordinal] = this.subValue;
        this.rebuild();
    }

    /**
     * List context, paged by the data source's overall page count.
     */
    public final void setList(final int index) {
        this.reset();
        this.listIndex = index;
        this.pageCount = this.dataSource.weekCount;
        this.rebuild();
    }

    /**
     * Builds the category cells directly without layoutRows; these cells are never visible, so the
     * stacking pass would skip them anyway.
     */
    public final void setCategory(final int index) {
        this.reset();
        this.categoryIndex = index;
        this.pageCount = this.dataSource.getTeacherWeekCycle(this.categoryIndex);
        this.buildSecondaryCells();
    }

    /**
     * tintFactor applies in every case. Enabling turns on cell borders, and a level under 16 also
     * switches to a black-and-white scheme with gradients off, so cells fill white. Disabling
     * changes nothing else, so colors from an earlier call stay.
     */
    public final void setPalette(final boolean enabled, final int level, final int tint) {
        this.tintFactor = tint;
        if (enabled) {
            //black-and-white scheme when level is below 16
            if (level < 16) {
                this.backgroundColor = 0xFFFFFF;
                this.gridColor = 0x000000;
                this.cursorColor = 0x000000;
                this.cursorHighlightColor = 0xFFFFFF;
                this.rowLabelColor = 0x000000;
                this.columnLabelColor = 0x000000;
                this.valueColor = 0x000000;
                this.pageLabelColor = 0x000000;
                this.gradientEnabled = false;
            }
            this.bordersVisible = true;
        }
    }

    //lighten a color toward white by tintFactor eighths
    private int tint(final int color) {
        final int base = color & 0xFFFFFF;
        // comp is each channel's distance from white, since XOR with 0xFFFFFF equals subtracting
        // from it for 24-bit values.
        final int comp = base ^ 0xFFFFFF;
        // The mask clears the low three bits of each channel before the shift by 3, so each
        // channel gives about an eighth of its distance without spilling into the channel below.
        final int tintComp = (comp & 0xF8F8F8) >> 3;
        // With tintFactor 0 the color returns unchanged; at 8 only the unmasked bits remain in the
        // distance, so the result is close to white.
        final int tinted = comp - this.tintFactor * tintComp;
        return 0xFFFFFF - tinted;
    }

    /**
     * Clears every context index and active; pageIndex, the cursor and the scroll position are
     * kept across context changes.
     */
    private void reset() {
        this.listIndex = -1;
        this.categoryIndex = -1;
        this.parentIndex = -1;
        this.subIndex = -1;
        this.subValue = -1;
        this.active = false;
    }

    //collect the distinct items under the cursor cell, ordered by priority
    public final void collectRowItems() {
        final Vector collected = new Vector();
        for (int i = 0; i < this.cells.size(); i++) {
            final Cell cell = (Cell) this.cells.elementAt(i);
            final int col = cell.column;
            final int row = cell.row;
            final int span = cell.length;
            // A cell covers the cursor when it is in the cursor row and its columns
            // column..column+length-1 include cursorX.
            if (row == this.cursorY && col + span > this.cursorX && col <= this.cursorX) {
                final int id = cell.itemId;
                boolean found = false;
                int pos = 0;
                // Walks to the first entry whose priority is at or above the new one, so equal
                // priorities insert ahead of existing entries. An itemId met along the way,
                // including at the stop point, suppresses the insert.
                while (pos < collected.size()) {
                    final Cell prev = (Cell) collected.elementAt(pos);
                    if (prev.itemId == id) found = true;
                    if (prev.priority >= cell.priority) break;
                    pos++;
                }
                if (!found) collected.insertElementAt(cell, pos);
            }
        }
        // With no covering cells the arrays have zero length, not null.
        this.itemIds = new int[collected.size()];
        this.ordinals = new int[collected.size()];
        for (int i = 0; i < collected.size(); i++) {
            final Cell cell = (Cell) collected.elementAt(i);
            this.itemIds[i] = cell.itemId;
            this.ordinals[i] = cell.ordinal;
        }
    }

    /**
     * Each builder clears the Vector first, so when several context indexes are set only the last
     * builder's cells remain. layoutRows then assigns slot bands to visible cells only.
     */
    private void rebuild() {
        //regenerate cells for the current selection and stack them in their rows
        this.cells.removeAllElements();
        if (this.parentIndex >= 0) this.buildPrimaryCells();
        if (this.categoryIndex >= 0) this.buildSecondaryCells();
        if (this.listIndex >= 0) this.buildListCells();
        this.layoutRows();
    }

    //primary cells from parent
    private void buildPrimaryCells() {
        this.cells.removeAllElements();
        // For each parent item, gathers length, label and colors, then emits cells for each of its
        // occurrences on the current page.
        final int[] parentIms = this.dataSource.getClassLessonIds(this.parentIndex);
        for (int ii = 0; ii < parentIms.length; ii++) {
            final int m = parentIms[ii];
            final int cellR = this.dataSource.getLessonLength(m);
            final int id = this.dataSource.getSubjectId(m);
            final String lbl = this.dataSource.getKeyText(id);
            final int[] colf = this.dataSource.getLessonTeacherIds(m);
            int[] grd = new int[colf.length];
            for (int ch = 0; ch < colf.length; ch++) {
                // getLessonTeacherIds gives the teachers, and getTeacherColor turns each into the
                // RGB value that fillGradient uses.
                grd[ch] = this.dataSource.getTeacherColor(colf[ch]);
            }
            // Items on the parent's primary selector become visible cells stacked by free level;
            // the others become slot-band cells that layoutRows leaves alone.
            final int division = this.dataSource.findClassDivision(m, this.parentIndex);
            final boolean stacked = division == this.dataSource.getPupilDivision(this.parentIndex);
            int slots = this.dataSource.getGroupCount(this.parentIndex, division);
            final int start = this.dataSource.findGroupBitmap(m, this.parentIndex);
            //a fixed selection keeps only items having that slot, drawn as a single slot
            final int selItem = this.selections[division];
            if (selItem >= 0) {
                if (!this.dataSource.hasFlag(start, selItem)) continue;
                slots = 1;
            }
            Cell template = new Cell();
            template.itemId = m;
            template.length = cellR;
            template.colors = grd;
            template.label = lbl;
            // -1 marks the priority as unset; the slot-band branch sets it to the item's first
            // occupied slot, and the template keeps that for all later occurrences of the item.
            template.priority = -1;
            template.visible = stacked;
            template.slotCount = slots;
            final int vct = this.dataSource.getCardCount(m);
            for (int k = 0; k < vct; k++) {
                if (this.dataSource.isInWeek(m, k, this.pageIndex)) {
                    final int c0 = this.dataSource.getCardPeriod(m, k);
                    final int id2 = this.dataSource.getCardDay(m, k);
                    // The row is looked up from the occurrence's key, so occurrences with the same
                    // key share a row.
                    final int row = this.dataSource.getIndexFromId(id2);
                    if (stacked) {
                        Cell cell = template.copy();
                        cell.column = c0;
                        cell.row = row;
                        cell.ordinal = k;
                        // Takes the lowest level that no earlier visible cell in this row
                        // overlaps; because cells are added in order, later occurrences see the
                        // earlier ones.
                        cell.priority = this.findFreeLevel(c0, row, cellR);
                        this.cells.addElement(cell);
                    } else {
                        //one cell per run of consecutive occupied slots
                        boolean inside = false;
                        int runStart = 0;
                        // j runs one past the last slot as a sentinel, so a run ending at the top
                        // slot still gets closed. With 4 slots and slots 1 and 2 occupied, a run
                        // opens at j = 1 and closes at j = 3, giving a cell with startIndex 1 and
                        // endIndex 2.
                        for (int j = 0; j <= slots; j++) {
                            boolean isHere = false;
                            if (j < slots) {
                                // A single slot, as set by a fixed selection, always counts as
                                // occupied, since the item already passed the hasFlag check.
                                if (slots == 1) isHere = true;
                                else isHere = this.dataSource.hasFlag(start, j);
                            }
                            if (isHere) {
                                if (template.priority < 0) template.priority = j;
                                if (!inside) runStart = j;
                            } else if (inside) {
                                final Cell cell = template.copy();
                                cell.column = c0;
                                cell.row = row;
                                cell.ordinal = k;
                                cell.startIndex = runStart;
                                cell.endIndex = j - 1;
                                this.cells.addElement(cell);
                            }
                            inside = isHere;
                        }
                    }
                }
            }
        }
    }

    //list cells
    private void buildListCells() {
        this.cells.removeAllElements();
        // Builds like category cells, but also filters occurrences by hasRoom for listIndex.
        final int[] catIms = this.dataSource.getRoomLessonIds(this.listIndex);
        for (int ii = 0; ii < catIms.length; ii++) {
            final int m = catIms[ii];
            final int cellR = this.dataSource.getLessonLength(m);
            final int[] colf = this.dataSource.getLessonTeacherIds(m);
            int[] grd = new int[colf.length];
            for (int ch = 0; ch < colf.length; ch++) {
                grd[ch] = this.dataSource.getTeacherColor(colf[ch]);
            }
            // The label joins the item's label parts with single spaces; an item with no parts
            // gets an empty label.
            String lbl = "";
            final int[] frees = this.dataSource.getLessonClassIds(m);
            for (int j = 0; j < frees.length; j++) {
                if (j == 0) {
                    lbl = this.dataSource.getRecordName(frees[j]);
                } else {
                    lbl = new StringBuffer().append(lbl).append(" ").append(this.dataSource.getRecordName(frees[j])).toString();
                }
            }
            Cell template = new Cell();
            template.itemId = m;
            template.length = cellR;
            template.colors = grd;
            template.label = lbl;
            // A full-height band in one slot; priority and visible keep their defaults, so
            // layoutRows skips these cells.
            template.slotCount = 1;
            template.startIndex = 0;
            template.endIndex = 0;
            final int vct = this.dataSource.getCardCount(m);
            for (int k = 0; k < vct; k++) {
                if (this.dataSource.isInWeek(m, k, this.pageIndex) && this.dataSource.hasRoom(m, k, this.listIndex)) {
                    final int c0 = this.dataSource.getCardPeriod(m, k);
                    final int id2 = this.dataSource.getCardDay(m, k);
                    final int row = this.dataSource.getIndexFromId(id2);
                    // Copies before editing so that each added cell is a separate object and the
                    // cell just added is left unchanged.
                    template = template.copy();
                    template.column = c0;
                    template.row = row;
                    template.ordinal = k;
                    this.cells.addElement(template);
                }
            }
        }
    }

    //category cells
    private void buildSecondaryCells() {
        this.cells.removeAllElements();
        // Emits one full-height cell per occurrence on the current page for each category item,
        // with the same label and color handling as list cells.
        final int[] valIms = this.dataSource.getTeacherLessonIds(this.categoryIndex);
        for (int ii = 0; ii < valIms.length; ii++) {
            final int m = valIms[ii];
            final int cellR = this.dataSource.getLessonLength(m);
            final int[] colf = this.dataSource.getLessonTeacherIds(m);
            int[] grd = new int[colf.length];
            for (int ch = 0; ch < colf.length; ch++) {
                grd[ch] = this.dataSource.getTeacherColor(colf[ch]);
            }
            String lbl = "";
            final int[] frees = this.dataSource.getLessonClassIds(m);
            for (int j = 0; j < frees.length; j++) {
                if (j == 0) {
                    lbl = this.dataSource.getRecordName(frees[j]);
                } else {
                    lbl = new StringBuffer().append(lbl).append(" ").append(this.dataSource.getRecordName(frees[j])).toString();
                }
            }
            Cell template = new Cell();
            template.itemId = m;
            template.length = cellR;
            template.colors = grd;
            template.label = lbl;
            template.slotCount = 1;
            template.startIndex = 0;
            template.endIndex = 0;
            final int vct = this.dataSource.getCardCount(m);
            for (int k = 0; k < vct; k++) {
                if (this.dataSource.isInWeek(m, k, this.pageIndex)) {
                    final int c0 = this.dataSource.getCardPeriod(m, k);
                    final int id2 = this.dataSource.getCardDay(m, k);
                    final int row = this.dataSource.getIndexFromId(id2);
                    template = template.copy();
                    template.column = c0;
                    template.row = row;
                    template.ordinal = k;
                    this.cells.addElement(template);
                }
            }
        }
    }

    /**
     * Draws each cell that is at least partly inside the scrolled window as a colored band with
     * its label; the band covers slots startIndex..endIndex out of slotCount equal parts of the
     * row.
     */
    private void drawCells(final Graphics g) {
        int toAdd = 0;
        //subtract so that last occupied row can draw border
        if (!this.bordersVisible) toAdd--;
        for (int i = 0; i < this.cells.size(); i++) {
            final Cell cell = (Cell) this.cells.elementAt(i);
            final int col = cell.column;
            final int row = cell.row;
            final int span = cell.length;
            //skip if off-screen
            if (row < 0) continue;
            if (col + span <= this.scrollX) continue;
            if (row < this.scrollY) continue;
            // Cells starting one column or row past the visible count still pass, so a partly
            // shown last column or row is drawn.
            if (this.scrollX + this.visibleColumns < col) continue;
            if (this.scrollY + this.visibleRows < row) continue;
            final int cellX = headerWidth + cellWidth * (col - scrollX) + 1;
            final int cellY = headerHeight + cellHeight * (row - scrollY) + 1;
            final int pixW = cellWidth * span - 1;
            //vertical slot/row slice
            final int slotStart = cell.startIndex;
            final int slotEnd = cell.endIndex;
            final int slotCount = cell.slotCount;
            // Band edges divide the usable row height proportionally, truncating: with cellHeight
            // 12 and borders off (11 usable) and slotCount 2, slot 1 runs from cellY + 5 to cellY
            // + 11, 6 pixels tall.
            final int startRowY = cellY + slotStart * (cellHeight + toAdd) / slotCount;
            final int endRowY = cellY + (slotEnd + 1) * (cellHeight + toAdd) / slotCount;
            final int pixH = endRowY - startRowY;
            int cx = cellX;
            int cw = pixW;
            // cw drops the pixels of the columns left of scrollX, so the fill starts just right of
            // the row header.
            if (col < this.scrollX) {
                //cell starts off-screen to left: clip inside overflow
                cx = headerWidth + 1;
                cw = pixW - (this.scrollX - col) * cellWidth;
            }
            this.fillGradient(g, cell.colors, cx, startRowY, cw, pixH);
            int subCount = slotEnd - slotStart + 1;
            // totalH is the band's height in pixels and is used only by drawText to choose a font.
            final int totalH = subCount * cellHeight / slotCount + 1;
            this.drawText(g, cell.label, col, span, startRowY, endRowY, totalH);
        }
    }

    //gradient maker
    private void fillGradient(final Graphics g, final int[] colors, final int x, final int y, final int w,
            final int h) {
        int slots = colors.length;
        // With gradients off, slots becomes 0 and the cell fills white whatever its colors; a
        // single color fills flat after tinting.
        if (!this.gradientEnabled) slots = 0;
        if (slots <= 1) {
            if (slots == 1) g.setColor(this.tint(colors[0]));
            else g.setColor(0xFFFFFF);
            g.fillRect(x, y, w, h);
        } else {
            final int xa = x;
            final int xb = x + w;
            final int ya = y;
            final int yb = y + h;
            //one slanted band per color
            for (int k = 0; k < slots; k++) {
                g.setColor(this.tint(colors[k]));
                int xWa = 0;
                int xWb = 0;
                int xEa = 0;
                int xEb = 0;
                // Each band's top edge covers fractions k..k+1 of the width and its bottom edge
                // k-1..k, in steps of w / (n - 1) clamped at the sides, so the bands lean left.
                // With 3 colors and w 60, band 0 goes from top 0..30 to a point at the bottom
                // left, band 1 from top 30..60 to bottom 0..30, and band 2 from a point at the top
                // right to bottom 30..60.
                if (k == 0) {
                    xWa = xa; //top
                    xWb = xa; //bottom
                } else {
                    xWa = xa + (w * k / (slots - 1)); //W top
                    xWb = xa + (w * (k - 1) / (slots - 1)); //W bottom
                }
                if (k == slots - 1) {
                    xEa = xb; //E top
                    xEb = xb; //E bottom
                } else {
                    xEa = xa + (w * (k + 1) / (slots - 1)); //E top
                    xEb = xa + (w * k / (slots - 1)); //E bottom
                }
                fillTrapezoid(g, xWa, xEa, ya, xWb, xEb, yb);
            }
        }
        //separator lines above and below
        if (this.bordersVisible) {
            // The separator lines sit one pixel above the band and on its last pixel row, drawn
            // over the fill.
            g.setColor(this.gridColor);
            g.drawLine(x, y - 1, x + w, y - 1);
            g.drawLine(x, y + h - 1, x + w, y + h - 1);
        }
    }

    /**
     * Uses the value font when the band is at least its height, otherwise the small font; if even
     * the small font is taller than the band, nothing is drawn.
     */
    private void drawText(final Graphics g, String lbl, int col, int span, int startRowY, int endRowY, int totalH) {
        int fnt = 0;
        if (totalH < fontHeights[0]) fnt = 1; //use small font
        if (totalH >= fontHeights[fnt]) {
            if (col < scrollX) {
                //cell started off-screen to the left
                span -= scrollX - col;
                col = scrollX;
                if (span <= 0) return;
            }
            // x and width come from the visible part of the span, so the label of a cell cut off
            // at the left is centered in what is shown.
            int tx = headerWidth + cellWidth * (col - scrollX) + 1;
            int maxWidth = cellWidth * span - 1;
            g.setColor(this.valueColor);
            boolean clip = false;
            // Only labels that started in the value font are retried in the small font and
            // trimmed.
            if (fonts[fnt].stringWidth(lbl) > maxWidth && fnt == 0) {
                //cell text exceeds what can fit but not small font: try that
                fnt = 1;
                if (fonts[fnt].stringWidth(lbl) > maxWidth) {
                    //is still too large: clip visible text
                    clip = true;
                    //text clipping
                    int fw = fonts[fnt].stringWidth("..");
                    while (lbl.length() > 1 && //always show at least one character
                            fw + fonts[fnt].stringWidth(lbl) > maxWidth) {
                        // Drops one character at a time until the text plus ".." fits maxWidth or
                        // a single character is left.
                        lbl = lbl.substring(0, lbl.length() - 1);
                    }
                    lbl = new StringBuffer(lbl).append("..").toString();
                }
            }
            g.setFont(fonts[fnt]);
            if (clip) {
                //draw inside box clip
                g.setClip(tx, startRowY, maxWidth, endRowY - startRowY);
                // The bottom anchor sits half the spare band height above endRowY, which centers
                // the text vertically, and the clip keeps any overflow inside the band.
                g.drawString(lbl, tx, endRowY - (endRowY - startRowY - fontHeights[fnt]) / 2, Graphics.BOTTOM | Graphics.LEFT);
                //remove clipping box
                g.setClip(0, 0, 30000, 30000);
            } else {
                g.drawString(lbl, tx + maxWidth / 2, endRowY - (endRowY - startRowY - fontHeights[fnt]) / 2,
                        Graphics.BOTTOM | Graphics.HCENTER);
            }
        }
    }

    //fill trapezoid using scanline
    private static void fillTrapezoid(final Graphics g, final int LWa, final int LEa, final int y0, final int LWb, final int LEb, final int y1) {
        // Arguments are the left and right x of the top edge at y0 and of the bottom edge at y1.
        // Each scanline interpolates both edges with integer division and fills a strip one pixel
        // high, so row y1 itself is never drawn.
        int GW = LWb - LWa;
        int GE = LEb - LEa;
        int y = y1 - y0;
        if (y <= 0) return; //handle zero as well as negative
        //left and right bounds as straight lines
        int xl, xr;
        for (int j = 0; j < y; j++) {
            xl = LWa + GW * j / y;
            xr = LEa + GE * j / y;
            g.fillRect(xl, y0 + j, xr - xl, 1);
        }
    }

    //stack overlapping cells of each row into equal-height slots
    private void layoutRows() {
        // Scans each row left to right in groups of visible cells chained by overlap. Each group
        // gets as many equal slots as its highest priority plus one, and each cell goes into the
        // slot matching its priority.
        for (int row = 0; row < this.rowCount; row++) {
            int col = firstColumn;
            while (col <= this.lastColumn) {
                //find the rightmost extent of all cells that overlap
                //in horizontal space with col..rightmost
                int rightmost = col;
                boolean expanded = true;
                // Repeats until no cell extends the stretch, since a cell found later can reach
                // past one already counted. For example, with A at column 2 length 3, B at column
                // 4 length 2 and col 2, A stretches the group to 4, B to 5, and the next pass
                // changes nothing.
                while (expanded) {
                    expanded = false;
                    for (int i = 0; i < this.cells.size(); i++) {
                        Cell cell = (Cell) this.cells.elementAt(i);
                        if (!cell.visible) continue;
                        if (cell.row != row) continue;
                        if (cell.column + cell.length <= col) continue;
                        if (cell.column > rightmost) continue;
                        if (cell.column + cell.length - 1 > rightmost) {
                            rightmost = cell.column + cell.length - 1;
                            expanded = true;
                        }
                    }
                }
                //now get the max priority of any cell in this stretch
                int maxPriority = 0;
                for (int i = 0; i < this.cells.size(); i++) {
                    final Cell cell = (Cell) this.cells.elementAt(i);
                    if (!cell.visible) continue;
                    if (cell.row != row) continue;
                    if (cell.column + cell.length <= col) continue;
                    if (cell.column > rightmost) continue;
                    if (cell.priority > maxPriority) maxPriority = cell.priority;
                }
                //assign slot positions
                final int rowH = maxPriority + 1;
                for (int i = 0; i < this.cells.size(); i++) {
                    Cell cell = (Cell) this.cells.elementAt(i);
                    if (!cell.visible) continue;
                    if (cell.row != row) continue;
                    if (cell.column + cell.length <= col) continue;
                    if (cell.column > rightmost) continue;
                    cell.startIndex = cell.priority;
                    cell.endIndex = cell.priority;
                    cell.slotCount = rowH;
                }
                col = rightmost + 1;
            }
        }
    }

    //find free priority level
    private int findFreeLevel(final int column, final int row, final int length) {
        // Counts up from 0 and returns the first level with no clash.
        int level = 0;
        while (this.isOccupied(column, row, length, level)) level++;
        return level;
    }

    /**
     * A clash is a visible cell in the same row at that level whose own columns overlap col to
     * col + length - 1; cells are scanned newest first.
     */
    private boolean isOccupied(final int col, final int row, final int length, final int level) {
        for (int i = this.cells.size() - 1; i >= 0; i--) {
            final Cell other = (Cell) this.cells.elementAt(i);
            if (!other.visible) continue;
            if (other.row == row && other.column + other.length > col && other.column < col + length && other.priority == level) return true;
        }
        return false;
    }
}
