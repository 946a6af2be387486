package tv.velvatra.lib.mapApp.interactors.settings;

import tv.velvatra.lib.mapApp.provider.IDatabaseProvider;
import tv.velvatra.lib.sharedPrefs.IPrefsProvider;

/**
 * The settings screen's data: the reporter's avatar and name, as the database provider reads them.
 */
public class SettingsInteractor implements ISettingsInteractor {

    private final IDatabaseProvider database;

    /**
     * Both values come from the provider, so the prefs that the module hands in are not kept.
     */
    public SettingsInteractor(IDatabaseProvider database, IPrefsProvider prefs) {
        this.database = database;
    }

    @Override
    public void getBackgroundAvatarImg(ISettingsInteractorCallback callback) {
        database.getAvatarImg(callback);
    }

    @Override
    public void getUserNameAndRole(ISettingsInteractorCallback callback) {
        database.getUserNameAndRole(callback);
    }
}
