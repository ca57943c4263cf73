/*
 * Empty interface with no members, usable only as a type.
 */
package util.credential.storage;

public interface Marker {
}
