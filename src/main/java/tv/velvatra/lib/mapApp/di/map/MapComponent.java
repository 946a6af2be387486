/*
 * Subcomponent under MapScope that injects MapsPresenter with MapModule's bindings.
 */
package tv.velvatra.lib.mapApp.di.map;

import dagger.Subcomponent;

import tv.velvatra.lib.mapApp.presentation.map.presenter.MapsPresenter;

@MapScope
@Subcomponent(modules = MapModule.class)
public interface MapComponent {

    void inject(MapsPresenter mapPresenter);
}
