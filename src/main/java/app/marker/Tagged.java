/*
 * Declares an empty interface with no members to implement at all.
 */
package app.marker;

public interface Tagged {

}
