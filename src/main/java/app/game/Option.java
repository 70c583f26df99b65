/*
 * An immutable shop entry that exposes its constructor values through Item. Nothing is checked, so
 * a null name or any value is kept as given.
 */
package app.game;

/**
 * A shop entry: an item id, its name or price text, and the value it brings.
 */
public class Option implements Item {
    private final int id;
    private final String name;
    private final int value;

    public Option(int id, String name, int value) {
        this.id = id;
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public int getValue() {
        return value;
    }
}
