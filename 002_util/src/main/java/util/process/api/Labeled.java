/*
 * Contract for objects that can report a text label describing themselves.
 */
package util.process.api;

public
interface Labeled
{
    String getLabel();
}
