/*
 * Drives the ViewingApp MIDlet end to end inside a headless MicroEmulator in this JVM, then checks
 * what each screen shows. The emulator boots only for the first test. Later tests reinitialise the
 * MIDlet and wait until its main menu is current. Every helper reads the screen through shown(),
 * which waits for the display's serial queue, so a screen switched by a command is visible before
 * the next assertion. After each test the "roz" settings store is emptied, so the next start sees
 * defaults unless a test writes a record of its own through restartWith.
 */
package sk.sollaza.me.rozvrhy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.cell.Cell;
import app.ui.TableCanvas;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs ViewingApp in MicroEmulator inside this JVM, on the shipped data/data.txt, and drives it as
 * a user does: rows picked on the shown list, commands fired, keys pressed on the canvas.
 */
public class ViewingAppTest {
    /**
     * Static so that the emulator started by the first test is reused by the rest instead of
     * booting again.
     */
    private static ViewingApp app;
    /**
     * The first displayable seen after a start, which startShowsSplashThenMainMenu expects to be
     * the splash form.
     */
    private Displayable splash;

    @Before
    public void start() throws Exception {
        if (app == null) {
            // The arguments select in-memory record storage and load the MIDlet with the system
            // class loader, so the cast to ViewingApp below refers to the same class the test
            // compiled against.
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", ViewingApp.class.getName()});
        } else {
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        app = (ViewingApp) MIDletBridge.getCurrentMIDlet();
        // Polls up to 500 times at 20 ms, about ten seconds. It keeps the first screen seen as the
        // splash and stops once the main menu is current. If the menu never appears, the
        // assertSame below fails.
        for (int i = 0; i < 500 && (splash == null || shown() != app.mainMenu); i++) {
            if (splash == null) splash = shown();
            Thread.sleep(20);
        }
        assertSame(app.mainMenu, shown());
    }

    @After
    public void stop() throws Exception {
        // Skipped when the test already destroyed the MIDlet, as the exit test does.
        if (MIDletBridge.getCurrentMIDlet() == app) {
            // Emptying the store here keeps a record saved by one test from changing the defaults
            // seen by the next.
            putRecord(null);
            app.notifyDestroyed();
        }
    }

    /** Leaves the settings store holding this record alone, or none. */
    private static void putRecord(byte[] record) throws Exception {
        RecordStore store = RecordStore.openRecordStore("roz", true);
        // Every existing record is deleted first, so afterwards the store holds exactly the given
        // record or nothing.
        RecordEnumeration old = store.enumerateRecords(null, null, false);
        while (old.hasNextElement()) store.deleteRecord(old.nextRecordId());
        if (record != null) store.addRecord(record, 0, record.length);
        store.closeRecordStore();
    }

    /** What is shown once the display has done what the program asked of it. */
    private static Displayable shown() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        // callSerially runs after display events already queued, so once the latch opens, any
        // setCurrent requested by the last command has taken effect; the wait is capped at five
        // seconds.
        Display.getDisplay(app).callSerially(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        return Display.getDisplay(app).getCurrent();
    }

    private static Displayable command(int type) throws InterruptedException {
        // The command carries an empty label and only a type, so these tests rely on the handler
        // telling commands apart by type.
        app.commandAction(new Command("", type, 1), shown());
        return shown();
    }

    private static Displayable pick(int row) throws InterruptedException {
        ((List) shown()).setSelectedIndex(row, true);
        return command(Command.SCREEN);
    }

    private static String rows() throws InterruptedException {
        List list = (List) shown();
        StringBuilder s = new StringBuilder();
        // Rows are joined with '|' so a whole list compares as one string, for example
        // "Adams|Brown|Clark".
        for (int i = 0; i < list.size(); i++) s.append(i > 0 ? "|" : "").append(list.getString(i));
        return s.toString();
    }

    private static String text() throws InterruptedException {
        Form form = (Form) shown();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < form.size(); i++)
            if (form.get(i) instanceof StringItem) s.append(((StringItem) form.get(i)).getText());
        return s.toString();
    }

    private static String caption(int i) {
        return app.store.decodeString(i);
    }

    private static TableCanvas canvas() {
        return app.timetableCanvas;
    }

    private static void keys(int action, int times) {
        // The key code is taken from the canvas for each game action, so the test does not depend
        // on the device key map.
        for (int i = 0; i < times; i++) canvas().keyPressed(canvas().getKeyCode(action));
    }

    /** Each cell as "label row.column[-last] [slot/slots]". */
    private static String cells() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < canvas().cells.size(); i++) {
            Cell c = (Cell) canvas().cells.elementAt(i);
            // For example "En 1.3-4" is a cell in row 1 spanning columns 3 and 4, and "Fr 0.4 0/2"
            // is the first of two slots sharing row 0 column 4.
            s.append(i > 0 ? ", " : "").append(c.label).append(' ').append(c.row).append('.').append(c.column);
            if (c.length > 1) s.append('-').append(c.column + c.length - 1);
            if (c.slotCount > 1) s.append(' ').append(c.startIndex).append('/').append(c.slotCount);
        }
        return s.toString();
    }

    /**
     * Each number is an index into the decoded string table; menu() turns them into the expected
     * captions of the main menu rows.
     */
    private static final String MENU = "3|5|7|9|20|26";

    private static String menu(String keys) {
        StringBuilder s = new StringBuilder();
        for (String k : keys.split("\\|")) s.append(s.length() > 0 ? "|" : "").append(caption(Integer.parseInt(k)));
        return s.toString();
    }

    private void restart() throws Exception {
        app.notifyDestroyed();
        // Clearing splash lets start() record the splash of the new run before waiting for its
        // menu.
        splash = null;
        start();
    }

    @Test
    public void startShowsSplashThenMainMenu() throws Exception {
        assertSame(app.startForm, splash);
        assertTrue(((StringItem) ((Form) splash).get(1)).getText().endsWith("555100"));
        assertEquals(menu(MENU), rows());
        pick(0);
        // Pausing and resuming must leave the class list current rather than returning to the main
        // menu.
        MIDletBridge.getMIDletAccess(app).pauseApp();
        MIDletBridge.getMIDletAccess(app).startApp();
        assertSame(app.classList, shown());
    }

    @Test
    public void classTimetable() throws Exception {
        pick(0);
        assertEquals("Class 1A|Class 1B|Class 2C", rows());
        assertSame(canvas(), pick(0));
        assertEquals(5, canvas().rowCount);
        // Two lessons in the same period are split into slots, such as French and German at 0.4 as
        // 0/2 and 1/2.
        assertEquals("Ma 0.1, Ma 2.2, Ma 4.3, En 1.3-4, Ph 3.1, Fr 0.4 0/2, De 0.4 1/2, PE 1.1 0/2, Art 1.1 1/2, Ch 2.5",
                cells());
        assertSame(app.classList, command(Command.BACK));
        assertEquals(0, app.classList.getSelectedIndex());
    }

    @Test
    public void teacherTimetable() throws Exception {
        pick(1);
        assertEquals("Adams|Brown|Clark", rows());
        pick(0);
        assertEquals("1A 0.1, 1A 2.2, 1A 4.3, 1A 3.1, 1A 1.1, 1A 1B 2.5, 1B 4.4", cells());
        assertArrayEquals(new int[] {0xF08080}, ((Cell) canvas().cells.elementAt(0)).colors);
        // The fourth cell's lesson has two teachers and carries two colours, while a
        // single-teacher cell such as the first carries one.
        assertArrayEquals(new int[] {0xF08080, 0xA0A0A0}, ((Cell) canvas().cells.elementAt(3)).colors);
        assertSame(app.teacherList, command(Command.BACK));
    }

    @Test
    public void roomTimetable() throws Exception {
        pick(2);
        assertEquals("Room 101|Laboratory|Gym", rows());
        pick(1);
        assertEquals("1A 3.1, 1A 0.4, 1A 1B 2.5", cells());
        assertSame(app.roomList, command(Command.BACK));
    }

    @Test
    public void pupilTimetable() throws Exception {
        pick(3);
        assertEquals("Class 1A|Class 1B", rows());
        pick(1);
        assertEquals("Eva|Filip|Gina", rows());
        command(Command.BACK);
        pick(0);
        assertEquals("Anna|Boris|Clara|David", rows());
        pick(1);
        assertEquals("Ma 0.1, Ma 2.2, Ma 4.3, En 1.3-4, Ph 3.1, Fr 0.4 0/2, De 0.4 1/2, Art 1.1, Ch 2.5", cells());
        assertSame(app.pupilList, command(Command.BACK));
    }

    @Test
    public void gridKeysMoveScrollAndTurnWeeks() throws Exception {
        pick(4);
        pick(4);
        pick(5); // horizontal zoom 400%: not all six periods fit
        command(Command.BACK);
        pick(0);
        pick(1);
        TableCanvas c = canvas();
        // The zoom chosen above leaves fewer visible columns than periods, so horizontal scrolling
        // is exercised.
        assertTrue(c.visibleColumns < 6);
        keys(Canvas.LEFT, 1);
        keys(Canvas.UP, 1);
        // Column 1 and row 0 are the lowest cursor positions, so LEFT and UP from the start change
        // nothing.
        assertEquals(1, c.cursorX);
        assertEquals(0, c.cursorY);
        keys(Canvas.RIGHT, 6);
        assertEquals(6, c.cursorX);
        // Six RIGHT presses from column 1 stop at column 6; scrollX keeps it at the right edge,
        // for example 4 visible columns give scrollX 3, showing columns 3 to 6.
        assertEquals(7 - c.visibleColumns, c.scrollX);
        keys(Canvas.DOWN, 5);
        assertEquals(4, c.cursorY);
        // Five DOWN presses stop at row 4, the last of five rows; scrolling happens only if fewer
        // than five rows fit.
        assertEquals(Math.max(0, 5 - c.visibleRows), c.scrollY);
        keys(Canvas.LEFT, 5);
        // Moving back to column 1 scrolls left until that column is first, so scrollX returns to
        // 1, not 0.
        assertEquals(1, c.scrollX);
        assertEquals("Ch 2.5, Mu 3.2, Ma 4.4", cells());
        keys(Canvas.FIRE, 1);
        // FIRE switches to the second week, so Music at 3.2 becomes Biology; a second FIRE
        // switches back.
        assertEquals(1, c.pageIndex);
        assertEquals("Ch 2.5, Bi 3.2, Ma 4.4", cells());
        keys(Canvas.FIRE, 1);
        assertEquals("Ch 2.5, Mu 3.2, Ma 4.4", cells());
    }

    @Test
    public void lessonDetails() throws Exception {
        pick(0);
        pick(0);
        // SCREEN on the canvas opens the lesson under the cursor; one lesson goes straight to a
        // details form.
        command(Command.SCREEN);
        assertEquals("Mathematics \u2013 algebra\nAdams\nClass 1A\nRoom 101\n", text());
        assertSame(canvas(), command(Command.BACK));
        keys(Canvas.RIGHT, 3);
        command(Command.SCREEN);
        // Column 4 holds two lessons, so a list of their subjects comes first and picking one
        // opens its form.
        assertEquals("French|German", rows());
        pick(1);
        // A group lesson shows the group after the class name in parentheses.
        assertEquals("German\nClark\nClass 1A (De)\nLaboratory\n", text());
        command(Command.BACK);
        assertSame(canvas(), command(Command.BACK));
        keys(Canvas.LEFT, 3);
        keys(Canvas.DOWN, 3);
        command(Command.SCREEN);
        // Both teachers of a shared lesson are listed, one per line.
        assertEquals("Physics\nAdams\nClark\nClass 1A\nLaboratory\n", text());
        command(Command.BACK);
        command(Command.BACK);
        pick(2);
        keys(Canvas.DOWN, 1);
        command(Command.SCREEN);
        // This lesson's form ends after the class with no room line.
        assertEquals("History\nBrown\nClass 2C\n", text());
    }

    @Test
    public void pupilsOfALesson() throws Exception {
        pick(0);
        pick(0);
        keys(Canvas.DOWN, 1);
        command(Command.SCREEN);
        assertEquals("Physical education|Art", rows());
        pick(0);
        command(Command.SCREEN);
        // From a group lesson's details, SCREEN lists the pupils of that group under their class.
        assertEquals("Class 1A\nAnna\nClara\n", text());
        assertSame(app.subjectForm, command(Command.BACK));
        command(Command.BACK);
        pick(1);
        command(Command.SCREEN);
        assertEquals("Class 1A\nBoris\nDavid\n", text());
    }

    @Test
    public void settingsChangeCaptionsGridAndRecord() throws Exception {
        pick(4);
        // Settings rows show the current values; picking a row opens its choices and picking a
        // choice saves and returns here.
        assertEquals(caption(17) + "|" + caption(23) + ": 2|" + caption(24) + ": 1|150%|150%|+0", rows());
        pick(1);
        assertEquals(1, ((List) shown()).getSelectedIndex());
        pick(2);
        assertEquals(Font.SIZE_LARGE, canvas().fonts[0].getSize());
        // Each saved setting lands in its own byte of the single record, this one at index 2.
        assertEquals(3, saved()[2]);
        pick(2);
        pick(1);
        assertEquals(Font.SIZE_MEDIUM, canvas().font.getSize());
        assertEquals(2, saved()[3]);
        pick(3);
        pick(5);
        // At 400% the height is 2 plus the font height times 40/10, so a 10-pixel font gives 42.
        assertEquals(2 + canvas().fontHeights[0] * 40 / 10, canvas().cellHeight);
        assertEquals(5, saved()[4]);
        pick(4);
        pick(0);
        // The first horizontal choice is 100%, giving 2 plus one font height, for example 14 for a
        // 12-pixel font.
        assertEquals(2 + canvas().fontHeights[0], canvas().cellWidth);
        assertEquals(0, saved()[5]);
        pick(5);
        pick(6);
        assertEquals(6, canvas().tintFactor);
        assertEquals(caption(17) + "|" + caption(23) + ": 3|" + caption(24) + ": 2|400%|100%|+6", rows());
        // Two fixed leading bytes, the five values set above, then -1 bytes and zeros for the
        // timetable choices still unset.
        assertArrayEquals(new byte[] {(byte) 0xBE, (byte) 0xCE, 3, 2, 5, 0, 6, -1, -1, -1, -1, -1, -1, 0, 0}, saved());
        // at +6 a grey cell (Clark's German on Monday) stays grey
        command(Command.BACK);
        pick(1);
        pick(2);
        TableCanvas c = canvas();
        Image image = Image.createImage(c.getWidth(), c.getHeight());
        c.paint(image.getGraphics());
        int[] pixel = new int[1];
        // Samples a pixel three pixels inside the cell at column 3 of the first row, away from its
        // border.
        image.getRGB(pixel, 0, 1, c.headerWidth + c.cellWidth * 3 + 3, c.headerHeight + 3, 1, 1);
        assertEquals(0xE2E2E2, pixel[0] & 0xFFFFFF);
    }

    private static byte[] saved() throws Exception {
        RecordStore store = RecordStore.openRecordStore("roz", false);
        // Exactly one record must exist, so saving replaces the earlier record instead of adding
        // another.
        assertEquals(1, store.getNumRecords());
        byte[] record = store.enumerateRecords(null, null, false).nextRecord();
        store.closeRecordStore();
        return record;
    }

    private static void chooseMyTimetable(int kind, int row) throws Exception {
        // The settings row is found through its key because the main menu gains a row once a
        // personal timetable is set.
        pick(app.mainMenuKeys.indexOf('N'));
        pick(0);
        pick(0);
        assertEquals(caption(4) + "|" + caption(6) + "|" + caption(18), rows());
        pick(kind);
        // Kinds 0 and 1 need a row from the list that follows; kind 2 opens no list.
        if (kind < 2) pick(row);
    }

    @Test
    public void myTimetable() throws Exception {
        chooseMyTimetable(0, 0);
        // Entries starting with "?" are choices not yet made, here the pupil and the French or
        // German group.
        assertEquals("Class 1A|? " + caption(10) + "|? Fr / De", rows());
        pick(1);
        pick(1);
        pick(2);
        assertEquals("Fr|De", rows());
        pick(1);
        assertEquals("Class 1A|Boris|De", rows());
        assertSame(app.settingsList, command(Command.BACK));
        command(Command.BACK);
        assertEquals(menu("17|" + MENU), rows());
        pick(0);
        // The chosen pupil's timetable keeps German, Art and Chemistry but drops French and the
        // physical education slot.
        assertEquals("Ma 0.1, Ma 2.2, Ma 4.3, En 1.3-4, Ph 3.1, De 0.4, Art 1.1, Ch 2.5", cells());
        assertSame(app.mainMenu, command(Command.BACK));

        chooseMyTimetable(1, 1);
        assertEquals("Brown", rows());
        command(Command.BACK);
        command(Command.BACK);
        pick(0);
        assertEquals("1A 1.3-4, 1A 0.4, 1B 3.2, 2C 4.1", cells());
        command(Command.BACK);

        chooseMyTimetable(2, 0);
        // With kind 2 nothing is chosen, so the list only asks for one of two kinds and the main
        // menu stays as before.
        assertEquals("? " + caption(4) + "/" + caption(6), rows());
        command(Command.BACK);
        command(Command.BACK);
        assertEquals(menu(MENU), rows());
    }

    private void restartWith(int... record) throws Exception {
        byte[] bytes = new byte[record.length];
        // Casting keeps the low eight bits, so -1 is stored as 0xFF and 0xBE fits a byte.
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) record[i];
        putRecord(bytes);
        restart();
    }

    private static String settings() throws Exception {
        String menu = rows();
        pick(app.mainMenuKeys.indexOf('N'));
        String settings = rows();
        command(Command.BACK);
        return menu + " / " + settings;
    }

    @Test
    public void restartReadsTheSavedRecord() throws Exception {
        String defaults = settings();
        pick(4);
        pick(1);
        pick(0);
        restart();
        // After a restart only the changed setting differs from the defaults, which shows it was
        // read back from the record.
        assertEquals(defaults.replace(caption(23) + ": 2", caption(23) + ": 1"), settings());
        // class 1B, pupil Gina, no group chosen
        restartWith(0xBE, 0xCE, 2, 1, 1, 1, 0, 0, 1, -1, -1, 0, 2, 0, 2, -1, -1, -1, -1);
        assertEquals(menu("17|" + MENU), rows());
        pick(0);
        // The second-week-free timetable of Gina's class 1B is shown straight from the saved
        // choice.
        assertEquals("Ch 2.5, Mu 3.2, Ma 4.4", cells());
        command(Command.BACK);
        pick(5);
        pick(0);
        assertEquals("Class 1B|Gina", rows());
    }

    @Test
    public void restartKeepsDefaultsForABadRecord() throws Exception {
        String defaults = settings();
        // The second leading byte differs from the one the app writes, so the whole record is
        // ignored.
        restartWith(0xBE, 0xCF, 3, 3, 1, 1, 0, -1, -1, -1, -1, -1, -1, 0, 0);
        assertEquals(defaults, settings());
        // A value of 4 at index 2 is rejected although 3 is accepted.
        restartWith(0xBE, 0xCE, 4, 3, 1, 1, 0, -1, -1, -1, -1, -1, -1, 0, 0);
        assertEquals(defaults, settings());
        // Pupil index 3 is out of range for class 1B, which has three pupils, so nothing from this
        // record is used.
        restartWith(0xBE, 0xCE, 3, 3, 1, 1, 0, 0, 1, -1, -1, 0, 3, 0, 2, -1, -1, -1, -1);
        assertEquals(defaults, settings());
    }

    @Test
    public void about() throws Exception {
        pick(5);
        assertSame(app.introForm, shown());
        assertTrue(text().endsWith("555101"));
        assertSame(app.mainMenu, command(Command.BACK));
    }

    @Test
    public void exitDestroysTheMidlet() throws Exception {
        app.commandAction(new Command("", Command.EXIT, 2), shown());
        // After EXIT the emulator no longer reports this MIDlet as current, which also makes
        // stop() skip its cleanup.
        assertNotSame(app, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void layoutRowsStacksChainedOverlaps() throws Exception {
        TableCanvas c = canvas();
        c.cells.removeAllElements();
        // Cell a spans columns 2 to 4 and overlaps b at 4, so both share two slots; d stands alone
        // and the hidden cell is left untouched.
        Cell a = cell(2, 3, 0, true), b = cell(4, 2, 1, true), d = cell(6, 1, 0, true), hidden = cell(2, 1, 3, false);
        Method layout = TableCanvas.class.getDeclaredMethod("layoutRows");
        layout.setAccessible(true);
        layout.invoke(c);
        assertEquals("0/2 1/2 0/1 0/7", slots(a) + " " + slots(b) + " " + slots(d) + " " + slots(hidden));
        Method level = TableCanvas.class.getDeclaredMethod("findFreeLevel", int.class, int.class, int.class);
        level.setAccessible(true);
        // These levels depend on the slots assigned by the layout just run.
        assertEquals(1, level.invoke(c, 2, 0, 1));
        assertEquals(0, level.invoke(c, 2, 1, 1));
        assertEquals(1, level.invoke(c, 3, 0, 1));
    }

    private static Cell cell(int column, int length, int priority, boolean visible) {
        Cell cell = new Cell();
        cell.column = column;
        cell.length = length;
        cell.priority = priority;
        cell.visible = visible;
        // Seven is a marker: a cell the layout skips keeps 0/7, as the hidden one does.
        cell.slotCount = 7;
        // Using the column as item id makes the ids collected below read as the columns of their
        // cells.
        cell.itemId = column;
        canvas().cells.addElement(cell);
        return cell;
    }

    private static String slots(Cell c) {
        assertEquals(c.startIndex, c.endIndex);
        return c.startIndex + "/" + c.slotCount;
    }

    @Test
    public void collectRowItemsOrdersByLevelAndSkipsRepeats() throws Exception {
        TableCanvas c = canvas();
        c.cells.removeAllElements();
        // At column 3 the cursor covers three cells, but the third repeats item 3, so only items 2
        // and 3 are kept; item 2 comes first because its cell sits on the lower level.
        cell(3, 1, 1, true).ordinal = 4;
        cell(2, 2, 0, true).ordinal = 5;
        cell(3, 1, 1, true).ordinal = 6;
        cell(4, 1, 0, true);
        c.cursorX = 3;
        c.cursorY = 0;
        c.collectRowItems();
        assertArrayEquals(new int[] {2, 3}, c.itemIds);
        assertArrayEquals(new int[] {5, 4}, c.ordinals);
        c.cursorY = 1;
        c.collectRowItems();
        // All these cells lie on row 0, so row 1 yields no items.
        assertEquals(0, c.itemIds.length);
    }

    @Test
    public void setPaletteBlackAndWhite() throws Exception {
        TableCanvas c = canvas();
        c.setPalette(false, 2, 3);
        // A colour palette turns on borders and the gradient and sets a light grey background.
        c.setPalette(true, 256, 0);
        assertEquals(0xE0E0E0, c.backgroundColor);
        assertTrue(c.bordersVisible && c.gradientEnabled);
        // A two-colour palette switches to black and white, turns the gradient off and takes the
        // last argument as the tint factor.
        c.setPalette(true, 2, 1);
        assertEquals(1, c.tintFactor);
        assertEquals(0xFFFFFF, c.backgroundColor);
        assertEquals(0x000000, c.gridColor);
        assertEquals(0xFFFFFF, c.cursorHighlightColor);
        assertEquals(0x000000, c.pageLabelColor);
        assertFalse(c.gradientEnabled);
    }
}
