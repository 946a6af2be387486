/*
 * Adapts MapModule.provideInteractor to Dagger's Factory. create stores the module and two
 * providers. get pulls a database and a prefs provider and passes them to the static
 * provideInteractor, which calls the module and rejects a null result.
 */
package tv.velvatra.lib.mapApp.di.map;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import tv.velvatra.lib.mapApp.interactors.map.IMapsInteractor;
import tv.velvatra.lib.mapApp.provider.IDatabaseProvider;
import tv.velvatra.lib.sharedPrefs.IPrefsProvider;

/**
 * Each get() builds a new interactor from the current database and prefs providers;
 * DaggerAppComponent wraps this in DoubleCheck, so there it runs once per MapComponent.
 */
public final class MapModule_ProvideInteractorFactory implements Factory<IMapsInteractor> {
  private final MapModule module;

  private final Provider<IDatabaseProvider> databaseProvider;

  private final Provider<IPrefsProvider> prefsProvider;

  public MapModule_ProvideInteractorFactory(MapModule module,
      Provider<IDatabaseProvider> databaseProvider, Provider<IPrefsProvider> prefsProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public IMapsInteractor get() {
    return provideInteractor(module, databaseProvider.get(), prefsProvider.get());
  }

  /**
   * Does no work beyond the constructor; nothing is built until get().
   */
  public static MapModule_ProvideInteractorFactory create(MapModule module,
      Provider<IDatabaseProvider> databaseProvider, Provider<IPrefsProvider> prefsProvider) {
    return new MapModule_ProvideInteractorFactory(module, databaseProvider, prefsProvider);
  }

  /**
   * Static so that a caller already holding the module and both providers can build an interactor
   * without a factory instance.
   */
  public static IMapsInteractor provideInteractor(MapModule instance, IDatabaseProvider database,
      IPrefsProvider prefs) {
    // checkNotNullFromProvides throws if the module returns null, so a null interactor never
    // reaches MapsPresenter.
    return Preconditions.checkNotNullFromProvides(instance.provideInteractor(database, prefs));
  }
}
