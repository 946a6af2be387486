/*
 * Routes map-screen UI instructions from a presenter to the attached IMapsView instances through
 * the Moxy view-state mechanism. Each interface method wraps its arguments in a ViewCommand
 * subclass and hands it to viewCommands before touching any view. It then calls the same method
 * directly on every currently attached view. The nested command classes store the arguments in
 * final fields so that apply can repeat the exact call on a view later. Every command is
 * registered with OneExecutionStateStrategy, so a call is delivered once to whichever views are
 * attached, or held until a view attaches.
 */
package tv.velvatra.lib.mapApp.presentation.map.view;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

import tv.velvatra.lib.databaseTypes.Event;
import tv.velvatra.lib.databaseTypes.EventChatMessage;

/**
 * Stands in for the real view: presenters call IMapsView methods on this object, and it decides
 * whether to forward them now or keep them for a view that attaches later. The views set and
 * viewCommands queue come from MvpViewState and are shared by every method below.
 */
public class IMapsView$$State extends MvpViewState<IMapsView> implements IMapsView {

    /**
     * Every override in this class follows the same four steps as this one: build command,
     * beforeApply, bail out if no view, forward to each view, afterApply. A new IMapsView method
     * needs both an override here and a matching command class, or the interface is left
     * unimplemented.
     */
    @Override
    public void cancelingUpload() {
        CancelingUploadCommand command = new CancelingUploadCommand();
        // beforeApply runs before the view check on purpose: under OneExecutionStateStrategy it
        // puts the command into the queue, so when no view is attached the call is kept and
        // replayed on attach instead of being dropped.
        viewCommands.beforeApply(command);

        // With no view attached the method stops after queueing, and afterApply is skipped, so the
        // command stays pending until a view attaches and receives it through apply.
        if (hasNotView()) {
            return;
        }

        // Forwards directly rather than through command.apply; the result is the same call with
        // the same arguments, once per attached view.
        for (IMapsView value : views) {
            value.cancelingUpload();
        }
        // Runs only after every attached view has received the call; under
        // OneExecutionStateStrategy this takes the command back out of the queue, so a view that
        // attaches later does not see it again.
        viewCommands.afterApply(command);
    }

    @Override
    public void closeChat() {
        CloseChatCommand command = new CloseChatCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (IMapsView value : views) {
            value.closeChat();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void closeEventCreator() {
        CloseEventCreatorCommand command = new CloseEventCreatorCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (IMapsView value : views) {
            value.closeEventCreator();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void createBlueDot(LatLng latLng) {
        // The LatLng is captured as given; a null position is stored and forwarded unchanged,
        // since nothing here checks it.
        CreateBlueDotCommand command = new CreateBlueDotCommand(latLng);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (IMapsView value : views) {
            value.createBlueDot(latLng);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void hideBadge() {
        HideBadgeCommand command = new HideBadgeCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (IMapsView value : views) {
            value.hideBadge();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void hideDialog() {
        HideDialogCommand command = new HideDialogCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (IMapsView value : views) {
            value.hideDialog();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void hideUploadProgress() {
        HideUploadProgressCommand command = new HideUploadProgressCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (IMapsView value : views) {
            value.hideUploadProgress();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void noAvailableEvents() {
        NoAvailableEventsCommand command = new NoAvailableEventsCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (IMapsView value : views) {
            value.noAvailableEvents();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void onEventCreatedSuccess(String eventId) {
        // The event id passed in is what a view replaying this command later will receive, so a
        // success notice raised while no view is attached still reaches the next view to attach.
        OnEventCreatedSuccessCommand command = new OnEventCreatedSuccessCommand(eventId);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (IMapsView value : views) {
            value.onEventCreatedSuccess(eventId);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void onUploadToAwsError(String errorMsg) {
        // An upload error raised while the screen has no view is not lost: the message sits in the
        // queued command until a view attaches.
        OnUploadToAwsErrorCommand command = new OnUploadToAwsErrorCommand(errorMsg);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (IMapsView value : views) {
            value.onUploadToAwsError(errorMsg);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void openNewEventDetails() {
        OpenNewEventDetailsCommand command = new OpenNewEventDetailsCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (IMapsView value : views) {
            value.openNewEventDetails();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void removeClosedEvent(String eventUid) {
        RemoveClosedEventCommand command = new RemoveClosedEventCommand(eventUid);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (IMapsView value : views) {
            value.removeClosedEvent(eventUid);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void setNewEventPublicPrivate(int btnId) {
        // btnId is passed through as a plain int; nothing here limits which values are accepted.
        SetNewEventPublicPrivateCommand command = new SetNewEventPublicPrivateCommand(btnId);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (IMapsView value : views) {
            value.setNewEventPublicPrivate(btnId);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void setUploadProgress(int progress) {
        // Each progress update becomes its own command. While no view is attached the updates pile
        // up as separate queued commands, and a view that attaches later receives all of them in
        // order, not just the latest value.
        SetUploadProgressCommand command = new SetUploadProgressCommand(progress);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (IMapsView value : views) {
            value.setUploadProgress(progress);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showActiveEvents(Event event) {
        // The Event reference is held by the command until it is delivered, so changes made to
        // that object before delivery show up in what the view receives.
        ShowActiveEventsCommand command = new ShowActiveEventsCommand(event);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (IMapsView value : views) {
            value.showActiveEvents(event);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showCameraAction() {
        ShowCameraActionCommand command = new ShowCameraActionCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (IMapsView value : views) {
            value.showCameraAction();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showCancelUploadDialog(View.OnClickListener positiveCallback, View.OnClickListener negativeCallback) {
        // Both click listeners are kept in the command, so a dialog requested while no view is
        // attached is shown with those same callbacks once a view attaches.
        ShowCancelUploadDialogCommand command = new ShowCancelUploadDialogCommand(positiveCallback, negativeCallback);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (IMapsView value : views) {
            value.showCancelUploadDialog(positiveCallback, negativeCallback);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showChat(int pos) {
        // The argument named pos here is stored in the command field called position; both carry
        // the same int.
        ShowChatCommand command = new ShowChatCommand(pos);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (IMapsView value : views) {
            value.showChat(pos);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showChatMessages(ArrayList<EventChatMessage> list) {
        // The list is handed to the command as the same ArrayList instance, so entries added or
        // removed before a delayed delivery are visible to the view that finally receives it.
        ShowChatMessagesCommand command = new ShowChatMessagesCommand(list);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (IMapsView value : views) {
            value.showChatMessages(list);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showMyLocation() {
        ShowMyLocationCommand command = new ShowMyLocationCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (IMapsView value : views) {
            value.showMyLocation();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showNotActiveEvent(Event event) {
        // Same flow as showActiveEvents, with its own command type, so the two requests are queued
        // and delivered independently of each other.
        ShowNotActiveEventCommand command = new ShowNotActiveEventCommand(event);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (IMapsView value : views) {
            value.showNotActiveEvent(event);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void startAffiliateLogin() {
        // Like every other method here, a login request made with no view attached is held and
        // started by the first view that attaches.
        StartAffiliateLoginCommand command = new StartAffiliateLoginCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (IMapsView value : views) {
            value.startAffiliateLogin();
        }
        viewCommands.afterApply(command);
    }

    /**
     * Each nested command pairs a tag with a strategy class and knows how to repeat one IMapsView
     * call; the queue uses apply to deliver pending commands to a view that attaches.
     */
    public class ShowMyLocationCommand extends ViewCommand<IMapsView> {
        ShowMyLocationCommand() {
            // The tag is the interface method name; OneExecutionStateStrategy decides how long the
            // command stays queued, here only until it has been delivered once.
            super("showMyLocation", OneExecutionStateStrategy.class);
        }

        /**
         * Called when the command is replayed from the queue; it makes the same call the outer
         * method makes on attached views.
         */
        @Override
        public void apply(IMapsView mvpView) {
            mvpView.showMyLocation();
        }
    }

    public class ShowActiveEventsCommand extends ViewCommand<IMapsView> {
        /**
         * Public and final so the queued command keeps the exact Event it was created with; apply
         * reads nothing else.
         */
        public final Event event;

        ShowActiveEventsCommand(Event event) {
            super("showActiveEvents", OneExecutionStateStrategy.class);
            this.event = event;
        }

        @Override
        public void apply(IMapsView mvpView) {
            mvpView.showActiveEvents(event);
        }
    }

    public class ShowChatCommand extends ViewCommand<IMapsView> {
        /**
         * Receives the pos argument of showChat; the name differs but the value is identical.
         */
        public final int position;

        ShowChatCommand(int position) {
            super("showChat", OneExecutionStateStrategy.class);
            this.position = position;
        }

        @Override
        public void apply(IMapsView mvpView) {
            mvpView.showChat(position);
        }
    }

    public class CloseChatCommand extends ViewCommand<IMapsView> {
        CloseChatCommand() {
            super("closeChat", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(IMapsView mvpView) {
            mvpView.closeChat();
        }
    }

    public class ShowChatMessagesCommand extends ViewCommand<IMapsView> {
        /**
         * Holds the caller's list object itself; the constructor assigns it without making a copy.
         */
        public final ArrayList<EventChatMessage> list;

        ShowChatMessagesCommand(ArrayList<EventChatMessage> list) {
            super("showChatMessages", OneExecutionStateStrategy.class);
            this.list = list;
        }

        @Override
        public void apply(IMapsView mvpView) {
            mvpView.showChatMessages(list);
        }
    }

    public class ShowCameraActionCommand extends ViewCommand<IMapsView> {
        ShowCameraActionCommand() {
            super("showCameraAction", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(IMapsView mvpView) {
            mvpView.showCameraAction();
        }
    }

    public class RemoveClosedEventCommand extends ViewCommand<IMapsView> {
        /**
         * Filled from the eventUid parameter of removeClosedEvent, so the same string travels
         * under a different name.
         */
        public final String eventId;

        RemoveClosedEventCommand(String eventId) {
            super("removeClosedEvent", OneExecutionStateStrategy.class);
            this.eventId = eventId;
        }

        @Override
        public void apply(IMapsView mvpView) {
            mvpView.removeClosedEvent(eventId);
        }
    }

    public class SetUploadProgressCommand extends ViewCommand<IMapsView> {
        /**
         * One field per update; queued commands each keep their own value, so a view attaching
         * later sees the whole sequence of progress values.
         */
        public final int progress;

        SetUploadProgressCommand(int progress) {
            super("setUploadProgress", OneExecutionStateStrategy.class);
            this.progress = progress;
        }

        @Override
        public void apply(IMapsView mvpView) {
            mvpView.setUploadProgress(progress);
        }
    }

    public class ShowCancelUploadDialogCommand extends ViewCommand<IMapsView> {
        /**
         * Listeners stay referenced by this command for as long as it sits in the queue waiting
         * for a view.
         */
        public final View.OnClickListener positiveCallback;
        public final View.OnClickListener negativeCallback;

        /**
         * Both callbacks are stored in argument order, positive first, and apply passes them back
         * in that same order.
         */
        ShowCancelUploadDialogCommand(View.OnClickListener positiveCallback, View.OnClickListener negativeCallback) {
            super("showCancelUploadDialog", OneExecutionStateStrategy.class);
            this.positiveCallback = positiveCallback;
            this.negativeCallback = negativeCallback;
        }

        @Override
        public void apply(IMapsView mvpView) {
            mvpView.showCancelUploadDialog(positiveCallback, negativeCallback);
        }
    }

    public class HideDialogCommand extends ViewCommand<IMapsView> {
        HideDialogCommand() {
            super("hideDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(IMapsView mvpView) {
            mvpView.hideDialog();
        }
    }

    public class HideUploadProgressCommand extends ViewCommand<IMapsView> {
        HideUploadProgressCommand() {
            super("hideUploadProgress", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(IMapsView mvpView) {
            mvpView.hideUploadProgress();
        }
    }

    public class StartAffiliateLoginCommand extends ViewCommand<IMapsView> {
        StartAffiliateLoginCommand() {
            super("startAffiliateLogin", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(IMapsView mvpView) {
            mvpView.startAffiliateLogin();
        }
    }

    public class OpenNewEventDetailsCommand extends ViewCommand<IMapsView> {
        OpenNewEventDetailsCommand() {
            super("openNewEventDetails", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(IMapsView mvpView) {
            mvpView.openNewEventDetails();
        }
    }

    public class CloseEventCreatorCommand extends ViewCommand<IMapsView> {
        CloseEventCreatorCommand() {
            super("closeEventCreator", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(IMapsView mvpView) {
            mvpView.closeEventCreator();
        }
    }

    public class SetNewEventPublicPrivateCommand extends ViewCommand<IMapsView> {
        /**
         * Kept as the int supplied to setNewEventPublicPrivate and replayed unchanged.
         */
        public final int btnId;

        SetNewEventPublicPrivateCommand(int btnId) {
            super("setNewEventPublicPrivate", OneExecutionStateStrategy.class);
            this.btnId = btnId;
        }

        @Override
        public void apply(IMapsView mvpView) {
            mvpView.setNewEventPublicPrivate(btnId);
        }
    }

    public class CreateBlueDotCommand extends ViewCommand<IMapsView> {
        /**
         * Stored so that a blue dot requested before any view attaches is drawn at that same
         * position on the first view.
         */
        public final LatLng latLng;

        CreateBlueDotCommand(LatLng latLng) {
            super("createBlueDot", OneExecutionStateStrategy.class);
            this.latLng = latLng;
        }

        @Override
        public void apply(IMapsView mvpView) {
            mvpView.createBlueDot(latLng);
        }
    }

    public class CancelingUploadCommand extends ViewCommand<IMapsView> {
        /**
         * Carries no data: replaying it simply calls cancelingUpload on the view.
         */
        CancelingUploadCommand() {
            super("cancelingUpload", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(IMapsView mvpView) {
            mvpView.cancelingUpload();
        }
    }

    public class NoAvailableEventsCommand extends ViewCommand<IMapsView> {
        NoAvailableEventsCommand() {
            super("noAvailableEvents", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(IMapsView mvpView) {
            mvpView.noAvailableEvents();
        }
    }

    public class OnEventCreatedSuccessCommand extends ViewCommand<IMapsView> {
        /**
         * Replayed to a view that attaches after the event was created, so that view still learns
         * the new event id.
         */
        public final String eventId;

        OnEventCreatedSuccessCommand(String eventId) {
            super("onEventCreatedSuccess", OneExecutionStateStrategy.class);
            this.eventId = eventId;
        }

        @Override
        public void apply(IMapsView mvpView) {
            mvpView.onEventCreatedSuccess(eventId);
        }
    }

    public class ShowNotActiveEventCommand extends ViewCommand<IMapsView> {
        public final Event event;

        ShowNotActiveEventCommand(Event event) {
            super("showNotActiveEvent", OneExecutionStateStrategy.class);
            this.event = event;
        }

        @Override
        public void apply(IMapsView mvpView) {
            mvpView.showNotActiveEvent(event);
        }
    }

    public class HideBadgeCommand extends ViewCommand<IMapsView> {
        HideBadgeCommand() {
            super("hideBadge", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(IMapsView mvpView) {
            mvpView.hideBadge();
        }
    }

    public class OnUploadToAwsErrorCommand extends ViewCommand<IMapsView> {
        /**
         * Keeps the upload error text so a view attaching later can show the same message.
         */
        public final String errorMsg;

        OnUploadToAwsErrorCommand(String errorMsg) {
            // Tag and strategy match every other command in this class; only the tag string and
            // the stored message differ.
            super("onUploadToAwsError", OneExecutionStateStrategy.class);
            this.errorMsg = errorMsg;
        }

        @Override
        public void apply(IMapsView mvpView) {
            mvpView.onUploadToAwsError(errorMsg);
        }
    }
}
