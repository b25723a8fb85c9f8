/*
 * Adds a HashMap from key to node on top of the linked list, so lookups no longer walk the list
 * while order stays insertion order. put and remove keep the index and the list in step. put never
 * replaces a value that is already stored.
 */
package util.map;

import java.util.HashMap;
import java.util.Map;

public class HashedLinkedMap extends LinkedEntryMap {

    /**
     * Must hold exactly the keys in the list, because findNode consults only this map.
     */
    private HashMap index;

    public HashedLinkedMap() {
        index = new HashMap();
    }

    @Override
    protected Node findNode(Object key) {
        return (Node) index.get(key);
    }

    public boolean contains(Object key) {
        return index.containsKey(key);
    }

    @Override
    public Object put(Object key, Object value) {
        Node entry = findNode(key);
        if (entry != null) {
            return entry.value;
        }

        Node node = addNode(key, value);
        index.put(key, node);
        return null;
    }

    @Override
    public Object remove(Object key) {
        Object value = super.remove(key);
        // Runs after super.remove, because that method finds the node through findNode, which
        // reads this index.
        index.remove(key);
        return value;
    }

    // Returns the entry just before the given key's entry, or null if the key is absent
    public Map.Entry getPreviousEntry(Object key) {
        return contains(key) ? ((Node) index.get(key)).prev : null;
    }
}
