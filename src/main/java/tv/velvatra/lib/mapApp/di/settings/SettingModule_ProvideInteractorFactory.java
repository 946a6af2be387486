/*
 * Adapts SettingModule.provideInteractor to Dagger's Factory. create stores the module and two
 * providers. get pulls a database and a prefs provider and hands them to the static
 * provideInteractor, which calls the module and rejects a null result.
 */
package tv.velvatra.lib.mapApp.di.settings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import tv.velvatra.lib.mapApp.interactors.settings.ISettingsInteractor;
import tv.velvatra.lib.mapApp.provider.IDatabaseProvider;
import tv.velvatra.lib.sharedPrefs.IPrefsProvider;

/**
 * Each get() builds a new interactor from the current database and prefs providers;
 * DaggerAppComponent wraps this in DoubleCheck, so there it runs once per SettingComponent.
 */
public final class SettingModule_ProvideInteractorFactory implements Factory<ISettingsInteractor> {
  private final SettingModule module;

  private final Provider<IDatabaseProvider> databaseProvider;

  private final Provider<IPrefsProvider> prefsProvider;

  public SettingModule_ProvideInteractorFactory(SettingModule module,
      Provider<IDatabaseProvider> databaseProvider, Provider<IPrefsProvider> prefsProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public ISettingsInteractor get() {
    return provideInteractor(module, databaseProvider.get(), prefsProvider.get());
  }

  /**
   * Does no work beyond the constructor; nothing is built until get().
   */
  public static SettingModule_ProvideInteractorFactory create(SettingModule module,
      Provider<IDatabaseProvider> databaseProvider, Provider<IPrefsProvider> prefsProvider) {
    return new SettingModule_ProvideInteractorFactory(module, databaseProvider, prefsProvider);
  }

  /**
   * Static so that a caller already holding the module and both providers can build an interactor
   * without a factory instance.
   */
  public static ISettingsInteractor provideInteractor(SettingModule instance, IDatabaseProvider database,
      IPrefsProvider prefs) {
    // checkNotNullFromProvides throws if the module returns null, so a null interactor never
    // reaches SettingsPresenter.
    return Preconditions.checkNotNullFromProvides(instance.provideInteractor(database, prefs));
  }
}
