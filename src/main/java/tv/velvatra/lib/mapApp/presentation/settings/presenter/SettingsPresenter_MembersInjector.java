/*
 * Fills the presenter's interactor field from a provider: the constructor or create keeps the
 * provider, and injectMembers asks it for an interactor and writes it through injectInteractor,
 * which assigns the package-visible field directly.
 */
package tv.velvatra.lib.mapApp.presentation.settings.presenter;

import dagger.MembersInjector;

import javax.inject.Provider;

import tv.velvatra.lib.mapApp.interactors.settings.ISettingsInteractor;

public final class SettingsPresenter_MembersInjector implements MembersInjector<SettingsPresenter> {
  private final Provider<ISettingsInteractor> interactorProvider;

  public SettingsPresenter_MembersInjector(Provider<ISettingsInteractor> interactorProvider) {
    this.interactorProvider = interactorProvider;
  }

  public static MembersInjector<SettingsPresenter> create(
      Provider<ISettingsInteractor> interactorProvider) {
    return new SettingsPresenter_MembersInjector(interactorProvider);
  }

  @Override
  public void injectMembers(SettingsPresenter instance) {
    // Calls get once per injectMembers call, so each injected presenter receives whatever the
    // provider returns at that moment.
    injectInteractor(instance, interactorProvider.get());
  }

  public static void injectInteractor(SettingsPresenter instance,
      ISettingsInteractor interactor) {
    instance.interactor = interactor;
  }
}
