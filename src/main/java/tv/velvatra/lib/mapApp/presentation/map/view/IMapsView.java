/*
 * Lists the map screen's view commands, which MapsPresenter sends through its view state. Every
 * method uses OneExecutionStateStrategy. Moxy therefore runs each command once, on the attached
 * view or on the next one to attach, and never replays it later, for example after a rotation.
 * Anything that must outlast that single run has to be kept in the activity or the presenter.
 */
package tv.velvatra.lib.mapApp.presentation.map.view;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import moxy.MvpView;
import moxy.viewstate.strategy.OneExecutionStateStrategy;
import moxy.viewstate.strategy.StateStrategyType;

import tv.velvatra.lib.databaseTypes.Event;
import tv.velvatra.lib.databaseTypes.EventChatMessage;

public interface IMapsView extends MvpView {

    @StateStrategyType(OneExecutionStateStrategy.class)
    void showMyLocation();

    @StateStrategyType(OneExecutionStateStrategy.class)
    void showActiveEvents(Event event);

    /**
     * pos is an index into the presenter's events list. The view reads the same position from its
     * adapter, so both must keep the same order.
     */
    @StateStrategyType(OneExecutionStateStrategy.class)
    void showChat(int pos);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void closeChat();

    @StateStrategyType(OneExecutionStateStrategy.class)
    void showChatMessages(ArrayList<EventChatMessage> list);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void showCameraAction();

    /**
     * Takes an event id, not a list position.
     */
    @StateStrategyType(OneExecutionStateStrategy.class)
    void removeClosedEvent(String eventUid);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void setUploadProgress(int progress);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void showCancelUploadDialog(View.OnClickListener positiveCallback, View.OnClickListener negativeCallback);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void hideDialog();

    @StateStrategyType(OneExecutionStateStrategy.class)
    void hideUploadProgress();

    @StateStrategyType(OneExecutionStateStrategy.class)
    void startAffiliateLogin();

    @StateStrategyType(OneExecutionStateStrategy.class)
    void openNewEventDetails();

    @StateStrategyType(OneExecutionStateStrategy.class)
    void closeEventCreator();

    /**
     * btnId is the view id of the generic dialog button that was clicked. R.id.btnDismiss means
     * the event is private.
     */
    @StateStrategyType(OneExecutionStateStrategy.class)
    void setNewEventPublicPrivate(int btnId);

    /**
     * Draws the reporter's location marker at the location the presenter read from prefs.
     */
    @StateStrategyType(OneExecutionStateStrategy.class)
    void createBlueDot(LatLng latLng);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void cancelingUpload();

    @StateStrategyType(OneExecutionStateStrategy.class)
    void noAvailableEvents();

    @StateStrategyType(OneExecutionStateStrategy.class)
    void onEventCreatedSuccess(String eventId);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void showNotActiveEvent(Event event);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void hideBadge();

    @StateStrategyType(OneExecutionStateStrategy.class)
    void onUploadToAwsError(String errorMsg);
}
