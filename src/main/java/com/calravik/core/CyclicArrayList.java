package com.calravik.core;

import java.util.NoSuchElementException;

/**
 * A cyclic buffer based on top of array where Head and Tail are not fixed.
 * <p>
 * Notes:
 * <ul>
 *  <li>{@link #head} points to the first object in the list, {@link #tail} points just after the last (actually, first null beyond the list)
 *  <li>not synchronized
 * </ul>
 *
 */
public class CyclicArrayList {
    /**
     * Shared read-only instance: every mutator throws. Passing it to another list's addAll does
     * nothing, because it reports empty.
     */
    public static final CyclicArrayList EMPTY = new CyclicArrayList() {
        /**
         * not supported
         */
        @Override
        public void add(final Object o) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void addAll(final CyclicArrayList o) {
            throw new UnsupportedOperationException();
        }

        /**
         * not supported
         */
        @Override
        public Object removeFirst() {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean remove(final Object o) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int size() {
            return 0;
        }

        @Override
        public boolean isEmpty() {
            return true;
        }

        @Override
        public Object get(final int idx) {
            throw new IndexOutOfBoundsException();
        }

        @Override
        public String toString() {
            return "[EMPTY LIST]";
        }

    };
    /**
     * Invariants: head == tail means empty. tail is exclusive and may equal buf.length when the
     * contents are not wrapped. At least one slot always stays free, so a full buffer is never
     * mistaken for an empty one.
     */
    private transient Object[] buf;
    private transient int head;
    /**
     * first null after the last value
     */
    private transient int tail;

    public CyclicArrayList() {
        // Capacity 2 holds one element; the second add grows the buffer to 4.
        buf = new Object[2];
        head = 0;
        tail = 0;
    }

    /**
     * Constructs a list containing the elements of the specified list, in its order.
     */
    public CyclicArrayList(final CyclicArrayList theEntry) {
        this(); // set defaults

        addAll(theEntry);
    }

    /**
     * Increases a capacity of CyclicArrayList if necessary, ensuring
     * that it can hold at least the number of elements specified by the minimum
     * capacity argument.
     */
    private void ensureCapacity(final int minCapacity) {
        // Growth runs 2, 4, 7, 11 and so on. It is computed in long so that a length near
        // Integer.MAX_VALUE is capped rather than overflowing.
        if (minCapacity <= buf.length) {
            return;
        }

        // x1.5+1
        int newLength = (int) Math.min((buf.length * 3L >> 1) + 1, Integer.MAX_VALUE);
        // never less than the requested capacity
        if (newLength < minCapacity) {
            newLength = minCapacity;
        }

        final Object[] x = new Object[newLength];

        if (head != tail) {
            if (head < tail) {
                System.arraycopy(buf, head, x, 0, tail - head);
            } else {
                // wrapped: copy from head to the end of the buffer,
                // then from the start of the buffer up to tail
                final int l = buf.length - head;
                System.arraycopy(buf, head, x, 0, l);
                System.arraycopy(buf, 0, x, l, tail);
            }
        }

        // size() must run before buf is replaced, because it needs the old length to measure
        // wrapped contents. After this step the copy is unwrapped and starts at slot 0.
        tail = size();
        head = 0;
        buf = x;
    }

    /**
     * Returns the number of elements in this CyclicArrayList.
     *
     * @return the number of elements in this list.
     */
    public int size() {
        final int s = tail - head;
        // Wrapped example: length 8, head 6 and tail 2 give -4 + 8 = 4 elements.
        return s < 0 ? s + buf.length : s;
    }

    /**
     * check if there are no elements.
     */
    public boolean isEmpty() {
        return head == tail;
    }

    public void add(final Object o) {
        // The extra two slots are one for the new element and one kept free, so tail never catches
        // up with head.
        ensureCapacity(size() + 2);

        // After an unwrapped fill, tail can sit at buf.length. The free slot guarantees head is
        // not 0 at that point, so wrapping to 0 is valid.
        if (tail >= buf.length) {
            tail = 0;
        }

        buf[tail++] = o;
    }

    /**
     * Removes the first occurrence of the specified element from this list,
     * if it is present.  If this list does not contain
     * the element, it is unchanged.  More formally, removes the element
     * with the lowest index <tt>i</tt> such that
     * <tt>(o==null ? get(i)==null : o.equals(get(i)))</tt>
     * (if such an element exists).  Returns <tt>true</tt> if this list
     * contained the specified element (or equivalently, if this list
     * changed as a result of the call).
     *
     * @param o the element to be removed from this list, if present.
     * @return <tt>true</tt> if this list contained the specified element.
     */

    public boolean remove(final Object o) {
        if (head == tail) {
            return false;    // EMPTY
        }

        // Null needs its own search because findFirstIndex calls equals on the argument.
        final int i = (o == null) ? findFirstNullIndex() : findFirstIndex(o);

        if (i < 0) {
            return false;    // object not found
        }

        // choose the best direction: minimal number of shifts to do
        if (head < tail) {
            // Contiguous case: close the gap from whichever end is nearer the midpoint. Wrapped
            // case: if i >= head it lies in the upper segment, so only head..i shifts; otherwise
            // only i..tail shifts. Either way each arraycopy stays within one segment.
            if (i <= ((head + (tail - 1)) >> 1)) {
                shrinkHeadByOne(i);
            } else {
                shrinkTailByOne(i);
            }
        } else {
            if (i >= head) {
                shrinkHeadByOne(i);
            } else {
                shrinkTailByOne(i);
            }
        }

        return true;
    }

    /**
     * Appends all of the elements in the specified list to the end of this list, in the
     * order of the specified list.
     * The behavior of this operation is undefined if the specified
     * list is modified while the operation is in progress. (This implies
     * that the behavior of this call is undefined if the specified list is
     * this list, and this list is nonempty.)
     */
    public void addAll(final CyclicArrayList list) {
        if (list.isEmpty()) {
            return;
        }

        final int listSize = list.size();
        // The +1 keeps the free slot. With that capacity, when head > tail the gap before head
        // always fits the whole source, so the wrapping branches below are reached only when head
        // <= tail.
        ensureCapacity(size() + listSize + 1);

        // end is the free run starting at tail: up to the array end, or up to one slot short of
        // head.
        final int end = (head <= tail) ? (buf.length - tail) : (head - tail - 1);
        final int listEnd = (list.buf.length - list.head);

        if (listSize <= end) {
            if (list.head < list.tail) {
                // single segment copy
                System.arraycopy(list.buf, list.head, buf, tail, listSize);
            } else {
                // double segment copy
                System.arraycopy(list.buf, list.head, buf, tail, listEnd);
                System.arraycopy(list.buf, 0, buf, tail + listEnd, list.tail);
            }
        } else if (list.head < list.tail) {
            // source is contiguous, target wraps around the end of the buffer
            System.arraycopy(list.buf, list.head, buf, tail, end);
            System.arraycopy(list.buf, list.head + end, buf, 0, listSize - end);
        } else {
            // Both sides are split. Example: end 3 and a source first segment of 2. Copy those 2
            // to tail, then 1 item from the source's start to fill the target's end, then the rest
            // of the source to slot 0.
            int localHead = 0;
            int listHead = 0;

            if (listEnd < end) {
                System.arraycopy(list.buf, list.head, buf, tail, listEnd);// 1st segment
                listHead = end - listEnd;
                System.arraycopy(list.buf, 0, buf, tail + listEnd, listHead);// 2nd segment
            } else {
                System.arraycopy(list.buf, list.head, buf, tail, end);//  1st segment
                localHead = listEnd - end;
                System.arraycopy(list.buf, list.head + end, buf, 0, localHead);// 2nd segment
            }

            System.arraycopy(list.buf, listHead, buf, localHead, list.tail - listHead);// 3rd segment
        }

        // tail may land exactly on buf.length, which the invariant allows. Example: length 11,
        // tail 9 plus 5 items gives 14, which wraps to 3.
        tail = tail + listSize;

        if (tail > buf.length) {
            tail -= buf.length;
        }
    }

    private int findFirstIndex(final Object e) {
        assert head != tail;

        if (head < tail) {
            for (int i = head; i < tail; i++) {
                if ((buf[i] == e) || e.equals(buf[i])) {
                    return i;
                }
            }
        } else {
            for (int i = head; i < buf.length; i++) {
                if ((buf[i] == e) || e.equals(buf[i])) {
                    return i;
                }
            }

            for (int i = 0; i < tail; i++) {
                if ((e == buf[i]) || e.equals(buf[i])) {
                    return i;
                }
            }
        }

        return -1;
    }

    private int findFirstNullIndex() {
        assert head != tail;

        if (head < tail) {
            for (int i = head; i < tail; i++) {
                if (buf[i] == null) {
                    return i;
                }
            }
        } else {
            for (int i = head; i < buf.length; i++) {
                if (buf[i] == null) {
                    return i;
                }
            }

            for (int i = 0; i < tail; i++) {
                if (buf[i] == null) {
                    return i;
                }
            }
        }

        return -1;
    }

    private void shrinkHeadByOne(final int to) {
        if (to > head) {
            System.arraycopy(buf, head, buf, head + 1, to - head);
        }

        buf[head++] = null;

        if (head == tail) {
            // An emptied list always restarts at slot 0.
            tail = head = 0;
        } else if (head >= buf.length) {
            head = 0;
        }
    }

    private void shrinkTailByOne(final int to) {
        // 'to' is the index of the element to be overwritten
        if (to + 1 < tail) {
            System.arraycopy(buf, to + 1, buf, to, tail - (to + 1));
        }

        buf[--tail] = null;

        if (head == tail) {
            tail = head = 0;
        } else if (tail <= 0) {
            // Wrapped case where the removed element was at slot 0: the contents become contiguous
            // up to the array end.
            tail = buf.length;
        }
    }


    /**
     * Returns the value at the specified position in this list.
     * The order of the items is the order in which they were added
     * to the end of the list.
     *
     * @param idx index of the value to return.
     * @return the value at the specified position in this list.
     * @throws java.lang.IndexOutOfBoundsException if the index is out of range (<tt>index
     *                                   &lt; 0 || index &gt;= size()</tt>).
     */
    public Object get(int idx) {
        if ((idx >= size()) || (idx < 0)) {
            throw new IndexOutOfBoundsException("size=" + size() + "; idx=" + idx);
        }

        // A single wrap is enough, because idx < size() < buf.length.
        idx += head;

        if (idx >= buf.length) {
            idx -= buf.length;
        }

        return buf[idx];
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer();

        sb.append('[');

        // Shows slot occupancy, not values: x for non-null and - for null, which includes stored
        // nulls.
        for (int i = 0; i < buf.length; i++) {
            if (buf[i] == null) {
                sb.append('-');
            } else {
                sb.append('x');
            }
        }

        sb.append(']');

        return sb.toString();
    }

    public Object removeFirst() {
        if (head == tail) {
            throw new NoSuchElementException();
        }

        final Object e = buf[head];
        buf[head++] = null;

        if (head == tail) {
            tail = head = 0;
        } else if (head >= buf.length) {
            head = 0;
        }

        return e;
    }


}
