/*
 * A one-argument function from Object to Object that may throw IOException.
 */
package function;

import java.io.IOException;

public interface IoFunction {
    Object apply(Object input) throws IOException;
}
