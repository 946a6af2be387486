package tv.velvatra.lib.mapApp.presentation.map.presenter;

import moxy.ViewStateProvider;
import moxy.viewstate.MvpViewState;

import tv.velvatra.lib.mapApp.presentation.map.view.IMapsView$$State;

/**
 * Found by name through ViewStateLocator when MapsPresenter is constructed; every presenter gets
 * a view state of its own.
 */
public class MapsPresenter$$ViewStateProvider extends ViewStateProvider {

    @Override
    public MvpViewState getViewState() {
        return new IMapsView$$State();
    }
}
