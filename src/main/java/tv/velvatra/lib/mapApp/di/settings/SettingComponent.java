/*
 * Subcomponent under SettingScope that injects SettingsPresenter with SettingModule's bindings.
 */
package tv.velvatra.lib.mapApp.di.settings;

import dagger.Subcomponent;

import tv.velvatra.lib.mapApp.presentation.settings.presenter.SettingsPresenter;

@SettingScope
@Subcomponent(modules = SettingModule.class)
public interface SettingComponent {

    void inject(SettingsPresenter inject);
}
