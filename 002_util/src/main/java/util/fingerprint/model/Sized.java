/*
 * Reports one integer size; KeyHandleFactory returns fingerprint handles through it.
 */
package util.fingerprint.model;

public interface Sized {
    int size();
}
