/*
 * Bridges the settings view and the settings interactor: each request method forwards to the
 * interactor with this presenter as the callback, and each callback hands its result to the view
 * state, which holds it while no view is attached.
 */
package tv.velvatra.lib.mapApp.presentation.settings.presenter;

import javax.inject.Inject;

import moxy.MvpPresenter;

import tv.velvatra.lib.mapApp.di.application.AppInjector;
import tv.velvatra.lib.mapApp.di.settings.SettingModule;
import tv.velvatra.lib.mapApp.interactors.settings.ISettingsInteractor;
import tv.velvatra.lib.mapApp.interactors.settings.ISettingsInteractorCallback;
import tv.velvatra.lib.mapApp.presentation.settings.view.ISettingsView;

public class SettingsPresenter extends MvpPresenter<ISettingsView> implements ISettingsPresenter, ISettingsInteractorCallback {

    @Inject
    ISettingsInteractor interactor;

    public SettingsPresenter() {
        // Injection runs inside the constructor, so the interactor field is already set before any
        // request method can be called on a new presenter.
        AppInjector.getComponent()
                .addSettingComponent(new SettingModule())
                .inject(this);
    }

    @Override
    public void getBackgroundAvatarImg() {
        interactor.getBackgroundAvatarImg(this);
    }

    @Override
    public void getUserNameAndRole() {
        interactor.getUserNameAndRole(this);
    }

    @Override
    public void onGetAvatarImg(String avatarImgUrl) {
        getViewState().setAvatarImg(avatarImgUrl);
    }

    @Override
    public void onGetUserNameAndRole(String userNameAndRole) {
        getViewState().setUserNameAndRole(userNameAndRole);
    }
}
