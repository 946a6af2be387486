/*
 * Turns a WZStatus into one line of text: either an error with a dismiss button or a progress
 * message without one. setStatus checks the last error before the state, and every path sets the
 * view's own visibility, so callers just pass each status in.
 */
package tv.velvatra.lib.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.wowza.gocoder.sdk.api.status.WZStatus;

import tv.velvatra.lib.R;
import tv.velvatra.lib.databinding.StatusViewBinding;

/**
 * Shows the broadcast's state, or an error with a button that dismisses it. It hides itself while
 * the broadcast is idle with no error.
 */
public class StatusView extends RelativeLayout {

    private final StatusViewBinding binding;

    public StatusView(Context context) {
        this(context, null);
    }

    public StatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        binding = StatusViewBinding.inflate(LayoutInflater.from(context), this);
        // Dismiss hides the whole view; the next setStatus or setErrorMessage shows it again.
        binding.btnDismiss.setOnClickListener(v -> setVisibility(GONE));
        // Starts hidden until a status arrives.
        setVisibility(GONE);
    }

    public void setStatus(WZStatus status) {
        // An error outranks the state, so a RUNNING status that carries an error shows the error
        // text.
        if (status.getLastError() != null) {
            setErrorMessage(status.getLastError().getErrorDescription());
            return;
        }
        switch (status.getState()) {
            case WZStatus.STARTING:
                showMessage(getContext().getString(R.string.velvatra_status_connecting));
                break;
            case WZStatus.READY:
                showMessage(getContext().getString(R.string.velvatra_status_connected));
                break;
            case WZStatus.RUNNING:
                showMessage(getContext().getString(R.string.velvatra_status_live));
                break;
            case WZStatus.STOPPING:
                showMessage(getContext().getString(R.string.velvatra_status_disconnecting));
                break;
            // Any unlisted state hides the view; the old text stays but is not seen.
            default:
                setVisibility(GONE);
        }
    }

    /**
     * Callers can also show an error that no WZStatus carries; unlike showMessage, this reveals
     * the dismiss button.
     */
    public void setErrorMessage(String errorMessage) {
        binding.txtStatus.setText(errorMessage);
        binding.btnDismiss.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
    }

    private void showMessage(String message) {
        binding.txtStatus.setText(message);
        binding.btnDismiss.setVisibility(GONE);
        setVisibility(VISIBLE);
    }
}
