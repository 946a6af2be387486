/*
 * Hosts the map screen as MapsPresenter's Moxy view. onCreate builds the dependency graph if
 * needed, inflates the layout, and adds the map fragment and the events sheet. Events are loaded
 * once, after location permission is granted or denied. Presenter commands come in through the
 * IMapsView methods and update the events adapter, the map markers and the chat or new-event
 * sheets. Markers are keyed by event id. The adapter remains the source of events when the map
 * becomes ready later. Picked files wait in filesToUpload until a permission answer arrives, then
 * go to UploadingMediaService.
 */
package tv.velvatra.lib.mapApp.presentation.map.view;

import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.Unit;
import moxy.presenter.InjectPresenter;

import tv.velvatra.lib.R;
import tv.velvatra.lib.VelvatraSDK;
import tv.velvatra.lib.callbacks.IEventIdErrorCallback;
import tv.velvatra.lib.databaseTypes.Event;
import tv.velvatra.lib.databaseTypes.EventChatMessage;
import tv.velvatra.lib.databinding.ActivityMapsBinding;
import tv.velvatra.lib.databinding.BottomSheetChatBinding;
import tv.velvatra.lib.databinding.BottomSheetEventsBinding;
import tv.velvatra.lib.databinding.BottomSheetNewEventBinding;
import tv.velvatra.lib.databinding.GenericDialogViewBinding;
import tv.velvatra.lib.databinding.MapIconBinding;
import tv.velvatra.lib.helpers.PermissionsHelper;
import tv.velvatra.lib.interfaces.IGeoLocationAddressCallback;
import tv.velvatra.lib.managers.VelvatraLocationManager;
import tv.velvatra.lib.managers.VelvatraSDKInternal;
import tv.velvatra.lib.mapApp.di.application.AppInjector;
import tv.velvatra.lib.mapApp.presentation.map.presenter.MapsPresenter;
import tv.velvatra.lib.mapApp.presentation.settings.view.SettingsActivity;
import tv.velvatra.lib.pojos.NoEventsObject;
import tv.velvatra.lib.pojos.PushObject;
import tv.velvatra.lib.pojos.UploadVideoObject;
import tv.velvatra.lib.services.UploadingMediaService;
import tv.velvatra.lib.ui.activities.BasePermissionsActivity;
import tv.velvatra.lib.ui.adapters.ChatMessageAdapter;
import tv.velvatra.lib.ui.adapters.EventsAdapter;
import tv.velvatra.lib.util.FirebaseUtil;
import tv.velvatra.lib.util.FrontActivityManager;
import tv.velvatra.lib.util.GeneralMethods;
import tv.velvatra.lib.util.IntentExtras;
import tv.velvatra.stream.firebase.utils.SnappLog;

/**
 * The SDK's main screen: the map with the reporter's location and the events as markers, and
 * over it one bottom sheet at a time: the event list, an event's chat, or the new-event form.
 * Google Maps draws only where Play services run; the sheets work without it.
 */
public class MapsActivity extends BasePermissionsActivity implements IMapsView, OnMapReadyCallback {

    /**
     * Request code for the file picker. onActivityResult ignores results that carry any other
     * code.
     */
    private static final int REQUEST_CODE_PICK_FILES = 171;

    /**
     * Usable only after super.onCreate, which creates the presenter and binds it here.
     */
    @InjectPresenter
    MapsPresenter presenter;

    private ActivityMapsBinding binding;

    private BottomSheetEventsBinding eventsBinding;

    /**
     * Inflated on the first showChat and null until then, which is why onBackPressed and showSheet
     * check it.
     */
    private BottomSheetChatBinding chatBinding;

    /**
     * Inflated on the first openNewEventDetails and null until then.
     */
    private BottomSheetNewEventBinding newEventBinding;

    private EventsAdapter eventsAdapter;

    /**
     * Holds at most one dialog, because showGenericDialog dismisses the previous one before
     * creating another.
     */
    private AlertDialog genericDialog;

    /**
     * Null until onMapReady. The marker and camera methods do nothing while it is null.
     */
    private GoogleMap googleMap;

    /**
     * drawBlueDot removes and re-adds this marker rather than moving it.
     */
    private Marker blueDot;

    /**
     * The last location sent by the presenter. It is kept so onMapReady can draw the dot if the
     * map loads after the location arrives.
     */
    private LatLng myLatLng;

    /**
     * Maps each event id to its marker, so updates and removals find the marker they must replace.
     */
    private final HashMap<String, Marker> markers = new HashMap<>();
    /** The two marker icons, for global (true) and other events, each drawn once. */
    private final HashMap<Boolean, BitmapDescriptor> eventIcons = new HashMap<>();

    /**
     * Empty when not logged in. The presenter reads an empty id as "no reporter".
     */
    private String reporterId;

    /**
     * Id of the event whose chat is open, or null when no chat is open. It is passed to
     * FrontActivityManager while the activity is resumed.
     */
    private String chatEventId;

    /**
     * Both the grant and deny paths call loadEvents, as do repeated permission checks. This flag
     * makes the presenter load only once.
     */
    private boolean isEventsLoaded = false;

    /**
     * Picked files are held here until the permission callback with code 161 starts them.
     */
    private ArrayList<UploadVideoObject> filesToUpload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A notification's tap can start the map in a new process, before anything built the
        // graph that the presenter, made in super.onCreate, injects from.
        if (AppInjector.getComponent() == null) {
            AppInjector.buildComponent(getApplicationContext());
        }
        super.onCreate(savedInstanceState);
        binding = ActivityMapsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // When logged out, reporterId is empty. The presenter then requests no events, and adding
        // an event leads to login instead.
        boolean isLoggedIn = VelvatraSDK.INSTANCE.isVelvatraUserLogin(this);
        reporterId = isLoggedIn ? FirebaseUtil.getInstance(this).getCurrentReporterUid() : "";

        initMap();
        initEventsSheet();
        // The same icon shows settings when logged in and login otherwise. setViewsClickListeners
        // gives it the matching action.
        binding.loginIcon.setImageResource(isLoggedIn ? R.drawable.ic_settings : R.drawable.ic_login);
        binding.imgBackToHostApp.setVisibility(VelvatraSDKInternal.INSTANCE.isAllowVelvatraDismissal(this) ? View.VISIBLE : View.GONE);
        setViewsClickListeners(isLoggedIn);

        // 150 is the code this class uses for location permission. If the permission is already
        // held, the grant path runs at once.
        if (PermissionsHelper.INSTANCE.hasLocationPermissions(this)) {
            doAfterPermissionsGranted(150);
        } else {
            askLocationPermissionsDialog();
        }
        // Runs after super.onCreate has bound the presenter. The pushed event opens as soon as it
        // is listed.
        showPushEvent(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the open chat again on resume, since onPause clears it.
        FrontActivityManager.INSTANCE.setChatActivityRunningWithChat(chatEventId);
    }

    @Override
    protected void onPause() {
        FrontActivityManager.INSTANCE.setChatActivityRunningWithChat(null);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // A sheet that has a parent is the one currently shown. Back closes the chat or the
        // new-event form first, and only otherwise leaves the activity.
        if (chatBinding != null && chatBinding.getRoot().getParent() != null) {
            presenter.onCloseChatClicked();
        } else if (newEventBinding != null && newEventBinding.getRoot().getParent() != null) {
            presenter.onCloseEventCreatorClicked();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * A tapped chat or invite push names its event in the PushObject that NotificationHelper puts.
     */
    private void showPushEvent(Intent intent) {
        PushObject pushObject = intent.getParcelableExtra(IntentExtras.PUSH_OBJECT);
        if (pushObject == null) return;
        String eventId = null;
        // If a push carries both objects, the chat message's event wins over the invite's.
        if (pushObject.getChatMessageObject() != null) {
            eventId = pushObject.getChatMessageObject().getEventId();
        } else if (pushObject.getInvitePushObject() != null) {
            eventId = pushObject.getInvitePushObject().getEventId();
        }
        SnappLog.INSTANCE.log("MapsActivity-> showPushEvent-> eventId: " + eventId);
        if (eventId != null) {
            presenter.showEvent(eventId);
        }
    }

    private void initMap() {
        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        // commitNow adds the map fragment immediately instead of in a later frame.
        getSupportFragmentManager().beginTransaction().replace(R.id.mapContainer, mapFragment).commitNow();
        mapFragment.getMapAsync(this);
    }

    private void initEventsSheet() {
        eventsBinding = BottomSheetEventsBinding.inflate(getLayoutInflater(), binding.rootLayout, false);
        // The adapter gives a row position, and the presenter resolves it in its own list, so the
        // two lists must hold events in the same order.
        eventsAdapter = new EventsAdapter(this, pos -> {
            presenter.onEventClicked(pos);
            return Unit.INSTANCE;
        });
        eventsBinding.eventList.setLayoutManager(new LinearLayoutManager(this));
        eventsBinding.eventList.setAdapter(eventsAdapter);
        // The events sheet is shown first, and the other sheets fall back to it when they close.
        showSheet(eventsBinding.getRoot());
    }

    private void setViewsClickListeners(boolean isLoggedIn) {
        binding.locateIcon.setOnClickListener(v -> presenter.onLocateClicked());
        binding.addEventBtn.setOnClickListener(v -> presenter.onAddEventClicked());
        binding.imgBackToHostApp.setOnClickListener(v -> finish());
        binding.frontUploadingProgressWrapper.setOnClickListener(v -> presenter.onUploadProgressClicked());
        // isLoggedIn is fixed when the activity is created. When logged in, the icon opens
        // settings and finishes this screen.
        binding.loginIcon.setOnClickListener(v -> {
            if (isLoggedIn) {
                startActivity(new Intent(this, SettingsActivity.class));
                finish();
            } else {
                presenter.onLoginClicked();
            }
        });
    }

    /**
     * The sheets share the bottom of rootLayout, so showing one takes the others away.
     */
    private void showSheet(View sheet) {
        // Sheets that are not inflated yet appear as null, and the loop skips them.
        for (View other : new View[]{
                eventsBinding.getRoot(),
                chatBinding == null ? null : chatBinding.getRoot(),
                newEventBinding == null ? null : newEventBinding.getRoot()}) {
            if (other != null && other != sheet && other.getParent() != null) {
                ((ViewGroup) other.getParent()).removeView(other);
            }
        }
        // A view can only be added while it has no parent, because ViewGroup rejects a view that
        // already has one. The check stops the same sheet being added twice.
        if (sheet.getParent() == null) {
            binding.rootLayout.addView(sheet);
        }
    }

    private void loadEvents() {
        if (isEventsLoaded) return;
        isEventsLoaded = true;
        presenter.loadEvents(reporterId);
    }

    //region Permissions

    @Override
    public void doAfterPermissionsGranted(int grantedPermissionCode) {
        // The SDK's location service starts only if SDK init succeeded. Events load either way.
        if (grantedPermissionCode == 150) {
            if (VelvatraSDK.INSTANCE.isVelvatraInitSuccess()) {
                VelvatraSDKInternal.INSTANCE.startLocationService();
            }
            loadEvents();
        } else if (grantedPermissionCode == 161 && filesToUpload != null) {
            startUpload(filesToUpload);
            filesToUpload = null;
        }
    }

    @Override
    public void doAfterPermissionDenied(int deniedPermissionCode) {
        // Without location the affiliate's global and the reporter's private events still list.
        if (deniedPermissionCode == 150) {
            loadEvents();
        }
    }

    @Override
    public void doWhenPermissionStatusMightChanged() {
        // Runs the grant path if location is now allowed, for example after the user returns from
        // system settings. The isEventsLoaded flag stops events from loading twice.
        if (PermissionsHelper.INSTANCE.hasLocationPermissions(this)) {
            doAfterPermissionsGranted(150);
        }
    }

    //endregion

    //region Map

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        // The tag is the event id that addMarker set. Returning true consumes the tap, so the map
        // does not open its default info window or move its camera.
        googleMap.setOnMarkerClickListener(marker -> {
            presenter.onEventClicked(eventsAdapter.indexOf((String) marker.getTag()));
            return true;
        });
        drawBlueDot();
        // Events that arrived before the map was ready exist only in the adapter. Looping over
        // them here adds their missing markers.
        for (Event event : eventsAdapter.getEvents()) {
            addMarker(event);
        }
    }

    private void drawBlueDot() {
        // Both onMapReady and createBlueDot call this method. Whichever of the map and the
        // location comes second draws the dot.
        if (googleMap == null || myLatLng == null) return;
        if (blueDot != null) blueDot.remove();
        blueDot = googleMap.addMarker(new MarkerOptions()
                .position(myLatLng)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
    }

    private void addMarker(Event event) {
        // An event without a location stays in the list but gets no marker.
        if (googleMap == null || event.getLocation() == null) return;
        // Removing any old marker first keeps one marker per event id when an update arrives.
        removeMarker(event.getId());
        // The first global event builds the global icon, and every later global event reuses it.
        // Non-global events share the other icon the same way.
        BitmapDescriptor icon = eventIcons.get(event.getIsGlobal());
        if (icon == null) {
            icon = BitmapDescriptorFactory.fromBitmap(eventIcon(event.getIsGlobal()));
            eventIcons.put(event.getIsGlobal(), icon);
        }
        Marker marker = googleMap.addMarker(new MarkerOptions()
                .position(new LatLng(event.getLocation().getLat(), event.getLocation().getLng()))
                .title(event.getName())
                .icon(icon));
        // If addMarker returns null, the event gets no entry in markers.
        if (marker != null) {
            marker.setTag(event.getId());
            markers.put(event.getId(), marker);
        }
    }

    private void removeMarker(String eventId) {
        Marker marker = markers.remove(eventId);
        if (marker != null) marker.remove();
    }

    private Bitmap eventIcon(boolean global) {
        // Non-global events keep the layout's default image. Only global events swap in the global
        // drawable.
        MapIconBinding icon = MapIconBinding.inflate(getLayoutInflater());
        if (global) {
            icon.iconImage.setImageResource(R.drawable.ic_global_event);
        }
        View root = icon.getRoot();
        // UNSPECIFIED lets the view take its natural size. layout then fixes its bounds at that
        // size, so draw fills a bitmap of exactly those dimensions.
        root.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(root.getMeasuredWidth(), root.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    public void createBlueDot(LatLng latLng) {
        myLatLng = latLng;
        drawBlueDot();
    }

    @Override
    public void showMyLocation() {
        if (googleMap != null && myLatLng != null) {
            // Zoom 12 centres the camera on the reporter. Nothing happens before both the map and
            // the location are known.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, 12f));
        }
    }

    //endregion

    //region Events

    @Override
    public void showActiveEvents(Event event) {
        // The list row and the marker change together. The marker appears only once the map is
        // ready, and onMapReady covers the events added earlier.
        eventsAdapter.addOrUpdate(event);
        addMarker(event);
    }

    @Override
    public void removeClosedEvent(String eventUid) {
        eventsAdapter.remove(eventUid);
        removeMarker(eventUid);
    }

    @Override
    public void noAvailableEvents() {
        // The adapter shows this title and subtitle as its empty state.
        eventsAdapter.setNoEvents(new NoEventsObject(getString(R.string.velvatra_no_events_title), getString(R.string.velvatra_no_events_subtitle)));
    }

    @Override
    public void hideBadge() {
        // The rows show no unread count (the database keeps none for the reporter), so no badge
        // is up to hide.
    }

    //endregion

    //region Chat

    @Override
    public void showChat(int pos) {
        // pos comes from the presenter's list and is read from the adapter here, which relies on
        // both holding events in the same order.
        Event event = eventsAdapter.getEvent(pos);
        chatEventId = event.getId();
        // Reported immediately, so the open chat is known without waiting for onResume.
        FrontActivityManager.INSTANCE.setChatActivityRunningWithChat(chatEventId);
        // Click listeners are set only on first inflation. Later chats reuse the same views.
        if (chatBinding == null) {
            chatBinding = BottomSheetChatBinding.inflate(getLayoutInflater(), binding.rootLayout, false);
            chatBinding.chatMessagesList.setLayoutManager(new LinearLayoutManager(this));
            chatBinding.imgCloseChat.setOnClickListener(v -> presenter.onCloseChatClicked());
            chatBinding.sendMessage.setOnClickListener(v -> {
                presenter.sendMessage(chatBinding.newMessageTxt.getText().toString());
                // The field is cleared whatever the presenter does with the text, including blank
                // text that it ignores.
                chatBinding.newMessageTxt.setText("");
            });
            chatBinding.imgUploadFiles.setOnClickListener(v -> pickFiles());
            chatBinding.uploadingProgressWrapper.setOnClickListener(v -> presenter.onUploadProgressClicked());
            chatBinding.startBroadcastingBtn.setOnClickListener(v -> presenter.onStartBroadcastingClicked());
        }
        chatBinding.tvChatEventName.setText(event.getName());
        chatBinding.tvChatEventLocation.setText(event.getLocation() == null ? null : event.getLocation().getFullName());
        // Resets the views that showNotActiveEvent may have turned off for an earlier event.
        chatBinding.tvEventNotActive.setVisibility(View.GONE);
        chatBinding.broadcastLayout.setVisibility(View.VISIBLE);
        chatBinding.newMessageTxt.setEnabled(true);
        // Each chat gets a new adapter, so the previous event's messages never show.
        chatBinding.chatMessagesList.setAdapter(new ChatMessageAdapter(reporterId, this));
        // The chat's upload bar mirrors the main one, and the file button is hidden while an
        // upload runs. For example, a visible main bar gives a visible chat bar and a hidden
        // button.
        chatBinding.uploadingProgressWrapper.setVisibility(binding.frontUploadingProgressWrapper.getVisibility());
        chatBinding.frameUploadFiles.setVisibility(binding.frontUploadingProgressWrapper.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        showSheet(chatBinding.getRoot());
    }

    @Override
    public void showChatMessages(ArrayList<EventChatMessage> list) {
        // Messages that arrive before any chat sheet exists are dropped.
        if (chatBinding == null) return;
        ((ChatMessageAdapter) chatBinding.chatMessagesList.getAdapter()).setMessages(list);
        // Scrolls to the newest message: a list of 5 scrolls to position 4.
        chatBinding.chatMessagesList.scrollToPosition(list.size() - 1);
    }

    @Override
    public void closeChat() {
        chatEventId = null;
        FrontActivityManager.INSTANCE.setChatActivityRunningWithChat(null);
        GeneralMethods.INSTANCE.hideKeyboard(this);
        showSheet(eventsBinding.getRoot());
    }

    /**
     * The chat stays readable; sending, uploading and broadcasting end with the event.
     */
    @Override
    public void showNotActiveEvent(Event event) {
        // Applies only to the event whose chat is open.
        if (chatBinding == null || !event.getId().equals(chatEventId)) return;
        chatBinding.tvEventNotActive.setVisibility(View.VISIBLE);
        chatBinding.broadcastLayout.setVisibility(View.GONE);
        chatBinding.frameUploadFiles.setVisibility(View.GONE);
        chatBinding.newMessageTxt.setEnabled(false);
    }

    @Override
    public void showCameraAction() {
        // Broadcasts for the open chat's event. Both outcomes are only logged.
        VelvatraSDKInternal.INSTANCE.startBroadcasting(this, chatEventId, new IEventIdErrorCallback() {
            @Override
            public void onError() {
                SnappLog.INSTANCE.log("MapsActivity-> showCameraAction-> onError");
            }

            @Override
            public void onSuccess() {
                SnappLog.INSTANCE.log("MapsActivity-> showCameraAction-> onSuccess");
            }
        });
    }

    //endregion

    //region Uploads

    private void pickFiles() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(intent, REQUEST_CODE_PICK_FILES);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request, or missing data leaves filesToUpload as it was.
        if (requestCode != REQUEST_CODE_PICK_FILES || resultCode != RESULT_OK || data == null) return;
        ArrayList<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        // Several picks come back in ClipData. A single pick may come only through getData.
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        filesToUpload = new ArrayList<>();
        for (Uri uri : uris) {
            // Each file is tied to the open chat's event. Objects that fail isValid are dropped.
            UploadVideoObject uploadVideoObject = new UploadVideoObject(uri, uri.toString(), fileName(uri), 0, chatEventId, isImage(uri));
            if (uploadVideoObject.isValid()) {
                filesToUpload.add(uploadVideoObject);
            }
        }
        if (!filesToUpload.isEmpty()) {
            // Nothing uploads yet. The upload starts only when the permission answer reaches
            // doAfterPermissionsGranted.
            askForegroundServiceDataSyncPermissionDialog();
        }
    }

    private String fileName(Uri uri) {
        // try-with-resources closes the cursor. DISPLAY_NAME is the provider's name for the file.
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            SnappLog.INSTANCE.log("MapsActivity-> fileName-> " + e.getMessage());
        }
        // Falls back to the URI's last path segment when the query throws or finds no row.
        return uri.getLastPathSegment();
    }

    private boolean isImage(Uri uri) {
        // Asks the content provider first, then guesses from the file extension. For example, a
        // URI ending in .jpg maps to image/jpeg and counts as an image.
        String type = getContentResolver().getType(uri);
        if (type == null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
        }
        return type != null && type.startsWith("image");
    }

    private void startUpload(ArrayList<UploadVideoObject> files) {
        Intent intent = new Intent(this, UploadingMediaService.class);
        intent.setAction(UploadingMediaService.ACTION_START);
        intent.putParcelableArrayListExtra(UploadingMediaService.UPLOAD_OBJECT, files);
        // The presenter registers its upload callback before the service starts, so the service's
        // progress reports find it registered.
        presenter.onUploadStarted();
        // On Android 8 and later, a service started this way must call startForeground shortly
        // after it starts.
        ContextCompat.startForegroundService(this, intent);
    }

    @Override
    public void setUploadProgress(int progress) {
        // Any progress report shows the bars, including the 0 that onUploadStarted sends.
        binding.frontUploadingProgressWrapper.setVisibility(View.VISIBLE);
        binding.frontUploadingProgress.setProgress(progress);
        if (chatBinding != null) {
            chatBinding.uploadingProgressWrapper.setVisibility(View.VISIBLE);
            chatBinding.uploadingProgress.setProgress(progress);
            chatBinding.frameUploadFiles.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideUploadProgress() {
        binding.frontUploadingProgressWrapper.setVisibility(View.GONE);
        if (chatBinding != null) {
            chatBinding.uploadingProgressWrapper.setVisibility(View.GONE);
            // The file button comes back only if the chat's event is still active.
            chatBinding.frameUploadFiles.setVisibility(chatBinding.tvEventNotActive.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void cancelingUpload() {
        hideUploadProgress();
        Toast.makeText(this, R.string.velvatra_upload_canceled, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onUploadToAwsError(String errorMsg) {
        hideUploadProgress();
        Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showCancelUploadDialog(View.OnClickListener positiveCallback, View.OnClickListener negativeCallback) {
        // The cancel button runs positiveCallback and the keep-uploading button runs
        // negativeCallback, matching what the presenter passes.
        showGenericDialog(getString(R.string.velvatra_dialog_title_cancel_upload), getString(R.string.velvatra_dialog_message_cancel_upload),
                getString(R.string.velvatra_cancel_upload), getString(R.string.velvatra_keep_uploading), positiveCallback, negativeCallback);
    }

    //endregion

    //region Dialogs

    private void showGenericDialog(String title, String body, String action, String dismiss,
                                   View.OnClickListener actionListener, View.OnClickListener dismissListener) {
        // Dismisses any earlier dialog, so only one is ever shown.
        hideDialog();
        GenericDialogViewBinding dialogBinding = GenericDialogViewBinding.inflate(getLayoutInflater());
        dialogBinding.tvTitle.setText(title);
        dialogBinding.tvBody.setText(body);
        dialogBinding.btnAction.setText(action);
        dialogBinding.btnDismiss.setText(dismiss);
        dialogBinding.btnAction.setOnClickListener(actionListener);
        dialogBinding.btnDismiss.setOnClickListener(dismissListener);
        // The inflated view forms the whole dialog. Its buttons act only through the listeners set
        // above.
        genericDialog = new AlertDialog.Builder(this).setView(dialogBinding.getRoot()).create();
        genericDialog.show();
    }

    @Override
    public void hideDialog() {
        if (genericDialog != null) {
            genericDialog.dismiss();
            genericDialog = null;
        }
    }

    //endregion

    //region New event

    @Override
    public void openNewEventDetails() {
        if (newEventBinding == null) {
            newEventBinding = BottomSheetNewEventBinding.inflate(getLayoutInflater(), binding.rootLayout, false);
            newEventBinding.closeEventCreator.setOnClickListener(v -> presenter.onCloseEventCreatorClicked());
            newEventBinding.createEventBtn.setOnClickListener(v -> onCreateEventClicked());
        }
        newEventBinding.newEventName.setText(R.string.velvatra_new_event);
        newEventBinding.eventNameEdit.setText("");
        // The address arrives asynchronously and fills the position field. A failure writes
        // nothing.
        VelvatraLocationManager.INSTANCE.getLocationNameFromLatLang(this, new IGeoLocationAddressCallback() {
            @Override
            public void onAddressName(String shortAddress) {
                newEventBinding.eventPosition.setText(shortAddress);
            }

            @Override
            public void onFailure() {
            }
        });
        showSheet(newEventBinding.getRoot());
    }

    /**
     * A named event asks, in the generic dialog, who may see it.
     */
    private void onCreateEventClicked() {
        String name = newEventBinding.eventNameEdit.getText().toString().trim();
        if (name.isEmpty()) {
            newEventBinding.eventNameEdit.setError(getString(R.string.velvatra_error_event_name));
            return;
        }
        String shortAddress = newEventBinding.eventPosition.getText().toString().trim();
        // Both buttons share one listener, and the presenter tells them apart by the clicked
        // view's id.
        View.OnClickListener listener = v -> presenter.onNewEventPublicPrivateClicked(v.getId(), name, shortAddress);
        showGenericDialog(name, getString(R.string.velvatra_dialog_message_event_privacy),
                getString(R.string.velvatra_public), getString(R.string.velvatra_private), listener, listener);
    }

    @Override
    public void setNewEventPublicPrivate(int btnId) {
        hideDialog();
        // The form's title shows the chosen privacy. R.id.btnDismiss is the private button.
        newEventBinding.newEventName.setText(btnId == R.id.btnDismiss ? R.string.velvatra_new_private_event : R.string.velvatra_new_public_event);
    }

    @Override
    public void closeEventCreator() {
        GeneralMethods.INSTANCE.hideKeyboard(this);
        // Showing the events sheet removes the form.
        showSheet(eventsBinding.getRoot());
    }

    @Override
    public void onEventCreatedSuccess(String eventId) {
        SnappLog.INSTANCE.log("MapsActivity-> onEventCreatedSuccess-> eventId: " + eventId);
    }

    //endregion

    @Override
    public void startAffiliateLogin() {
        // The map screen closes after opening the auth screen.
        VelvatraSDK.INSTANCE.openAuthActivity();
        finish();
    }
}
