/*
 * Root injection component with singleton scope, built from AppModule. It creates the map and
 * settings child components, each from its own module, and they share this component's single
 * instances.
 */
package tv.velvatra.lib.mapApp.di.application;

import dagger.Component;

import javax.inject.Singleton;

import tv.velvatra.lib.mapApp.di.map.MapComponent;
import tv.velvatra.lib.mapApp.di.map.MapModule;
import tv.velvatra.lib.mapApp.di.settings.SettingComponent;
import tv.velvatra.lib.mapApp.di.settings.SettingModule;

@Singleton
@Component(modules = AppModule.class)
public interface AppComponent {

    /**
     * Each call returns a new MapComponent for the given module.
     */
    MapComponent addMapComponent(MapModule module);

    SettingComponent addSettingComponent(SettingModule module);

}
