/*
 * Two argument-less void calls that a settings presenter implements.
 */
package tv.velvatra.lib.mapApp.presentation.settings.presenter;

public interface ISettingsPresenter {

    void getBackgroundAvatarImg();

    void getUserNameAndRole();
}
