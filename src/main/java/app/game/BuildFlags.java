/*
 * isDebug is derived once from isRelease, which always returns true, so isDebug is always false.
 */
package app.game;

public abstract class BuildFlags {
    public static final boolean isDebug = !isRelease();

    public static boolean isRelease() {
        return true;
    }
}
