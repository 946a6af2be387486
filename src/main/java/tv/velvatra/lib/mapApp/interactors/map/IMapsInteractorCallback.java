/*
 * Carries the results of IMapsInteractor's asynchronous calls, and MapsPresenter implements it.
 * Events arrive one at a time and leave by id. onGeoQueryReady says the location query's first
 * results are in.
 */
package tv.velvatra.lib.mapApp.interactors.map;

import java.util.ArrayList;

import tv.velvatra.lib.databaseTypes.CurrentUser;
import tv.velvatra.lib.databaseTypes.Event;
import tv.velvatra.lib.databaseTypes.EventChatMessage;

/**
 * The map data as the database provider and the uploading service report it.
 */
public interface IMapsInteractorCallback {

    void onGetActiveEventSuccess(Event event);

    void onEventRemoved(String eventId);

    void onGetActiveEventsError(String error);

    void onGeoQueryReady();

    void onEventCreatedSuccess(String eventId);

    void onGetMessages(ArrayList<EventChatMessage> messages);

    void onGetReporter(CurrentUser reporter);

    /**
     * MapsPresenter passes the value straight to the view's progress bars.
     */
    void onUploadProgress(int progress);

    void onUploadSuccess();

    void onUploadCanceled();

    void onUploadError(String error);
}
