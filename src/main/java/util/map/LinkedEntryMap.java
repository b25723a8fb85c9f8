/*
 * Insertion-ordered doubly linked map of nodes that cannot be changed, where put keeps the first
 * value stored for a key. Iterators register in a weak listener map. Before unlinking a node,
 * remove tells each live iterator, so the iterator can move its cursor off that node. Iterators
 * that are no longer referenced drop out of the map when collected.
 */
package util.map;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class LinkedEntryMap implements Iterable {
    /* Tail & Head Map objects*/
    Node head;
    private Node tail;
    /**
     * Keys are live iterators and the Boolean values are unused; weak keys let abandoned iterators
     * be collected without unregistering.
     */
    private WeakHashMap listeners;
    /**
     * Kept up to date by addNode and remove, so size() never walks the list.
     */
    private int count;

    public LinkedEntryMap() {
        this.listeners = new WeakHashMap();
        this.count = 0;
    }

    /**
     * Linear walk from head that calls equals on each stored key, so stored keys must be non-null.
     */
    protected Node findNode(Object key) {
        Node current = head;
        while ((current != null) && (!current.key.equals(key))) {
            current = current.next;
        }
        return current;
    }

    /**
     * Appends a new node at the tail
     *
     * @param key   Node key
     * @param value Node value
     * @return new Node instance
     */
    protected Node addNode(Object key, Object value) {
        // No duplicate check here; put and its override check before calling.
        Node temp = new Node(key, value);
        count++;
        if (tail == null) {
            head = temp;
        } else {
            tail.next = temp;
            temp.prev = tail;
        }
        tail = temp;
        return temp;
    }

    /**
     * Adds the entry unless the key is already present
     *
     * @param key   Node key
     * @param value Node value
     * @return the existing value if the key is present, else null
     */
    public Object put(Object key, Object value) {
        Node node = findNode(key);
        if (node != null) {
            return node.value;
        }
        addNode(key, value);
        return null;
    }

    /**
     * Remove the node by key
     *
     * @param key key of node to remove
     * @return Removed node's value
     */
    public Object remove(Object key) {
        Node node = findNode(key);
        if (node == null) {
            return null;
        }

        // Listeners run before unlinking so each iterator can still follow the node's prev and
        // next links to step off it.
        count--;

        if (!listeners.isEmpty()) {
            Set set = listeners.keySet();
            for (Object obj : set) {
                ((ModificationListener) obj).onRemove(node);
            }
        }

        Node prevNode = node.prev;
        Node nextNode = node.next;

        if (prevNode != null) {
            prevNode.next = nextNode;
        } else {
            head = nextNode;
        }

        if (nextNode != null) {
            nextNode.prev = prevNode;
        } else {
            tail = prevNode;
        }

        // Iterators have already moved off this node, so its links can be cleared.
        node.next = null;
        node.prev = null;
        return node.value;
    }

    /**
     * @return Nodes count
     */
    public int size() {
        return this.count;
    }

    /**
     * Iterator that also sees entries appended during iteration
     *
     * @return Forward iterator
     */
    public EntryIterator safeIterator() {
        // EntryIterator reads head and each next link when needed, so nodes added during iteration
        // are visited.
        EntryIterator it = new EntryIterator();
        listeners.put(it, Boolean.FALSE);
        return it;
    }

    @Override
    public Iterator iterator() {
        // The end is fixed at the current tail, so nodes added afterward are not visited; on an
        // empty map the cursor is null and hasNext is false.
        ForwardIterator iterator = new ForwardIterator(head, tail);
        listeners.put(iterator, Boolean.FALSE);
        return iterator;
    }

    /**
     * Iterates from the last entry to the first
     *
     * @return Reverse iterator
     */
    public Iterator reverseIterator() {
        ReverseIterator iterator = new ReverseIterator(tail, head);
        listeners.put(iterator, Boolean.FALSE);
        return iterator;
    }

    public Map.Entry firstEntry() {
        return head;
    }

    public Map.Entry lastEntry() {
        return tail;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof LinkedEntryMap)) {
            return false;
        }
        LinkedEntryMap other = (LinkedEntryMap) obj;
        // Entries are then compared pairwise in order, so the same entries in a different order
        // are unequal.
        if (size() != other.size()) {
            return false;
        }
        Iterator iterator = iterator();
        Iterator otherIterator = other.iterator();
        while (iterator.hasNext() && otherIterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            Object otherEntry = otherIterator.next();
            if ((entry == null && otherEntry != null) || (entry != null && !entry.equals(otherEntry))) {
                return false;
            }
        }
        return !iterator.hasNext() && !otherIterator.hasNext();
    }

    public int hashCode() {
        int result = 0;
        // Sums the node hashes, so the result does not depend on order.
        for (Object obj : this) {
            result += obj.hashCode();
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        Iterator iterator = iterator();
        while (iterator.hasNext()) {
            builder.append(((Map.Entry) iterator.next()).toString());
            if (iterator.hasNext()) {
                builder.append(", ");
            }
        }
        return builder.append("]").toString();
    }

    /**
     * Starts at the tail and ends at the head; prev is the forward step and next the backward
     * step.
     */
    private static class ReverseIterator extends LinkedIterator {

        ReverseIterator(Node endCursor, Node end) {
            super(endCursor, end);
        }

        @Override
        Node stepBackward(Node node) {
            return node.next;
        }

        @Override
        Node stepForward(Node node) {
            return node.prev;
        }
    }

    /**
     * Key-value entry of the linked list
     */
    static class Node implements Map.Entry {
        Node next;
        Node prev;

        final Object key;

        final Object value;

        Node(Object key, Object value) {
            this.key = key;
            this.value = value;
        }

        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            } else if (!(obj instanceof Node)) {
                return false;
            } else {
                Node objNode = (Node) obj;
                if (!this.key.equals(objNode.key)) {
                    return false;
                } else {
                    return this.value.equals(objNode.value);
                }
            }
        }

        @Override
        public Object getKey() {
            return key;
        }

        @Override
        public Object getValue() {
            return value;
        }

        @Override
        public int hashCode() {
            // Needs a non-null key and value, as equals does.
            return key.hashCode() ^ value.hashCode();
        }

        @Override
        public Object setValue(Object newValue) {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        @Override
        public String toString() {
            return key + "=" + value;
        }
    }

    interface ModificationListener {
        void onRemove(Node node);
    }

    private abstract static class LinkedIterator implements Iterator, ModificationListener {
        Node cursor;
        Node end;

        LinkedIterator(Node start, Node end) {
            this.end = end;
            this.cursor = start;
        }

        /**
         * Returns the node after the cursor
         *
         * @return next Node, or null at the end
         */
        private Node advance() {
            // Null once the cursor reaches end, which ends the iteration.
            return cursor != end && end != null ? stepForward(cursor) : null;
        }

        abstract Node stepBackward(Node node);

        abstract Node stepForward(Node node);

        @Override
        public void onRemove(Node node) {
            // The last node still to be visited is removed, so both are cleared and hasNext
            // becomes false.
            if (end == node && node == cursor) {
                cursor = end = null;
            }

            if (end == node) {
                // The end moves one step back, so iteration stops at the new last node.
                end = stepBackward(end);
            }

            if (cursor == node) {
                // Example: iterating A, B, C with the cursor on B, removing B moves the cursor to
                // C.
                cursor = advance();
            }
        }

        @Override
        public Map.Entry next() {
            // At the end this returns null instead of throwing.
            Map.Entry node = cursor;
            cursor = advance();
            return node;
        }

        @Override
        public boolean hasNext() {
            return cursor != null;
        }
    }

    static class ForwardIterator extends LinkedIterator {

        ForwardIterator(Node start, Node end) {
            super(start, end);
        }

        @Override
        Node stepBackward(Node node) {
            return node.prev;
        }

        @Override
        Node stepForward(Node node) {
            return node.next;
        }
    }

    private class EntryIterator implements Iterator, ModificationListener {
        private Node pos;
        /**
         * True until the first next call, which then reads head at that moment.
         */
        private boolean isNew;

        {
            this.isNew = true;
        }

        @Override
        public void onRemove(Node node) {
            if (node == pos) {
                // Called before unlinking, so prev is still valid; the following next reads
                // prev.next, which by then is the removed node's successor, e.g. A, B, C with pos
                // at B gives C. If the head was removed, pos becomes null and isNew restarts from
                // the new head.
                pos = this.pos.prev;
                isNew = pos == null;
            }
        }

        @Override
        public Map.Entry next() {
            if (isNew) {
                isNew = false;
                return pos = head;
            }
            return pos = pos != null ? pos.next : null;
        }

        @Override
        public boolean hasNext() {
            // Checks the live next link, so a node appended after pos counts.
            return isNew ? head != null : pos != null && pos.next != null;
        }
    }
}
