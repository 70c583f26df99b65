/*
 * Checks that DoubleCheckProvider runs its delegate once and caches the result, even a null. It
 * also checks that it does not wrap a provider it already made and that it throws when a reentrant
 * call stores a value different from the one the outer call returns. Finally it checks that
 * InstanceProvider refuses null.
 */
package app.di;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Test;

import providers.DependencyProvider;

public class ProvidersTest {

    @Test
    public void doubleCheckCachesTheFirstValueAndRefusesADifferentReentrantOne() {
        int[] calls = {0};
        DependencyProvider cached = DoubleCheckProvider.of(() -> {
            calls[0]++;
            return null;
        });
        // A null result is cached as well, so the second get does not run the delegate again.
        assertSame(null, cached.get());
        assertSame(null, cached.get());
        assertEquals(1, calls[0]);
        // Wrapping a provider that is already double-checked returns that same provider.
        assertSame(cached, DoubleCheckProvider.of(cached));

        // The delegate calls back into get(): the inner call stores "inner", the outer one returns another value.
        DependencyProvider[] reentrant = new DependencyProvider[1];
        // calls is 1 when this runs, so the outer call sees 1 and calls get() again. The inner
        // call sees 2 and returns "inner", which is stored. The outer call then returns "inner!",
        // which differs from the stored value, so get throws.
        reentrant[0] = DoubleCheckProvider.of(() -> calls[0]++ == 1 ? reentrant[0].get() + "!" : "inner");
        try {
            reentrant[0].get();
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test(expected = NullPointerException.class)
    public void instanceProviderRefusesNull() {
        InstanceProvider.of(null);
    }
}
