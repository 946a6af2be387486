/*
 * Binds ISettingsInteractor to a SettingsInteractor built from the parent graph's database and
 * prefs providers. Under @SettingScope there is one per SettingComponent.
 */
package tv.velvatra.lib.mapApp.di.settings;

import dagger.Module;
import dagger.Provides;

import tv.velvatra.lib.mapApp.interactors.settings.ISettingsInteractor;
import tv.velvatra.lib.mapApp.interactors.settings.SettingsInteractor;
import tv.velvatra.lib.mapApp.provider.IDatabaseProvider;
import tv.velvatra.lib.sharedPrefs.IPrefsProvider;

@Module
public class SettingModule {

    public SettingModule() {
    }

    /**
     * Both parameters come from the parent graph.
     */
    @Provides
    @SettingScope
    public ISettingsInteractor provideInteractor(IDatabaseProvider database, IPrefsProvider prefs) {
        return new SettingsInteractor(database, prefs);
    }
}
