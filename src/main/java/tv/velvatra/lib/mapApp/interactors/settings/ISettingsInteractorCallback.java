/*
 * Receives the settings reads: the avatar image URL and the combined name-and-role text.
 */
package tv.velvatra.lib.mapApp.interactors.settings;

public interface ISettingsInteractorCallback {

    void onGetAvatarImg(String avatarImgUrl);

    void onGetUserNameAndRole(String userNameAndRole);
}
