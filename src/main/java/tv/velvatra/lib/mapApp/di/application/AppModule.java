/*
 * Dagger module at the application level. It returns the context it was built with and binds
 * IDatabaseProvider and IPrefsProvider as @Singleton, so one instance of each is built per
 * component. MapModule and SettingModule take both providers as parameters, which is how their
 * interactors get them.
 */
package tv.velvatra.lib.mapApp.di.application;

import android.content.Context;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

import tv.velvatra.lib.mapApp.provider.DatabaseProvider;
import tv.velvatra.lib.mapApp.provider.IDatabaseProvider;
import tv.velvatra.lib.sharedPrefs.IPrefsProvider;
import tv.velvatra.lib.sharedPrefs.PrefsProvider;

/**
 * The application's graph: the context it was built with, one database provider and one prefs
 * provider.
 */
@Module
public class AppModule {
    private final Context context;

    public AppModule(Context context) {
        this.context = context;
    }

    /**
     * Unscoped, yet it returns the same stored context on every call.
     */
    @Provides
    public Context provideContext() {
        return context;
    }

    @Provides
    @Singleton
    public IDatabaseProvider provideDatabase() {
        return new DatabaseProvider(context);
    }

    @Provides
    @Singleton
    public IPrefsProvider providePrefs() {
        return new PrefsProvider(context);
    }
}
