/*
 * Presents a PriorityBlockingQueue through the raw BlockingQueue interface, together with an int
 * mode set at construction. Every queue and collection method, including equals and hashCode,
 * forwards unchanged to the wrapped queue. Ordering, blocking and concurrency are therefore those
 * of PriorityBlockingQueue: elements come out by natural order or the queue's comparator, and
 * inserts never wait for space.
 */
package app.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class QueueWrapper implements BlockingQueue {
    public final int mode;
    public final BlockingQueue queue;

    @Override
    public final int remainingCapacity() {
        return this.queue.remainingCapacity();
    }

    @Override
    public final boolean retainAll(Collection collection) {
        return this.queue.retainAll(collection);
    }

    @Override
    public final Object[] toArray() {
        return this.queue.toArray();
    }

    @Override
    public final boolean equals(Object other) {
        // The inner queue compares itself with the argument, so the result is whatever its equals
        // gives for that object, not a comparison of two wrappers' contents.
        return this.queue.equals(other);
    }

    @Override
    public final boolean isEmpty() {
        return this.queue.isEmpty();
    }

    @Override
    public final void clear() {
        this.queue.clear();
    }

    @Override
    public final int size() {
        return this.queue.size();
    }

    @Override
    public final int hashCode() {
        return this.queue.hashCode();
    }

    @Override
    public final boolean add(Object element) {
        return this.queue.add(element);
    }

    @Override
    public final boolean addAll(Collection collection) {
        return this.queue.addAll(collection);
    }

    @Override
    public final int drainTo(Collection collection) {
        return this.queue.drainTo(collection);
    }

    @Override
    public final boolean removeAll(Collection collection) {
        return this.queue.removeAll(collection);
    }

    @Override
    public final Object remove() {
        return this.queue.remove();
    }

    @Override
    public final Object poll() {
        return this.queue.poll();
    }

    @Override
    public final void put(Object element) throws InterruptedException {
        // This never blocks for capacity because the wrapped queue is unbounded.
        this.queue.put(element);
    }

    @Override
    public final Object take() throws InterruptedException {
        return this.queue.take();
    }

    @Override
    public final Object element() {
        return this.queue.element();
    }

    @Override
    public final Iterator iterator() {
        // Like toArray, the iterator walks the queue's internal array order, which is not priority
        // order.
        return this.queue.iterator();
    }

    @Override
    public final Object peek() {
        return this.queue.peek();
    }

    @Override
    public final boolean offer(Object object, long l, TimeUnit timeUnit) throws InterruptedException {
        return queue.offer(object, l, timeUnit);
    }

    @Override
    public final boolean contains(Object element) {
        return this.queue.contains(element);
    }

    @Override
    public final Object poll(long l, TimeUnit timeUnit) throws InterruptedException {
        return queue.poll(l, timeUnit);
    }

    @Override
    public final boolean containsAll(Collection collection) {
        return this.queue.containsAll(collection);
    }

    @Override
    public final int drainTo(Collection collection, int maxElements) {
        return this.queue.drainTo(collection, maxElements);
    }

    @Override
    public final boolean offer(Object element) {
        return this.queue.offer(element);
    }

    @Override
    public final boolean remove(Object element) {
        return this.queue.remove(element);
    }

    @Override
    public final Object[] toArray(Object[] array) {
        return this.queue.toArray(array);
    }

    /**
     * Only a PriorityBlockingQueue is accepted, which fixes the behavior above; neither argument
     * is checked.
     */
    public QueueWrapper(PriorityBlockingQueue queue, int mode) {
        this.mode = mode;
        this.queue = queue;
    }
}
