/*
 * Sets MapsPresenter's interactor from a Dagger Provider, calling get once for each injectMembers
 * call, so the instance is whatever the provider's binding yields, such as one per MapScope.
 */
package tv.velvatra.lib.mapApp.presentation.map.presenter;

import dagger.MembersInjector;

import javax.inject.Provider;

import tv.velvatra.lib.mapApp.interactors.map.IMapsInteractor;

public final class MapsPresenter_MembersInjector implements MembersInjector<MapsPresenter> {
  private final Provider<IMapsInteractor> interactorProvider;

  public MapsPresenter_MembersInjector(Provider<IMapsInteractor> interactorProvider) {
    this.interactorProvider = interactorProvider;
  }

  public static MembersInjector<MapsPresenter> create(
      Provider<IMapsInteractor> interactorProvider) {
    return new MapsPresenter_MembersInjector(interactorProvider);
  }

  @Override
  public void injectMembers(MapsPresenter instance) {
    injectInteractor(instance, interactorProvider.get());
  }

  public static void injectInteractor(MapsPresenter instance,
      IMapsInteractor interactor) {
    // The field is assigned directly, so it must stay non-private and visible from this package.
    instance.interactor = interactor;
  }
}
