/*
 * Marker subtype of DependencyProvider that adds no methods of its own.
 */
package app.di;

import providers.DependencyProvider;

public interface Factory extends DependencyProvider {}
