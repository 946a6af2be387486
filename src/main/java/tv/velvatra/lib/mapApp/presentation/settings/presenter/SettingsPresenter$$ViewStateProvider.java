package tv.velvatra.lib.mapApp.presentation.settings.presenter;

import moxy.ViewStateProvider;
import moxy.viewstate.MvpViewState;

import tv.velvatra.lib.mapApp.presentation.settings.view.ISettingsView$$State;

/**
 * Found by name through ViewStateLocator when SettingsPresenter is constructed; every presenter
 * gets a view state of its own.
 */
public class SettingsPresenter$$ViewStateProvider extends ViewStateProvider {

    @Override
    public MvpViewState getViewState() {
        return new ISettingsView$$State();
    }
}
