/*
 * Supplies the IPrefsProvider from AppModule without caching. DaggerAppComponent wraps this
 * factory so that the module is called once per component.
 */
package tv.velvatra.lib.mapApp.di.application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import tv.velvatra.lib.sharedPrefs.IPrefsProvider;

public final class AppModule_ProvidePrefsFactory implements Factory<IPrefsProvider> {
  private final AppModule module;

  public AppModule_ProvidePrefsFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public IPrefsProvider get() {
    return providePrefs(module);
  }

  public static AppModule_ProvidePrefsFactory create(AppModule module) {
    return new AppModule_ProvidePrefsFactory(module);
  }

  public static IPrefsProvider providePrefs(AppModule instance) {
    // A null from AppModule.providePrefs throws NullPointerException here instead of reaching the
    // interactors built from it.
    return Preconditions.checkNotNullFromProvides(instance.providePrefs());
  }
}
