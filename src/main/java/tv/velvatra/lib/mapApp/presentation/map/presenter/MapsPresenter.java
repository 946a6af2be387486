/*
 * Drives the map screen. loadEvents reads the stored location and asks for the reporter, and
 * onGetReporter then starts the event queries. Their results keep the events list current and go
 * on to the view. Tapping an event opens its chat and loads its messages. A push's event id waits
 * in pendingEventId until that event is listed. Upload progress reaches the view once
 * onUploadStarted registers this presenter, and onDestroy removes the database listeners.
 */
package tv.velvatra.lib.mapApp.presentation.map.presenter;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import javax.inject.Inject;

import moxy.MvpPresenter;

import tv.velvatra.lib.R;
import tv.velvatra.lib.databaseTypes.CurrentUser;
import tv.velvatra.lib.databaseTypes.Event;
import tv.velvatra.lib.databaseTypes.EventChatMessage;
import tv.velvatra.lib.mapApp.di.application.AppInjector;
import tv.velvatra.lib.mapApp.di.map.MapModule;
import tv.velvatra.lib.mapApp.interactors.map.IMapsInteractor;
import tv.velvatra.lib.mapApp.interactors.map.IMapsInteractorCallback;
import tv.velvatra.lib.mapApp.presentation.map.view.IMapsView;
import tv.velvatra.stream.firebase.utils.SnappLog;

/**
 * Keeps the listed events in the order the view shows them, so a list position names the same
 * event on both sides, and the event whose chat is open. Interactor results come back through
 * its own callback methods and go on to the view state.
 */
public class MapsPresenter extends MvpPresenter<IMapsView> implements IMapsInteractorCallback {

    /**
     * MapsPresenter_MembersInjector sets this during the constructor's inject call, so it is ready
     * before any public method runs.
     */
    @Inject
    IMapsInteractor interactor;

    /**
     * Each event id is held once, found through indexOf. An update replaces the event where it
     * stands, so the positions of other events do not shift.
     */
    private final ArrayList<Event> events = new ArrayList<>();

    private String reporterId;

    private CurrentUser reporter;

    private LatLng myLocation;

    private Event chatEvent;

    /**
     * An event to open as soon as it is listed, e.g. the one of a tapped push.
     */
    private String pendingEventId;

    /**
     * Set once the location query reports its first results. Until then, onEventRemoved does not
     * treat an emptied list as "no events".
     */
    private boolean isGeoQueryReady = false;

    /**
     * Injection runs in the constructor, as in SettingsPresenter; each presenter adds its own map
     * component.
     */
    public MapsPresenter() {
        AppInjector.getComponent()
                .addMapComponent(new MapModule())
                .inject(this);
    }

    /**
     * Starts from the stored location; without a reporter there is nothing to list.
     */
    public void loadEvents(String reporterId) {
        SnappLog.INSTANCE.log("MapsPresenter-> loadEvents-> reporterId: " + reporterId);
        this.reporterId = reporterId;
        myLocation = interactor.getLastLocation();
        getViewState().createBlueDot(myLocation);
        // The activity passes an empty id when logged out. In that case the dot is still drawn,
        // but no reporter is fetched and no events are requested.
        if (TextUtils.isEmpty(reporterId)) {
            getViewState().noAvailableEvents();
            return;
        }
        interactor.getReporter(reporterId, this);
    }

    public void showEvent(String eventId) {
        // The id is kept even when the event is not listed yet, because openPendingEvent runs
        // again after each event arrives.
        pendingEventId = eventId;
        openPendingEvent();
    }

    public void onLocateClicked() {
        getViewState().showMyLocation();
    }

    public void onLoginClicked() {
        getViewState().startAffiliateLogin();
    }

    public void onEventClicked(int pos) {
        // The map's marker tap passes -1 for an id that the adapter does not hold. This check
        // ignores that value and any other out-of-range position.
        if (pos < 0 || pos >= events.size()) return;
        chatEvent = events.get(pos);
        getViewState().showChat(pos);
        // The messages come back in onGetMessages, which shows them only while a chat is still
        // open.
        interactor.getChatMessages(chatEvent.getId(), reporterId, this);
    }

    public void onCloseChatClicked() {
        chatEvent = null;
        getViewState().closeChat();
    }

    public void sendMessage(String text) {
        // Blank text is ignored and the rest is sent trimmed: "  hi " sends "hi".
        if (chatEvent == null || text == null || text.trim().isEmpty()) return;
        interactor.addChatMessage(text.trim(), chatEvent.getId(), reporterId);
    }

    public void onStartBroadcastingClicked() {
        // Only an event that is still active may start broadcasting. onEventRemoved marks the open
        // chat's event inactive.
        if (chatEvent != null && chatEvent.getIsActive()) {
            getViewState().showCameraAction();
        }
    }

    /**
     * Uploads report through one listener that the service drops when it stops, so each upload
     * registers it again.
     */
    public void onUploadStarted() {
        interactor.registerUploadingCallback(this);
        // Sends 0 first, which makes both progress bars visible before the service reports any
        // progress.
        getViewState().setUploadProgress(0);
    }

    public void onUploadProgressClicked() {
        // The cancel button runs cancelUpload. The keep-uploading button only closes the dialog.
        getViewState().showCancelUploadDialog(v -> cancelUpload(), v -> getViewState().hideDialog());
    }

    private void cancelUpload() {
        getViewState().hideDialog();
        interactor.cancelUpload();
    }

    public void onAddEventClicked() {
        if (TextUtils.isEmpty(reporterId)) {
            getViewState().startAffiliateLogin();
        } else {
            getViewState().openNewEventDetails();
        }
    }

    public void onCloseEventCreatorClicked() {
        getViewState().closeEventCreator();
    }

    /**
     * The generic dialog's action button makes a public event, its dismiss button a private one.
     */
    public void onNewEventPublicPrivateClicked(int btnId, String name, String shortAddress) {
        boolean isNewEventPrivate = btnId == R.id.btnDismiss;
        getViewState().setNewEventPublicPrivate(btnId);
        interactor.createEvent(null, reporter, isNewEventPrivate, name, shortAddress, this);
    }

    private void openPendingEvent() {
        if (pendingEventId == null) return;
        // pendingEventId is cleared only once its event is found, so a push for an event that has
        // not arrived yet keeps waiting.
        int position = indexOf(pendingEventId);
        if (position < 0) return;
        pendingEventId = null;
        onEventClicked(position);
    }

    private int indexOf(String eventId) {
        for (int i = 0; i < events.size(); i++) {
            if (events.get(i).getId().equals(eventId)) return i;
        }
        return -1;
    }

    @Override
    public void onGetReporter(CurrentUser reporter) {
        // Without a reporter, no event query is started at all.
        if (reporter == null) {
            getViewState().noAvailableEvents();
            return;
        }
        this.reporter = reporter;
        // Uses the location read in loadEvents, so loadEvents must run before this callback.
        interactor.getActiveEvents(reporter, myLocation, this);
    }

    @Override
    public void onGetActiveEventSuccess(Event event) {
        // An event already listed is replaced at its index. For example, an update to the event at
        // position 2 stays at 2 and still matches the adapter's row.
        int index = indexOf(event.getId());
        if (index >= 0) {
            events.set(index, event);
        } else {
            events.add(event);
        }
        // Keeps the open chat's event current, so onStartBroadcastingClicked sees its latest
        // active flag.
        if (chatEvent != null && chatEvent.getId().equals(event.getId())) {
            chatEvent = event;
        }
        getViewState().showActiveEvents(event);
        // Each arrival retries the pending push event.
        openPendingEvent();
    }

    @Override
    public void onEventRemoved(String eventId) {
        SnappLog.INSTANCE.log("MapsPresenter-> onEventRemoved-> " + eventId);
        // The open chat's event is marked inactive before it leaves the list, so the chat stays
        // readable but closed to input.
        if (chatEvent != null && chatEvent.getId().equals(eventId)) {
            chatEvent.setIsActive(false);
            getViewState().showNotActiveEvent(chatEvent);
        }
        int index = indexOf(eventId);
        if (index < 0) return;
        events.remove(index);
        getViewState().removeClosedEvent(eventId);
        // An emptied list counts as "no events" only after the geo query is ready. Before that,
        // more events may still arrive.
        if (events.isEmpty() && isGeoQueryReady) {
            getViewState().noAvailableEvents();
        }
    }

    @Override
    public void onGetActiveEventsError(String error) {
        SnappLog.INSTANCE.log("MapsPresenter-> onGetActiveEventsError-> " + error);
    }

    @Override
    public void onGeoQueryReady() {
        isGeoQueryReady = true;
        // Events may already have arrived before the query was ready. The empty notice is shown
        // only if none did.
        if (events.isEmpty()) {
            getViewState().noAvailableEvents();
        }
    }

    @Override
    public void onEventCreatedSuccess(String eventId) {
        getViewState().closeEventCreator();
        getViewState().onEventCreatedSuccess(eventId);
    }

    @Override
    public void onGetMessages(ArrayList<EventChatMessage> messages) {
        // Messages that arrive after the chat was closed are dropped.
        if (chatEvent != null) {
            getViewState().showChatMessages(messages);
        }
    }

    @Override
    public void onUploadProgress(int progress) {
        getViewState().setUploadProgress(progress);
    }

    @Override
    public void onUploadSuccess() {
        getViewState().hideUploadProgress();
    }

    @Override
    public void onUploadCanceled() {
        getViewState().cancelingUpload();
    }

    @Override
    public void onUploadError(String error) {
        getViewState().onUploadToAwsError(error);
    }

    @Override
    public void onDestroy() {
        // Removes the listeners before MvpPresenter's own teardown runs.
        interactor.removeFirebaseListeners();
        super.onDestroy();
    }
}
