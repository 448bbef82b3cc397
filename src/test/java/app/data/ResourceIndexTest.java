package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules the screens rest on, read from the shipped data/data.txt. */
public class ResourceIndexTest {
    private final ResourceIndex index = new ResourceIndex();

    public ResourceIndexTest() {
        index.loadStringOffsets();
        index.load();
    }

    @Test
    public void decodesOneTwoAndThreeByteForms() {
        assertEquals("Class 1A", index.getRecordLabel(0));
        assertEquals("الصفوف", index.decodeString(3));
        assertEquals("Mathematics \u2013 algebra", index.getKeyLabel(0));
        // the reused char buffer does not alter a string returned earlier
        String first = index.getKeyLabel(0);
        index.decodeString(0);
        assertEquals("Mathematics \u2013 algebra", first);
    }

    @Test
    public void truncatesNamesKeepingTrailingDigits() {
        assertEquals("Mo", index.getTruncatedName(0, 2));
        index.names = new String[] {"Wall12", "Room7", "Ab"};
        assertEquals("Wa12", index.getTruncatedName(0, 4));
        assertEquals("Roo7", index.getTruncatedName(1, 4));
        assertEquals("Ab", index.getTruncatedName(2, 4));
    }

    @Test
    public void filtersCardsByWeek() {
        // lesson 0 every week; 8 in week 1; 9 in week 2 through its card's week shift
        assertTrue(index.isInWeek(0, 0, 0) && index.isInWeek(0, 0, 1));
        assertTrue(index.isInWeek(8, 0, 0));
        assertFalse(index.isInWeek(8, 0, 1));
        assertFalse(index.isInWeek(9, 0, 0));
        assertTrue(index.isInWeek(9, 0, 1));
    }
}
