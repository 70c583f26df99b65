/*
 * Provider that builds a DivGalleryBinder from four injected dependency providers. The constructor
 * and newInstance only store the providers; each get() resolves three of them, casts the results
 * to the types createBinder takes, and returns a new binder, so no binder is cached between calls.
 */
package gallery;

import com.yandex.div.core.view2.divs.gallery.DivGalleryBinder;
import com.yandex.div.core.view2.o0_2;

import dependency.DependencyProvider;
import expression.ExpressionResolver;
import provision.Provider;
import view.ViewContext;

public final class GalleryBinderFactory implements Provider {

  private final DependencyProvider contextProvider;
  private final DependencyProvider viewBinderProvider;
  private final DependencyProvider viewProvider;
  private final DependencyProvider errorCollectorProvider;

  public GalleryBinderFactory(DependencyProvider contextProvider,
      DependencyProvider viewBinderProvider,
      DependencyProvider viewProvider,
      DependencyProvider errorCollectorProvider) {

    this.contextProvider = contextProvider;
    this.viewBinderProvider = viewBinderProvider;
    this.viewProvider = viewProvider;
    this.errorCollectorProvider = errorCollectorProvider;
  }

  public static GalleryBinderFactory newInstance(DependencyProvider contextProvider,
      DependencyProvider viewBinderProvider,
      DependencyProvider viewProvider,
      DependencyProvider errorCollectorProvider) {

    return new GalleryBinderFactory(
        contextProvider,
        viewBinderProvider,
        viewProvider,
        errorCollectorProvider);
  }

  /**
   * Builds a binder directly from already resolved values, without any providers.
   */
  public static DivGalleryBinder createBinder(ViewContext context,
      o0_2 viewBinder,
      DependencyProvider view,
      ExpressionResolver errorCollector) {

    return new DivGalleryBinder(context, viewBinder, view, errorCollector);
  }

  /**
   * viewProvider is passed as the provider itself, not its value; a provider returning another
   * type makes its cast throw ClassCastException.
   */
  @Override
  public DivGalleryBinder get() {
    return createBinder(
        (ViewContext) contextProvider.get(),
        (o0_2) viewBinderProvider.get(),
        viewProvider,
        (ExpressionResolver) errorCollectorProvider.get());
  }

}
