package app.game2;

/**
 * Parameter type of HexLevel.removeFlags. Nothing implements it; callers pass null.
 */
public interface FlagSink {
}
