/*
 * Read-only view of a named item with an id and an integer value.
 */
package app.game;

public interface Item {
    String getName();

    int getId();

    int getValue();
}
