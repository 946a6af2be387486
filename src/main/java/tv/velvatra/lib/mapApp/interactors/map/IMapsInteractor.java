/*
 * Map-screen operations that MapsPresenter calls: the reporter lookup, active events near a
 * location, chat, event creation and upload tracking. Most results arrive later through an
 * IMapsInteractorCallback.
 */
package tv.velvatra.lib.mapApp.interactors.map;

import com.google.android.gms.maps.model.LatLng;

import tv.velvatra.lib.databaseTypes.CurrentUser;

public interface IMapsInteractor {

    void registerUploadingCallback(IMapsInteractorCallback callback);

    /**
     * MapsPresenter calls this from onDestroy to stop the event and chat listeners it started.
     */
    void removeFirebaseListeners();

    LatLng getLastLocation();

    void getReporter(String reporterId, IMapsInteractorCallback callback);

    void getActiveEvents(CurrentUser reporter, LatLng myLocation, IMapsInteractorCallback callback);

    void getChatMessages(String eventId, String myReporterId, IMapsInteractorCallback callback);

    void addChatMessage(String text, String eventId, String myReporterId);

    void createEvent(LatLng coordinate, CurrentUser reporter, boolean isPrivate, String name, String shortAddress, IMapsInteractorCallback callback);

    void cancelUpload();
}
