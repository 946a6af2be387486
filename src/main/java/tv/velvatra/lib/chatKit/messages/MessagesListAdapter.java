/*
 * Keeps one flat list in which messages and day headers (plain Date objects) are interleaved, with
 * index 0 holding the newest message, and maps it to three view types. addToStart adds messages
 * one at a time and uses getNewestDate to decide whether a header is needed. Each bind rebuilds
 * the view binding from the item view and attaches the long-click and registered per-view click
 * listeners. A scroll listener installed on attach triggers paging.
 */
package tv.velvatra.lib.chatKit.messages;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import tv.velvatra.lib.chatKit.commons.ImageLoader;
import tv.velvatra.lib.chatKit.commons.models.IMessage;
import tv.velvatra.lib.databinding.ChatKitItemDateHeaderBinding;
import tv.velvatra.lib.databinding.ChatKitItemIncomingTextMessageBinding;
import tv.velvatra.lib.databinding.ChatKitItemOutcomingTextMessageBinding;

/**
 * Text messages for a MessagesList, newest first, with a date header above each day's messages.
 * A message whose user id is senderId is drawn as outgoing, any other as incoming with its
 * author's avatar.
 */
public class MessagesListAdapter<MESSAGE extends IMessage> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Anything that is neither a header nor outgoing falls through to the incoming layout in both
     * onCreateViewHolder and onBindViewHolder.
     */
    private static final int VIEW_TYPE_DATE_HEADER = 0;
    private static final int VIEW_TYPE_INCOMING = 1;
    private static final int VIEW_TYPE_OUTCOMING = 2;

    private final String senderId;
    private final ImageLoader imageLoader;
    /** Each item is a MESSAGE or the Date of the header above that day's messages. */
    private final List<Object> items = new ArrayList<>();
    /**
     * Keyed by view ID inside a message layout; registering the same ID again replaces the earlier
     * listener.
     */
    private final SparseArray<OnMessageViewClickListener<MESSAGE>> viewClickListeners = new SparseArray<>();
    private OnMessageLongClickListener<MESSAGE> onMessageLongClickListener;
    private OnLoadMoreListener loadMoreListener;
    private RecyclerView recyclerView;
    /**
     * loadMorePage is pre-incremented, so the first onLoadMore gets page 1; loadMoreCount holds
     * the item count at the last request and blocks further requests until the list grows.
     */
    private int loadMorePage = 0;
    private int loadMoreCount = 0;

    public MessagesListAdapter(String senderId, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.imageLoader = imageLoader;
    }

    /**
     * Adds the newest message at the bottom, under a new date header when it starts a new day.
     */
    public void addToStart(MESSAGE message, boolean scroll) {
        Date date = message.getCreatedAt();
        // A message with no date never adds a header, and a dated one that follows an undated
        // newest message always does, since isSameDay treats a null date as another day.
        boolean newDay = date != null && (items.isEmpty() || !isSameDay(getNewestDate(), date));
        // The header goes in first and the message in front of it, so the message sits at 0 and
        // the header at 1, drawn just above it in the reversed layout. Example: [A(Mon), Mon] plus
        // B(Tue) becomes [B, Tue, A, Mon], shown top to bottom as Mon, A, Tue, B.
        if (newDay) items.add(0, date);
        items.add(0, message);
        notifyItemRangeInserted(0, newDay ? 2 : 1);
        if (scroll && recyclerView != null) recyclerView.scrollToPosition(0);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void setOnMessageLongClickListener(OnMessageLongClickListener<MESSAGE> onMessageLongClickListener) {
        this.onMessageLongClickListener = onMessageLongClickListener;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void registerViewClickListener(int viewId, OnMessageViewClickListener<MESSAGE> listener) {
        viewClickListeners.put(viewId, listener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    @SuppressWarnings("unchecked")
    public int getItemViewType(int position) {
        Object item = items.get(position);
        if (item instanceof Date) return VIEW_TYPE_DATE_HEADER;
        MESSAGE message = (MESSAGE) item;
        // A null senderId or a message without a user makes the message incoming.
        boolean outgoing = senderId != null && message.getUser() != null && senderId.equals(message.getUser().getId());
        return outgoing ? VIEW_TYPE_OUTCOMING : VIEW_TYPE_INCOMING;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        if (viewType == VIEW_TYPE_DATE_HEADER)
            view = ChatKitItemDateHeaderBinding.inflate(inflater, parent, false).getRoot();
        else if (viewType == VIEW_TYPE_OUTCOMING)
            view = ChatKitItemOutcomingTextMessageBinding.inflate(inflater, parent, false).getRoot();
        else
            view = ChatKitItemIncomingTextMessageBinding.inflate(inflater, parent, false).getRoot();
        // RecyclerView.ViewHolder is abstract, hence the empty subclass; the holder keeps no
        // binding, so onBindViewHolder binds the item view again each time.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        int viewType = getItemViewType(position);
        if (viewType == VIEW_TYPE_DATE_HEADER) {
            ChatKitItemDateHeaderBinding.bind(holder.itemView).messageText
                    .setText(DateFormat.getDateInstance(DateFormat.LONG).format((Date) item));
            return;
        }
        MESSAGE message = (MESSAGE) item;
        // 24-hour time in the default locale, for example 14:05; an undated message shows an empty
        // time.
        String time = message.getCreatedAt() == null ? "" : new SimpleDateFormat("HH:mm", Locale.getDefault()).format(message.getCreatedAt());
        if (viewType == VIEW_TYPE_OUTCOMING) {
            ChatKitItemOutcomingTextMessageBinding binding = ChatKitItemOutcomingTextMessageBinding.bind(holder.itemView);
            binding.messageText.setText(message.getText());
            binding.messageTime.setText(time);
        } else {
            ChatKitItemIncomingTextMessageBinding binding = ChatKitItemIncomingTextMessageBinding.bind(holder.itemView);
            binding.messageText.setText(message.getText());
            binding.messageTime.setText(time);
            String avatar = message.getUser() == null ? null : message.getUser().getAvatar();
            boolean hasAvatar = imageLoader != null && avatar != null && !avatar.isEmpty();
            // Visibility is set on every bind, so a recycled incoming row never keeps the previous
            // author's avatar state.
            binding.messageUserAvatar.setVisibility(hasAvatar ? View.VISIBLE : View.GONE);
            if (hasAvatar) imageLoader.loadImage(binding.messageUserAvatar, avatar, null);
        }
        // The listener field is read at click time, so one set after binding still applies;
        // returning false when there is none leaves the long press unconsumed.
        holder.itemView.setOnLongClickListener(v -> {
            if (onMessageLongClickListener == null) return false;
            onMessageLongClickListener.onMessageLongClick(message);
            return true;
        });
        // Headers returned earlier, so only message rows get these listeners; an ID the layout
        // lacks is skipped.
        for (int i = 0; i < viewClickListeners.size(); i++) {
            View view = holder.itemView.findViewById(viewClickListeners.keyAt(i));
            OnMessageViewClickListener<MESSAGE> listener = viewClickListeners.valueAt(i);
            if (view != null) view.setOnClickListener(v -> listener.onMessageViewClick(v, message));
        }
    }

    /**
     * Asks the load-more listener for older messages when the list is scrolled to its oldest one,
     * once per number of messages shown.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                if (loadMoreListener == null || !(rv.getLayoutManager() instanceof LinearLayoutManager)) return;
                int lastVisible = ((LinearLayoutManager) rv.getLayoutManager()).findLastVisibleItemPosition();
                // The reversed layout puts the last position, the oldest item, at the top.
                // Example: 20 messages and 3 headers make 23 items; when position 22 shows and
                // loadMoreCount is below 23, it becomes 23 and onLoadMore(1, 20) runs. An empty
                // list never triggers, since 0 is not above 0.
                if (lastVisible == getItemCount() - 1 && getItemCount() > loadMoreCount) {
                    loadMoreCount = getItemCount();
                    // The total passed counts messages only, while the guard above counts headers
                    // too.
                    loadMoreListener.onLoadMore(++loadMorePage, getMessagesCount());
                }
            }
        });
    }

    private int getMessagesCount() {
        int count = 0;
        for (Object item : items) if (!(item instanceof Date)) count++;
        return count;
    }

    /** The date of the newest message (items start with it). */
    private Date getNewestDate() {
        // Scans from index 0 and skips headers, so the first message found is the newest; returns
        // null when there is no message or the newest has no date.
        for (Object item : items) {
            if (item instanceof IMessage) return ((IMessage) item).getCreatedAt();
        }
        return null;
    }

    private static boolean isSameDay(Date first, Date second) {
        // A null first date counts as a different day, which forces a header; addToStart never
        // passes a null second date.
        if (first == null) return false;
        Calendar a = Calendar.getInstance();
        a.setTime(first);
        Calendar b = Calendar.getInstance();
        b.setTime(second);
        // Compares year and day of year in the default time zone, so times a minute apart across
        // local midnight fall on different days.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    public interface OnMessageLongClickListener<MESSAGE extends IMessage> {
        void onMessageLongClick(MESSAGE message);
    }

    public interface OnMessageViewClickListener<MESSAGE extends IMessage> {
        void onMessageViewClick(View view, MESSAGE message);
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int page, int totalItemsCount);
    }

    public interface Formatter<MESSAGE> {
        String format(MESSAGE message);
    }
}
