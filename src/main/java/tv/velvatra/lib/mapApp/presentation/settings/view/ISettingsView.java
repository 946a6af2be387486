/*
 * Two commands for the settings view, each under OneExecutionStateStrategy, so Moxy's view state
 * delivers it once and does not replay it to a reattached view.
 */
package tv.velvatra.lib.mapApp.presentation.settings.view;

import moxy.MvpView;
import moxy.viewstate.strategy.OneExecutionStateStrategy;
import moxy.viewstate.strategy.StateStrategyType;

public interface ISettingsView extends MvpView {

    @StateStrategyType(OneExecutionStateStrategy.class)
    void setAvatarImg(String imgUrl);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void setUserNameAndRole(String userName);
}
