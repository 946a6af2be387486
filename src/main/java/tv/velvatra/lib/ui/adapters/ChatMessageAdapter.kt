/*
 * Binds a list of chat messages to RecyclerView rows. Every row inflates the same layout, which
 * holds three alternative views: the user's own bubble, the other party's bubble and a video chat
 * invite. onBindViewHolder sends each message either to createVideoChatMessage or to
 * createChatMessage. Each path makes exactly one of the three views visible and hides the other
 * two. setMessages swaps in a whole new list and redraws every row.
 */
package tv.velvatra.lib.ui.adapters

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import tv.velvatra.lib.R
import tv.velvatra.lib.databaseTypes.EventChatMessage
import tv.velvatra.lib.util.FirebaseUtil

class ChatMessageAdapter(reporterId: String, private val context: Context) :
    RecyclerView.Adapter<ChatMessageAdapter.ViewHolder>() {
    /**
     * Starts empty, so getItemCount returns 0 and nothing is drawn until setMessages is called.
     */
    private var messages = ArrayList<EventChatMessage>()
    private val myReporterId: String = reporterId

    private fun createChatMessage(msg: EventChatMessage, holder: ViewHolder) {
        // A message counts as the user's own only when its sender id equals the reporter id passed
        // to the constructor. Any other sender is drawn in the interlocutor bubble.
        if (msg.sender.id == myReporterId) {
            holder.myChatMsg.visibility = View.VISIBLE
            holder.myChatMsg.text = msg.text.toString()
            // Video upload notices get a separate background in the user's own bubble. The
            // interlocutor bubble keeps its layout background whatever the type.
            if (msg.messageType == FirebaseUtil.ChatType.VIDEO_UPLOADED) holder.myChatMsg.setBackgroundResource(
                R.drawable.style_chat_msg_background_file_uploaded
            ) else holder.myChatMsg.setBackgroundResource(
                R.drawable.style_chat_msg_background_blue
            )
            // Rows are recycled, so views left visible by an earlier binding must be hidden
            // explicitly here.
            holder.interlocutorChatMsg.visibility = View.GONE
            holder.videoChatInviteContainer.visibility = View.GONE
        } else {
            holder.interlocutorChatMsg.visibility = View.VISIBLE
            holder.interlocutorChatMsg.text = msg.text.toString()
            holder.myChatMsg.visibility = View.GONE
            holder.videoChatInviteContainer.visibility = View.GONE
        }
    }

    private fun createVideoChatMessage(msg: EventChatMessage, holder: ViewHolder) {
        holder.videoChatInviteContainer.visibility = View.VISIBLE
        holder.myChatMsg.visibility = View.GONE
        holder.interlocutorChatMsg.visibility = View.GONE
        // The listener is reassigned on every bind, so a recycled row opens the URL of the message
        // it now shows. FLAG_ACTIVITY_NEW_TASK lets the adapter's context start the activity even
        // when it is not an Activity.
        holder.videoChatJoinButton.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(msg.videoChatUrl))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    override fun getItemCount(): Int {
        return messages.size
    }

    fun setMessages(list: ArrayList<EventChatMessage>) {
        // Keeps a reference to the caller's list rather than copying it, then rebinds all rows.
        this.messages = list
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val message = messages[position]
        if (message.isVideoChatMessage) createVideoChatMessage(message, holder) else createChatMessage(
            message, holder
        )
    }

    /**
     * viewType is ignored because every row uses the single message layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.message_list_raw, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var videoChatInviteContainer: RelativeLayout =
            itemView.findViewById(R.id.videoChatInvite)
        var interlocutorChatMsg: TextView =
            itemView.findViewById(R.id.interlocutorMessageTxt)
        val myChatMsg: TextView = itemView.findViewById(R.id.myMessageTxt)
        val videoChatJoinButton: Button = itemView.findViewById(R.id.joinVideoChatButton)
    }
}
