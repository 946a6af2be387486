/*
 * Asynchronous reads for the settings screen, each answered through an
 * ISettingsInteractorCallback.
 */
package tv.velvatra.lib.mapApp.interactors.settings;

public interface ISettingsInteractor {

    void getBackgroundAvatarImg(ISettingsInteractorCallback callback);

    void getUserNameAndRole(ISettingsInteractorCallback callback);
}
