/*
 * Injection factory that builds a Group from nine dependencies. Each DependencyProvider field
 * supplies one constructor argument. Every call to get() calls get() on all nine providers, casts
 * each result to the type newInstance expects and passes them in the order the Group constructor
 * takes. The public constructor and create do the same thing. newInstance builds a Group directly
 * from values that are already resolved, without going through any provider.
 */
package viewprovider;

import android.content.Context;

import di.Provider;

import com.yandex.div.core.view2.o0_2;
import com.yandex.div.core.view2.v0_2;
import com.yandex.div.internal.widget.tabs.q_2;

import dependency.DependencyProvider;

import banner.HouseBannerView;

import binding.ActionHandler;
import binding.ViewContext;

import logging.EventLogger;

import expression.ExpressionResolver;

public final class ViewProvider implements Provider {
    /**
     * Field names do not match what the fields supply; the casts in get() decide. tabsProvider
     * supplies the HouseBannerView, cacheProvider the ActionHandler, contextProvider the
     * EventLogger, pagerAdapterProvider the v0_2 and resourceProvider the ExpressionResolver.
     */
    private final DependencyProvider baseProvider;
    private final DependencyProvider pagerProvider;
    private final DependencyProvider tabsProvider;
    private final DependencyProvider tabLayoutProvider;
    private final DependencyProvider cacheProvider;
    private final DependencyProvider contextProvider;
    private final DependencyProvider pagerAdapterProvider;
    private final DependencyProvider resourceProvider;
    private final DependencyProvider appContextProvider;

    public ViewProvider(DependencyProvider baseProvider, DependencyProvider pagerProvider, DependencyProvider tabsProvider, DependencyProvider tabLayoutProvider, DependencyProvider cacheProvider, DependencyProvider contextProvider, DependencyProvider pagerAdapterProvider, DependencyProvider resourceProvider, DependencyProvider appContextProvider) {
        this.baseProvider = baseProvider;
        this.pagerProvider = pagerProvider;
        this.tabsProvider = tabsProvider;
        this.tabLayoutProvider = tabLayoutProvider;
        this.cacheProvider = cacheProvider;
        this.contextProvider = contextProvider;
        this.pagerAdapterProvider = pagerAdapterProvider;
        this.resourceProvider = resourceProvider;
        this.appContextProvider = appContextProvider;
    }

    public static ViewProvider create(DependencyProvider baseProvider, DependencyProvider pagerProvider, DependencyProvider tabsProvider, DependencyProvider tabLayoutProvider, DependencyProvider cacheProvider, DependencyProvider contextProvider, DependencyProvider pagerAdapterProvider, DependencyProvider resourceProvider, DependencyProvider appContextProvider) {
        return new ViewProvider(baseProvider, pagerProvider, tabsProvider, tabLayoutProvider, cacheProvider, contextProvider, pagerAdapterProvider, resourceProvider, appContextProvider);
    }

    public static Group newInstance(ViewContext viewContext, o0_2 divViewBinder, HouseBannerView houseBannerView, q_2 tabsComponent, ActionHandler actionHandler, EventLogger eventLogger, v0_2 viewComponent, ExpressionResolver expressionResolver, Context context) {
        return new Group(viewContext, divViewBinder, houseBannerView, tabsComponent, actionHandler, eventLogger, viewComponent, expressionResolver, context);
    }

    @Override
    public Group get() {
        // Argument order must match newInstance exactly. A provider that returns an object of
        // another type makes its cast throw ClassCastException before any Group is built.
        return newInstance((ViewContext) this.baseProvider.get(), (o0_2) this.pagerProvider.get(), (HouseBannerView) this.tabsProvider.get(), (q_2) this.tabLayoutProvider.get(), (ActionHandler) this.cacheProvider.get(), (EventLogger) this.contextProvider.get(), (v0_2) this.pagerAdapterProvider.get(), (ExpressionResolver) this.resourceProvider.get(), (Context) this.appContextProvider.get());
    }
}
