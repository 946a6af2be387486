/*
 * Shows the live chat for one event and sends new messages to it, using a Firebase Realtime
 * Database child listener. The layout is inflated with a dialog theme, then the views, the Glide
 * image loader, the adapter, and the keyboard and back-key handling are set up. onStart reads the
 * event id from the activity's intent extras, clears the list, adds an event-overview message, and
 * registers a listener that puts each incoming message at the top of the list; onStop removes that
 * same listener. onStart dereferences messagesAdapter with !!, so initAdapter must have run before
 * it. Scrolls, long presses and send clicks report chat use to the activity-scoped
 * BroadcastingActivityViewModel.
 */
package tv.velvatra.lib.ui.fragments

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseException

import tv.velvatra.lib.R
import tv.velvatra.lib.VelvatraSDK
import tv.velvatra.lib.chatKit.commons.ImageLoader
import tv.velvatra.lib.chatKit.messages.MessageInput
import tv.velvatra.lib.chatKit.messages.MessagesList
import tv.velvatra.lib.chatKit.messages.MessagesListAdapter
import tv.velvatra.lib.databaseTypes.ChatMessage
import tv.velvatra.lib.databaseTypes.ChatUser
import tv.velvatra.lib.util.FirebaseUtil
import tv.velvatra.lib.viewModels.BroadcastingActivityViewModel
import tv.velvatra.stream.camera2.video.pojos.BroadcastModel

/**
 * Acts as the MessageInput listener through onSubmit, and as the adapter's load-more listener
 * through onLoadMore, which does nothing.
 */
class ChatFragment : BaseFragment(), MessageInput.InputListener, MessagesListAdapter.OnLoadMoreListener {
    private lateinit var messagesList: MessagesList

    private lateinit var messagesInput: MessageInput

    private lateinit var activityRootView: View

    private var imageLoader: ImageLoader? = null

    private var messagesAdapter: MessagesListAdapter<ChatMessage>? = null

    /**
     * Read once in initFragment and passed to the adapter constructor; onSubmit reads the current
     * reporter uid again instead of using this field.
     */
    private var senderId: String? = null

    /**
     * Written by the global layout listener in initBackPressBehavior and read by the back-key
     * listener on the input field.
     */
    private var keyboardIsShowing: Boolean = false

    /**
     * Set in onStart; while it is null no listener is registered and onSubmit sends nothing.
     */
    private var eventId: String? = null
    private val broadcastingActivityViewModel: BroadcastingActivityViewModel by activityViewModels()

    /**
     * Kept so that onStop can remove the same listener instance that onStart registered.
     */
    private var messageListener: ChildEventListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The inflater is cloned with this wrapper so that views in fragment_chat resolve their
        // attributes from DialogTheme rather than from the activity theme.
        val contextThemeWrapper = ContextThemeWrapper(activity, R.style.DialogTheme)
        val localInflater: LayoutInflater = inflater.cloneInContext(contextThemeWrapper)
        return localInflater.inflate(R.layout.fragment_chat, container, false)
    }

    override fun initFragment(v: View) {
        messagesList = v.findViewById(R.id.message_list)
        messagesInput = v.findViewById(R.id.input)
        activityRootView = v.findViewById(R.id.chatViewRoot)
        messagesInput.setInputListener(this)
        val activity = requireActivity()
        senderId = FirebaseUtil.getInstance(activity).currentReporterUid
    }

    override fun onFragmentInitializeReady() {
        // Loads each URL center-cropped and resized to 1000 px, and does nothing once the fragment
        // has no activity.
        imageLoader = ImageLoader { imageView, url, _ ->
            activity?.let {
                Glide.with(it)
                    .load(url)
                    .apply(RequestOptions().centerCrop().override(1000))
                    .into(imageView)
            }
        }
        initAdapter()
        initBackPressBehavior()
    }

    override fun onResume() {
        super.onResume()
        // Reapplies the immersive flags on every resume.
        hideSystemUI()
    }

    override fun setViewsClickListeners() {
    }

    override fun setDefaultViewsBehavior() {
    }

    override fun beforeInit() {
    }

    override fun getBundle(bundle: Bundle?) {
    }

    override fun subscribeToViewModel() {
    }

    override fun onStart() {
        super.onStart()
        if (activity != null && requireActivity().intent != null && requireActivity().intent.extras != null) {
            val bundle = requireActivity().intent.extras!!
            eventId =
                if (bundle.containsKey("broadcastModel") && bundle["broadcastModel"] is Parcelable) {
                    val broadcastModel = bundle.getParcelable<BroadcastModel>("broadcastModel")
                    broadcastModel?.eventId
                } else {
                    bundle.getString("EVENT_ID")
                }

            if (eventId != null) {
                try {
                    // Firebase replays onChildAdded for every existing child when a listener is
                    // attached, so clearing here stops a stop/start cycle from showing each
                    // message twice. An IndexOutOfBoundsException from the adapter is only logged.
                    if (!messagesAdapter!!.isEmpty) {
                        messagesAdapter!!.clear()
                    }
                    messagesAdapter!!.notifyDataSetChanged()
                } catch (ex: IndexOutOfBoundsException) {
                    Log.e(TAG, ex.toString())
                }

                // The overview message is added before the listener is attached, so it is in the
                // list before any replayed messages arrive.
                addFirstMessage()
                messageListener = object : ChildEventListener {
                    override fun onChildAdded(dataSnapshot: DataSnapshot, previousChildName: String?) {
                        if (dataSnapshot.exists()) {
                            try {
                                val key = dataSnapshot.key
                                if (key != null) {
                                    // Children whose key contains "unreadMessages" are skipped, so
                                    // that node is never treated as a message.
                                    if (key.contains("unreadMessages")) {
                                        return
                                    }
                                }

                                // The message body and its "sender" child are mapped separately. A
                                // message whose sender or sender id is null is dropped, and a
                                // mapping failure (DatabaseException) prints the trace and skips
                                // only that child.
                                val chatMessage: ChatMessage? = dataSnapshot.getValue(ChatMessage::class.java)
                                if (chatMessage != null) {
                                    val sender = dataSnapshot.child("sender").getValue(ChatUser::class.java)
                                    if (sender != null && sender.id != null) {
                                        chatMessage.sender = sender
                                        addMessageToView(chatMessage) // Add message to UI
                                    }
                                }
                            } catch (e: DatabaseException) {
                                e.printStackTrace()
                            }
                        }
                    }

                    override fun onChildChanged(dataSnapshot: DataSnapshot, previousChildName: String?) {
                    }

                    override fun onChildRemoved(dataSnapshot: DataSnapshot) {
                    }

                    override fun onChildMoved(dataSnapshot: DataSnapshot, previousChildName: String?) {
                    }

                    override fun onCancelled(databaseError: DatabaseError) {
                    }
                }

                // getAffiliateId is force-unwrapped, so a null affiliate id throws here; onStop
                // uses the same eventId and affiliate id to remove the listener.
                FirebaseUtil.getInstance(requireActivity()).setEventMessagesListener(
                    eventId,
                    VelvatraSDK.getAffiliateId(context)!!,
                    messageListener
                )
            }
        }
    }

    override fun onStop() {
        super.onStop()
        if (eventId != null && messageListener != null) {
            FirebaseUtil.getInstance(requireActivity()).removeEventMessagesListener(
                eventId,
                VelvatraSDK.getAffiliateId(context)!!,
                messageListener
            )
        }
    }

    /**
     * Builds the synthetic first message with id "EVENT_DETAILS" and the author "eventCreator".
     * Its text comes from the extra whose key is the velvatra_event_message string resource, and
     * the message is added without scrolling only when that text is present.
     */
    private fun addFirstMessage() {
        if (activity != null && requireActivity().intent != null && requireActivity().intent.extras != null) {
            val bundle = requireActivity().intent.extras!!
            val eventOverview = bundle.getString(getString(R.string.velvatra_event_message))

            val author = ChatUser("eventCreator", "", "")
            val message = ChatMessage("EVENT_DETAILS", author, eventOverview)

            if (eventOverview != null) {
                messagesAdapter!!.addToStart(message, false)
            }
        }
    }

    private fun fadeInMessages() {
        //just fading in effect. always from 30% to 100%, duration 1 sec
        //appearance can be added in adapter
        val alphaAnimation = AlphaAnimation(0.3f, 1.0f)
        // AlphaAnimation changes only how the views are drawn, not their alpha property, so
        // onAnimationEnd writes the final value to the views themselves.
        alphaAnimation.duration = 1000
        alphaAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                messagesList.alpha = 1f
                messagesInput.alpha = 1f
            }

            override fun onAnimationStart(animation: Animation?) {

            }
        })

        // One animation instance drives both views, so they fade together and its end callback
        // fires for the shared instance.
        messagesList.startAnimation(alphaAnimation)
        messagesInput.startAnimation(alphaAnimation)
    }

    private fun fadeOutMessages() {
        //making sure we are starting from 100%
        messagesList.alpha = 1f
        // Resetting alpha first keeps the view property in line with the animation's starting
        // value of 1.0.
        messagesInput.alpha = 1f


        //fading out to 30%, lasting 10 sec, change it if you want
        //appearance can be added in adapter
        val alphaAnimation = AlphaAnimation(1.0f, 0.3f)
        alphaAnimation.duration = 10000
        alphaAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                //setting alpha to 30%
                messagesList.alpha = .3f
                // Without this the views would snap back to full opacity when the animation ends,
                // because the animation does not keep its end state.
                messagesInput.alpha = .3f
            }

            override fun onAnimationStart(animation: Animation?) {

            }
        })

        messagesList.startAnimation(alphaAnimation)
        messagesInput.startAnimation(alphaAnimation)

    }

    private fun sendChatEventUsingKeyboard(isKeyboardOpen: Boolean) {
    }

    private fun sendChatEventUsingChat() {
        // Called on long press, on every scroll callback and on send-button clicks, always with
        // true.
        broadcastingActivityViewModel.sendEventUsingChat(true)
    }

    /**
     * Builds the sender from the current reporter's uid, name and photo URL on each submit. When
     * eventId is null nothing is written, but the method still returns true.
     */
    override fun onSubmit(input: CharSequence): Boolean {
        val senderId = FirebaseUtil.getInstance(requireActivity()).currentReporterUid
        val senderName = FirebaseUtil.getInstance(requireActivity()).getCurrentReporterName()
        val senderAvatar = FirebaseUtil.getInstance(requireActivity()).getCurrentUserPhotoUrl()
        val chatUser = ChatUser(senderId, senderName, senderAvatar)
        if (eventId != null) {
            FirebaseUtil.getInstance(requireActivity()).createChatMessage(eventId, input.toString(), chatUser)
            hideSystemUI()
        }
        return true
    }

    override fun onLoadMore(page: Int, totalItemsCount: Int) {
    }

    private fun hideSystemUI() {
        if (activity != null && requireActivity().window != null) {
            val decorView: View? = requireActivity().window.decorView.findViewById(android.R.id.content)
            // Hides the status and navigation bars and lays the content out behind them; the
            // sticky immersive flag lets the bars appear briefly on a swipe and then hide again.
            decorView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        }
    }

    private fun initAdapter() {
        try {
            messagesAdapter = MessagesListAdapter(senderId, imageLoader)
            // A long press reports chat use, then copies the message text as plain text labelled
            // "ChatMessage". A message with null text copies nothing.
            messagesAdapter!!.setOnMessageLongClickListener { message ->
                sendChatEventUsingChat()
                if ((message != null) && message.text != null && activity != null) {
                    // This will let our users copy text from the chat.
                    val clipboard =
                        requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clip = ClipData.newPlainText("ChatMessage", message.text)
                    clipboard.setPrimaryClip(clip)
                }
            }
            messagesAdapter!!.setLoadMoreListener(this)
            // Clicks on the user avatar next to a chat message are consumed without action.
            messagesAdapter!!.registerViewClickListener(R.id.messageUserAvatar) { _: View?, _: ChatMessage? ->
            }

            messagesList.setAdapter(messagesAdapter)
            // onScrolled fires repeatedly during a single gesture, so the view model receives many
            // identical reports per scroll.
            messagesList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    sendChatEventUsingChat()
                }
            })
        } catch (ex: IndexOutOfBoundsException) {
            Log.e(TAG, ex.toString())
        }
    }

    companion object {
        private const val TAG = "ChatFragment"

        private const val TOTAL_MESSAGES_COUNT = 100
    }

    private fun getMessageStringFormatter(): MessagesListAdapter.Formatter<ChatMessage> {
        return MessagesListAdapter.Formatter<ChatMessage> { message ->
            var text = message.text
            if (text == null) text = "[attachment]"

            text
        }
    }

    private fun initBackPressBehavior() {
        // Keep the keyboard from switching to the full-screen extract UI.
        messagesInput.getInputEditText().imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI

        // Runs on every layout pass. It compares the root view height with the visible window
        // frame; for example, a root of 1920 px with a frame from 0 to 1100 gives 820, which
        // exceeds 100 and so counts as the keyboard showing. Otherwise the flag is cleared and the
        // immersive flags are reapplied.
        activityRootView.viewTreeObserver.addOnGlobalLayoutListener {
            val visibleFrame = Rect()
            // visibleFrame will be populated with the coordinates of the area of the view that is still visible.
            activityRootView.getWindowVisibleDisplayFrame(visibleFrame)

            val heightDiff = activityRootView.rootView.height - (visibleFrame.bottom - visibleFrame.top)
            if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...
                keyboardIsShowing = true
                sendChatEventUsingKeyboard(true)
            } else {
                keyboardIsShowing = false
                sendChatEventUsingKeyboard(false)
                hideSystemUI()
            }
        }

        // The event action is not checked, so the first back event (normally the key-down) does
        // the work. While the keyboard is showing, the listener reapplies the flags, removes
        // itself and consumes the key, so later back presses on this field are no longer
        // intercepted here.
        messagesInput.getInputEditText().setOnKeyListener { v, keyCode, event ->
            if ((event.keyCode == KeyEvent.KEYCODE_BACK)) {
                // Keyboard is showing: consume this back press and let the keyboard close.
                if (keyboardIsShowing) {
                    if (activity != null && requireActivity().window != null) {
                        val decorView: View? =
                            requireActivity().window.decorView.findViewById(android.R.id.content)
                        decorView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)

                        messagesInput.getInputEditText().setOnKeyListener(null)
                    }
                    return@setOnKeyListener true
                }
                return@setOnKeyListener false
            } else {
                return@setOnKeyListener false
            }
        }

        messagesInput.getInputEditText().setOnEditorActionListener { v, actionId, event ->
            if ((actionId == EditorInfo.IME_ACTION_DONE) && v != null) {
                if (activity != null && requireActivity().window != null) {
                    requireActivity().window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                }

                // callOnClick runs the click listener set below, which also sends and hides the
                // keyboard, so on this path the keyboard is hidden twice.
                messagesInput.getButton().callOnClick() // Send through the input's button.

                // Hide the keyboard if the above fails
                val imm: InputMethodManager =
                    requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                if (requireActivity().currentFocus != null) {
                    if (requireActivity().currentFocus!!.windowToken != null) {
                        imm.hideSoftInputFromWindow(requireActivity().currentFocus!!.windowToken,
                            InputMethodManager.HIDE_NOT_ALWAYS)
                    }
                }
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        // setOnClickListener replaces any listener the button already had, so the click is passed
        // on explicitly to messagesInput.onClick with the button as the view.
        messagesInput.getButton().setOnClickListener { _: View? ->
            sendChatEventUsingChat()
            // Handle this click when a user presses "Send" in the chat.
            messagesInput.onClick(messagesInput.getButton())
            if (activity != null && requireActivity().window != null) {
                // Sets the flags on the decor view itself, whereas hideSystemUI sets them on the
                // content view.
                requireActivity().window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            }
            val imm: InputMethodManager =
                requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            if (requireActivity().currentFocus != null) {
                if (requireActivity().currentFocus!!.windowToken != null) {
                    imm.hideSoftInputFromWindow(
                        requireActivity().currentFocus!!.windowToken,
                        InputMethodManager.HIDE_NOT_ALWAYS
                    )
                }
            }
        }
    }

    private fun addMessageToView(message: ChatMessage) {
        try {
            // Adds the message at the top with scrolling enabled; an IndexOutOfBoundsException
            // from the adapter is logged and the message is not shown.
            messagesAdapter!!.addToStart(message, true)
        } catch (ex: IndexOutOfBoundsException) {
            Log.e(TAG, ex.toString())
        }
    }
}
