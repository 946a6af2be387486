/*
 * Hosts a camera broadcast screen whose navigation graph is set only in landscape, with a chat
 * panel that fades in and out over it. The chat's visibility is driven by three inputs:
 * StreamCameraEvent taps arriving over EventBus, chat events from BroadcastingActivityViewModel,
 * and the soft keyboard listener. Each showing of the chat starts a coroutine timer that fades it
 * back out. The keyboard opening cancels that timer, and closing it starts the timer again.
 * EventBus registration follows onStart/onStop, and onResume/onPause report the running state to
 * FrontActivityManager.
 */
package tv.velvatra.lib.ui.activities.broadcasting

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.NavHostFragment
import androidx.transition.Fade
import androidx.transition.Transition
import androidx.transition.TransitionManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import tv.velvatra.lib.databaseTypes.EventChatMessage
import tv.velvatra.lib.databinding.ActivityBroadcastingBinding
import tv.velvatra.lib.ui.activities.BaseActivity
import tv.velvatra.lib.util.FrontActivityManager
import tv.velvatra.lib.util.GeneralMethods
import tv.velvatra.lib.util.KeyboardUtils
import tv.velvatra.lib.viewModels.BroadcastingActivityViewModel
import tv.velvatra.stream.camera2.video.pojos.BroadcastModel
import tv.velvatra.stream.firebase.events.StreamCameraEvent
import tv.velvatra.stream.firebase.utils.SnappLog
import tv.velvatra.stream.firebase.viewModels.CameraStreamViewModel

class BroadcastingActivity : BaseActivity() {
    private lateinit var chatFragmentView: FragmentContainerView
    private lateinit var binding: ActivityBroadcastingBinding
    /**
     * Mirrors the latest keyboard callback; showHideChatFragmentWithAnimation reads it to close
     * the keyboard instead of toggling the chat.
     */
    private var isKeyboardVisible = false
    /**
     * Set on a keyboard open, so that only a close following an open restarts the dismiss timer.
     */
    private var didKeyboardOpened = false

    /**
     * Delay in milliseconds after which a visible chat panel is faded out by
     * restartChatFragmentTimeoutDelay.
     */
    private val CHAT_DISMISS_TIME_OUT: Long = 7000 // 7 seconds
    /**
     * Set true on transition start and false on transition end by transitionListener.
     */
    private var isDuringAnimation = false
    /**
     * Replaced on every restart, because a cancelled scope cannot launch new coroutines.
     */
    private var chatTimeoutScope = CoroutineScope(Dispatchers.Main)
    private val cameraStreamViewModel: CameraStreamViewModel by viewModels()
    private val broadcastingActivityViewModel: BroadcastingActivityViewModel by viewModels()

    companion object {
        // The model travels under the key "broadcastModel". FLAG_ACTIVITY_NEW_TASK lets a
        // non-Activity context start this screen.
        fun startActivity(context: Context, broadcastModel: BroadcastModel) {
            val intent = Intent(context, BroadcastingActivity::class.java)
            intent.putExtra("broadcastModel", broadcastModel)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }

    /**
     * Cancels the scope's pending hide; callers needing a new timer go through
     * restartChatFragmentTimeoutDelay, which builds a fresh scope.
     */
    private fun cancelChatTimeout() {
        chatTimeoutScope.cancel()
    }

    /**
     * Called from afterInit: with no broadcast model in the view model, the screen closes and
     * shows a toast.
     */
    private fun checkIfInitialized() {
        if (broadcastingActivityViewModel.broadcastModel == null) {
            finish()
            toast("something went wrong, please try again later")
        }
    }

    /**
     * A 400 ms fade that targets only the chat container, so other changes under the root are not
     * animated by it.
     */
    private fun createFadeTransition(): Transition {
        val transition: Transition = Fade()
        transition.duration = 400
        transition.addTarget(chatFragmentView)
        return transition
    }

    private val transitionListener = object : Transition.TransitionListener{
        override fun onTransitionStart(transition: Transition) {
            isDuringAnimation = true
        }

        override fun onTransitionEnd(transition: Transition) {
            isDuringAnimation = false
        }

        override fun onTransitionCancel(transition: Transition) {
        }

        override fun onTransitionPause(transition: Transition) {
        }

        override fun onTransitionResume(transition: Transition) {
        }
    }

    /**
     * A null message is ignored. If the chat is already shown, the dismiss timer is extended;
     * otherwise the chat fades in, which starts the timer.
     */
    private fun doWhenIncomingChatMessage(chatMessage: EventChatMessage?){
        if (chatMessage == null) return
        if (isChatFragmentVisible()) {
            restartChatFragmentTimeoutDelay()
        } else {
            showHideChatFragmentWithAnimation()
        }
    }

    /**
     * Hides with no fade; the back press and the toggle's hide branch both use it.
     */
    private fun hideChatFragmentAndHideKeyboard() {
        chatFragmentView.visibility = View.GONE
        GeneralMethods.hideKeyboard(this)
    }

    /**
     * In portrait this only logs and returns, so no graph is set until this runs in landscape. The
     * bundle passes the model under "broadcastModel" as the graph's start arguments.
     */
    private fun inflateNavigationGraph(broadcastModel: BroadcastModel?) {
        if (!isLandscapeMode()) {
            SnappLog.log("BroadcastingActivity-> NOT INFLATING YET")
            return
        }

        SnappLog.log("BroadcastingActivity-> inflateCameraModuleFragment")
        val bundle = Bundle()
        bundle.putParcelable("broadcastModel", broadcastModel)
        val navHostFragment =
            supportFragmentManager.findFragmentById(binding.navHostFragment.id) as NavHostFragment
        navHostFragment.navController
            .setGraph(tv.velvatra.stream.camera2.video.R.navigation.hls_nav_graph, bundle)
    }

    /**
     * Opening the keyboard stops the auto-hide so typing is not cut off; closing it after an open
     * restarts the full timeout.
     */
    private fun initKeyboardListener() {
        KeyboardUtils.addKeyboardToggleListener(this) { isVisible ->
            isKeyboardVisible = isVisible
            if (isVisible) {
                didKeyboardOpened = true
                cancelChatTimeout()
            } else {
                if (didKeyboardOpened) {
                    didKeyboardOpened = false
                    restartChatFragmentTimeoutDelay()
                }
            }
        }
    }

    private fun isChatFragmentVisible(): Boolean {
        return chatFragmentView.visibility == View.VISIBLE
    }

    private fun isLandscapeMode(): Boolean {
        return resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    /**
     * Cancels any running timer, then starts a new one on the main thread; after
     * CHAT_DISMISS_TIME_OUT the chat is toggled off if still visible. Example: a message at 0 s
     * shows the chat, a second at 5 s restarts the timer, and the chat hides at 12 s.
     */
    private fun restartChatFragmentTimeoutDelay() {
        cancelChatTimeout()
        chatTimeoutScope = CoroutineScope(Job() + Dispatchers.Main)
        chatTimeoutScope.launch {
            delay(CHAT_DISMISS_TIME_OUT)
            // The visibility check keeps the toggle from showing a chat that was already hidden by
            // back press or tap.
            if (isActive) {
                if (isChatFragmentVisible()) {
                    showHideChatFragmentWithAnimation()
                }
            }
        }
    }

    /**
     * Driven by StreamCameraEvent.ChatActive; enables or disables the whole root view, not just
     * the chat panel.
     */
    private fun setChatFragmentActive(isActive: Boolean) {
        if (isActive) {
            binding.root.isEnabled = true
        } else {
            binding.root.isEnabled = false
        }
    }

    /**
     * In landscape the chat's end edge is pinned to the centre guideline, limiting it to one half,
     * with no bottom margin. In portrait it spans to the parent's end with a 150 px bottom margin
     * (ConstraintSet margins are pixels).
     */
    private fun setChatFragmentConstraintByOrientation() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(binding.mainLayout)
        if (isLandscapeMode()) {
            constraintSet.connect(
                chatFragmentView.id,
                ConstraintSet.END,
                binding.guidelineCenter.id,
                ConstraintSet.END,
                0
            )
            constraintSet.connect(
                chatFragmentView.id,
                ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM,
                0
            )
        } else {
            constraintSet.connect(
                chatFragmentView.id,
                ConstraintSet.END,
                ConstraintSet.PARENT_ID,
                ConstraintSet.END,
                0
            )
            constraintSet.connect(
                chatFragmentView.id,
                ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM,
                150
            )
        }
        constraintSet.applyTo(binding.mainLayout)
    }

    /**
     * While the keyboard is up, a toggle only closes the keyboard; the keyboard listener then
     * restarts the timer rather than hiding the chat.
     */
    private fun showHideChatFragmentWithAnimation() {
        if (isKeyboardVisible) {
            GeneralMethods.hideKeyboard(this)
            return
        }
        // The listener is removed before being added so it is registered once on this transition.
        val transition = createFadeTransition()
        transition.removeListener(transitionListener)
        transition.addListener(transitionListener)
        // Must be called before the visibility change so the fade captures it.
        TransitionManager.beginDelayedTransition(binding.root, transition)
        // If an earlier fade is still marked running, transitions on the root are ended.
        if (isDuringAnimation) {
            TransitionManager.endTransitions(binding.root)
        }
        if (isChatFragmentVisible()) {
            hideChatFragmentAndHideKeyboard()
        } else {
            chatFragmentView.visibility = View.VISIBLE
            restartChatFragmentTimeoutDelay()
        }
    }

    /**
     * The model check runs before the keyboard listener is attached.
     */
    override fun afterInit() {
        SnappLog.log("BroadcastingActivity-> afterInit")
        checkIfInitialized()
        initKeyboardListener()
    }

    override fun beforeInit() {
        SnappLog.log("BroadcastingActivity-> beforeInit-> LIFECYCLE")
    }

    override fun getBundle(bundle: Bundle?) {
    }

    /**
     * chatFragmentView is assigned here, and every chat method reads it, so they must not run
     * before this. The root starts disabled until a ChatActive event enables it.
     */
    override fun initViews() {
        chatFragmentView = binding.chatFragmentFrame
        setChatFragmentActive(false)
    }

    /**
     * The first back press closes an open chat; only a back press with the chat hidden reaches the
     * default handling.
     */
    override fun onBackPressed() {
        if (isChatFragmentVisible()) {
            hideChatFragmentAndHideKeyboard()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Cancelling the timer stops a pending hide from touching views after destroy. All keyboard
     * toggle listeners are removed, not only this one.
     */
    override fun onDestroy() {
        super.onDestroy()
        SnappLog.log("BroadcastingActivity-> onDestroy-> LIFECYCLE")
        cancelChatTimeout()
        KeyboardUtils.removeAllKeyboardToggleListeners()
    }

    /**
     * The camera-running flag is true only between onResume and onPause.
     */
    override fun onPause() {
        super.onPause()
        SnappLog.log("BroadcastingActivity-> onPause-> LIFECYCLE")
        FrontActivityManager.setCameraActivityRunning(false)
    }

    override fun onResume() {
        super.onResume()
        FrontActivityManager.setCameraActivityRunning(true)
    }

    /**
     * Registered only while started, so StreamCameraEvents posted while stopped are not delivered
     * here.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread. Exit finishes the screen, ChatActive sets the root's enabled
     * state, and a single tap toggles the chat; other events are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStreamCameraEvent(event: StreamCameraEvent) {
        SnappLog.log("BroadcastingActivity-> onStreamCameraEvent-> event: $event")
        when (event) {
            is StreamCameraEvent.OnExitButtonClicked -> {
                finish()
            }

            is StreamCameraEvent.ChatActive -> {
                setChatFragmentActive(event.isActive)
            }

            StreamCameraEvent.OnSingleTapDetected -> {
                showHideChatFragmentWithAnimation()
            }

            else -> {
            }

        }
    }

    /**
     * The chat starts hidden, with constraints set for the orientation current at this call.
     */
    override fun setDefaultViewsBehaviour() {
        chatFragmentView.visibility = View.GONE
        setChatFragmentConstraintByOrientation()
    }

    /**
     * binding is assigned only here, and every binding read elsewhere depends on this having run.
     */
    override fun setRootView(): View {
        binding = ActivityBroadcastingBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun setViewsClickListener() {
    }

    override fun subscribeToViewModel() {
        // This collector is suspended below STARTED and resubscribes on each start. A chat event
        // with isUsingChat true extends the dismiss timer; null or false does nothing.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                broadcastingActivityViewModel.broadcastEvent.collect { event ->
                    SnappLog.log("BroadcastingActivity: broadcastEvent -> event: $event")
                    when (event) {
                        is BroadcastingActivityViewModel.BroadcastEvent.ChatFragmentEvent -> {
                            if (event.isUsingChat == true) {
                                restartChatFragmentTimeoutDelay()
                            }
                        }
                        is BroadcastingActivityViewModel.BroadcastEvent.IncomingChatMessage -> {
                            doWhenIncomingChatMessage(event.eventChatMessage as EventChatMessage)
                        }
                        is BroadcastingActivityViewModel.BroadcastEvent.InflateNavigationGraph -> {
                            inflateNavigationGraph(event.broadcastModel)
                        }

                        else -> {

                        }
                    }
                }
            }
        }
        // repeatOnLifecycle above returns only at destroy, so this collector runs in its own coroutine.
        lifecycleScope.launch {
            // Unlike the first collector, this one is not paused when the screen stops; it ends
            // only with lifecycleScope, and an exit click finishes the activity.
            cameraStreamViewModel.streamCameraEvent.collect { event ->
                when (event) {
                    is CameraStreamViewModel.StreamingCameraEvent.OnExitButtonClicked -> {
                        SnappLog.log("BroadcastingActivity-> : CameraStreamViewModel.StreamingCameraEvent.OnExitButtonClicked")
                        finish()
                    }
                    else -> {
                    }
                }
            }
        }
    }
}
