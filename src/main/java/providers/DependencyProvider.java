/*
 * Supplies an object on request through get, typed only as Object.
 */
package providers;

public interface DependencyProvider {
    Object get();
}
