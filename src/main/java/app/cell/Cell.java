/*
 * A grid cell record: the source item and occurrence, its label and colors, its column span and
 * row, and the vertical slot band it fills. Builders copy a template once per occurrence, and row
 * stacking later rewrites the slot fields.
 */
package app.cell;

public final class Cell {
    //what it contains info about
    public int itemId;
    public int ordinal;
    public String label;
    //display colors
    public int[] colors;
    //geometry
    public int column;
    //slot index within item to draw in
    public int startIndex;
    public int endIndex;
    //number of vertical slots the row is divided into
    public int slotCount;
    //how many columns it spans
    public int length;
    //row the cell is drawn in
    public int row;
    //stacking level within the row
    public int priority;
    //whether the cell takes part in row stacking
    public boolean visible;

    /**
     * Copies every field into a new Cell, but the colors array is shared rather than duplicated,
     * so editing one copy's array changes the others.
     */
    public final Cell copy() {
        final Cell newCell = new Cell();
        newCell.itemId = this.itemId;
        newCell.ordinal = this.ordinal;
        newCell.length = this.length;
        newCell.column = this.column;
        newCell.row = this.row;
        newCell.startIndex = this.startIndex;
        newCell.endIndex = this.endIndex;
        newCell.slotCount = this.slotCount;
        newCell.label = this.label;
        newCell.colors = this.colors;
        newCell.priority = this.priority;
        newCell.visible = this.visible;
        return newCell;
    }
}
