package tv.velvatra.lib.mapApp.interactors.map;

import com.google.android.gms.maps.model.LatLng;

import tv.velvatra.lib.databaseTypes.ChatUser;
import tv.velvatra.lib.databaseTypes.CurrentUser;
import tv.velvatra.lib.mapApp.provider.IDatabaseProvider;
import tv.velvatra.lib.sharedPrefs.IPrefsProvider;

/**
 * The map's data: the database provider's events, chat and uploads, with the affiliate, the
 * reporter's name and photo and the last location taken from prefs.
 */
public class MapsInteractor implements IMapsInteractor {

    private final IDatabaseProvider database;

    private final IPrefsProvider prefs;

    public MapsInteractor(IDatabaseProvider database, IPrefsProvider prefs) {
        this.database = database;
        this.prefs = prefs;
    }

    @Override
    public void registerUploadingCallback(IMapsInteractorCallback callback) {
        database.registerUploadingCallback(callback);
    }

    @Override
    public void removeFirebaseListeners() {
        database.removeFirebaseListeners();
    }

    /**
     * The last fix stored by the location manager; 0, 0 when none was stored yet.
     */
    @Override
    public LatLng getLastLocation() {
        return new LatLng(prefs.getLocationLat(), prefs.getLocationLng());
    }

    @Override
    public void getReporter(String reporterId, IMapsInteractorCallback callback) {
        database.getReporter(reporterId, callback);
    }

    /**
     * The GeoFire query drops every event listener before it starts, so it runs first and the
     * affiliate's global events are added after it.
     */
    @Override
    public void getActiveEvents(CurrentUser reporter, LatLng myLocation, IMapsInteractorCallback callback) {
        String affiliateId = prefs.getAffiliateId();
        database.getGeofireActiveEvents(reporter, myLocation, affiliateId, callback);
        database.getGlobalEvents(reporter, affiliateId, callback);
    }

    @Override
    public void getChatMessages(String eventId, String myReporterId, IMapsInteractorCallback callback) {
        database.getChatMessages(callback, eventId, myReporterId);
    }

    @Override
    public void addChatMessage(String text, String eventId, String myReporterId) {
        ChatUser chatUser = new ChatUser(myReporterId, prefs.getCurrentReporterName(), prefs.getCurrentUserPhotoUrl());
        database.addChatMessage(text, eventId, chatUser);
    }

    @Override
    public void createEvent(LatLng coordinate, CurrentUser reporter, boolean isPrivate, String name, String shortAddress, IMapsInteractorCallback callback) {
        database.createEvent(coordinate, reporter, prefs.getAffiliateId(), isPrivate, name, shortAddress, callback);
    }

    @Override
    public void cancelUpload() {
        database.cancelUpload();
    }
}
