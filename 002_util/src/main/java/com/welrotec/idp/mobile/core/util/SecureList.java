package com.welrotec.idp.mobile.core.util;

import java.util.List;

import util.collect2.SyncArrayList;

/**
 * This class provides synchronized access to a list of object of a given type.
 */
public final class SecureList<T> {
    private final SyncArrayList<T> elements;

    /**
     * Creates a new empty SecureList.
     */
    public SecureList() {
        this.elements = new SyncArrayList<T>();
    }

    /**
     * Creates a new SecureList and add all elements of the {@link List} given in parameters
     *
     * @param l List to add to Secure List
     */
    public SecureList(List<T> l) {
        // A null list gives an empty SecureList instead of an exception. Later changes to l are
        // not seen here.
        this.elements = new SyncArrayList<T>();
        if (l != null) {
            for (T element : l) {
                elements.add(element);
            }
        }
    }

    /**
     * Add given element
     *
     * @param element the element to add
     */
    public synchronized void add(T element) {
        elements.add(element);
    }

    /**
     * Add all element from list to current list (both list cannot be the same object)
     *
     * @param list the list whose elements are added
     */
    public synchronized void addAll(SecureList<T> list) {
        // Passing this same list never ends, because size() grows with every add. Re-entering the
        // lock does not block, so nothing stops the loop.
        if (list != null && list.size() != 0) {
            for (int index = 0; index < list.size(); index++) {
                elements.add(list.get(index));
            }
        }
    }

    /**
     * Clear current list
     */
    public synchronized void clear() {
        elements.clear();
    }

    /**
     * Returns the element at the specified position in this list.
     *
     * @param index index of element to return.
     * @return the element at the specified position in this list.
     */
    public synchronized T get(int index) {
        return elements.get(index);
    }

    /**
     * Returns the index of the first occurrence of the specified element in this list, or -1 if this list does not
     * contain the element.
     *
     * @param element element to search for.
     * @return the index in this list of the first occurrence of the specified element, or -1 if this list does not
     *         contain the element.
     */
    public synchronized int indexOf(T element) {
        return elements.indexOf(element);
    }

    /**
     * Returns the number of elements in this list.
     *
     * @return the number of elements in this list.
     */
    public synchronized int size() {
        return elements.size();
    }

    /**
     * Removes the element at the specified position in this list.
     *
     * @param index the index of the element to be removed.
     * @return the element that was removed from the list.
     */
    public synchronized T remove(int index) {
        return elements.remove(index);
    }

    /**
     * Returns true if this list contains no elements.
     *
     * @return true if this list contains no elements.
     */
    public synchronized boolean isEmpty() {
        return elements.isEmpty();
    }

    /**
     * Returns an array containing all of the elements in this list.
     *
     * @param a the array into which the elements of the list are to be stored.
     * @return an array containing the elements of the list.
     */
    public synchronized T[] toArray(T[] a) {
        return elements.toArray(a);
    }
}
