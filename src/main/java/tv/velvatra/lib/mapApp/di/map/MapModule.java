/*
 * Binds IMapsInteractor to a MapsInteractor built from the parent graph's database and prefs
 * providers. Under @MapScope there is one per MapComponent.
 */
package tv.velvatra.lib.mapApp.di.map;

import dagger.Module;
import dagger.Provides;

import tv.velvatra.lib.mapApp.interactors.map.IMapsInteractor;
import tv.velvatra.lib.mapApp.interactors.map.MapsInteractor;
import tv.velvatra.lib.mapApp.provider.IDatabaseProvider;
import tv.velvatra.lib.sharedPrefs.IPrefsProvider;

@Module
public class MapModule {

    public MapModule() {
    }

    /**
     * Both parameters come from the parent graph.
     */
    @Provides
    @MapScope
    public IMapsInteractor provideInteractor(IDatabaseProvider database, IPrefsProvider prefs) {
        return new MapsInteractor(database, prefs);
    }
}
