/*
 * Holds LinkedEntryMap and its subclass HashedLinkedMap to the same rules: insertion order, put on
 * a present key keeps the old value, and iterators stay usable while entries are added or removed.
 * It also checks equality by ordered keys and values across both classes, and HashedLinkedMap's
 * previous-entry lookup.
 */
package util.map;

import static org.junit.Assert.*;

import java.util.Iterator;
import java.util.Map;
import org.junit.Test;

public class LinkedEntryMapTest {

    /**
     * Puts key/value pairs in order and returns the same map. An odd number of arguments runs past
     * the array.
     */
    private static LinkedEntryMap of(LinkedEntryMap m, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    /**
     * Concatenates the remaining keys, e.g. "abc", exhausting the iterator.
     */
    private static String keys(Iterator it) {
        StringBuilder sb = new StringBuilder();
        while (it.hasNext()) {
            sb.append(((Map.Entry) it.next()).getKey());
        }
        return sb.toString();
    }

    @Test
    public void keepsInsertionOrderAndNeverReplaces() {
        for (LinkedEntryMap m : new LinkedEntryMap[] {new LinkedEntryMap(), new HashedLinkedMap()}) {
            assertFalse(m.iterator().hasNext());
            assertFalse(((Iterator) m.safeIterator()).hasNext());
            of(m, "a", 1, "b", 2, "c", 3);
            // put on a present key returns the old 1 and keeps it, as the later "[a=1, …]" shows.
            assertEquals(1, m.put("a", 9));
            assertEquals("abc", keys(m.iterator()));
            assertEquals("cba", keys(m.reverseIterator()));
            assertEquals(2, m.remove("b"));
            assertNull(m.remove("b"));
            // A removed key put again goes to the end, giving "acb".
            assertNull(m.put("b", 5));
            assertEquals(3, m.size());
            assertEquals("acb", keys(m.iterator()));
            assertEquals("[a=1, c=3, b=5]", m.toString());
            assertThrows(UnsupportedOperationException.class, () -> m.firstEntry().setValue(0));
        }
    }

    @Test
    public void iteratorsFollowRemovals() {
        LinkedEntryMap m = of(new HashedLinkedMap(), "a", 1, "b", 2, "c", 3, "d", 4);
        Iterator it = m.iterator();
        assertEquals("a", ((Map.Entry) it.next()).getKey());
        // The plain iterator skips b and d removed after its creation but not e added after it;
        // only c remains.
        m.put("e", 5);
        m.remove("b");
        m.remove("d");
        assertEquals("c", keys(it));

        it = m.iterator();
        // With a and c returned and the last entry e removed, hasNext is false, and next gives
        // null instead of throwing.
        it.next();
        it.next();
        m.remove("e");
        assertFalse(it.hasNext());
        assertNull(it.next());

        of(m, "b", 2, "d", 4);
        // The reverse iterator over a, c, b, d, after removing b and a, yields only c.
        it = m.reverseIterator();
        assertEquals("d", ((Map.Entry) it.next()).getKey());
        m.remove("b");
        m.remove("a");
        assertEquals("c", keys(it));

        of(m, "x", 0, "y", 0);
        // The safe iterator survives removing the entry it just returned. It reports false once
        // exhausted, yet picks up z added afterwards.
        it = m.safeIterator();
        assertEquals("c", ((Map.Entry) it.next()).getKey());
        m.remove("c");
        assertEquals("d", ((Map.Entry) it.next()).getKey());
        it.next();
        m.remove("x");
        assertEquals("y", ((Map.Entry) it.next()).getKey());
        m.remove("y");
        assertFalse(it.hasNext());
        m.put("z", 0);
        assertEquals("z", keys(it));
    }

    @Test
    public void equalityIsOrderedByKeyAndValue() {
        LinkedEntryMap m = of(new LinkedEntryMap(), "a", 1, "b", 2);
        LinkedEntryMap h = of(new HashedLinkedMap(), "a", 1, "b", 2);
        assertEquals(m, h);
        assertEquals(m.hashCode(), h.hashCode());
        // Order, values, size and type must all match; the same pairs in another order are
        // unequal.
        assertNotEquals(m, of(new LinkedEntryMap(), "b", 2, "a", 1));
        assertNotEquals(m, of(new LinkedEntryMap(), "a", 1, "b", 3));
        assertNotEquals(m, of(new LinkedEntryMap(), "a", 1));
        assertNotEquals(m, "a");
    }

    @Test
    public void getPreviousEntryGivesThePreviousEntry() {
        HashedLinkedMap h = (HashedLinkedMap) of(new HashedLinkedMap(), "a", 1, "b", 2, "c", 3);
        // The first key and an absent key both have no previous entry. After b is removed, c's
        // previous is a.
        assertEquals("a", h.getPreviousEntry("b").getKey());
        assertNull(h.getPreviousEntry("a"));
        assertNull(h.getPreviousEntry("q"));
        h.remove("b");
        assertFalse(h.contains("b"));
        assertEquals("a", h.getPreviousEntry("c").getKey());
    }
}
