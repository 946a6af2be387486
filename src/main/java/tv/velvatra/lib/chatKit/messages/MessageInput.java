package tv.velvatra.lib.chatKit.messages;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import tv.velvatra.lib.databinding.ChatKitViewMessageInputBinding;

/**
 * The chat's text field and send button. A tap on send hands non-blank text to the InputListener
 * and clears the field when the listener takes it.
 */
public class MessageInput extends RelativeLayout implements View.OnClickListener {

    private final ChatKitViewMessageInputBinding binding;
    private InputListener inputListener;

    public MessageInput(Context context) {
        this(context, null);
    }

    public MessageInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        binding = ChatKitViewMessageInputBinding.inflate(LayoutInflater.from(context), this);
        // No attachments are sent from this chat.
        binding.attachmentButton.setVisibility(GONE);
        binding.attachmentButtonSpace.setVisibility(GONE);
        binding.messageSendButton.setOnClickListener(this);
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    public EditText getInputEditText() {
        return binding.messageInput;
    }

    public ImageButton getButton() {
        return binding.messageSendButton;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() != binding.messageSendButton.getId()) return;
        CharSequence input = binding.messageInput.getText();
        if (input == null || input.toString().trim().isEmpty() || inputListener == null) return;
        if (inputListener.onSubmit(input.toString())) binding.messageInput.setText("");
    }

    public interface InputListener {
        /**
         * Returns true when the input was taken, so the field is cleared.
         */
        boolean onSubmit(CharSequence input);
    }
}
