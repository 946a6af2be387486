/*
 * Supplies the IDatabaseProvider from AppModule. The factory itself does not cache;
 * DaggerAppComponent adds caching by wrapping it in DoubleCheck.
 */
package tv.velvatra.lib.mapApp.di.application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import tv.velvatra.lib.mapApp.provider.IDatabaseProvider;

public final class AppModule_ProvideDatabaseFactory implements Factory<IDatabaseProvider> {
  private final AppModule module;

  public AppModule_ProvideDatabaseFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public IDatabaseProvider get() {
    // Each get calls the module again, and a null result from the module throws
    // NullPointerException instead of being returned.
    return provideDatabase(module);
  }

  public static AppModule_ProvideDatabaseFactory create(AppModule module) {
    return new AppModule_ProvideDatabaseFactory(module);
  }

  public static IDatabaseProvider provideDatabase(AppModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideDatabase());
  }
}
