/*
 * Events live in one list that addOrUpdate and remove edit by id, and every change refreshes the
 * whole list. With the list empty, the count is 1 and position 0 is the message row, so getEvent
 * and click positions apply only when events exist. The message row keeps its inflated "looking
 * for events" look until setNoEvents supplies text, which hides its progress.
 */
package tv.velvatra.lib.ui.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import tv.velvatra.lib.databaseTypes.Event
import tv.velvatra.lib.databinding.EventListRawBinding
import tv.velvatra.lib.databinding.RowEventLoadingBinding
import tv.velvatra.lib.helpers.GlideHelper
import tv.velvatra.lib.pojos.NoEventsObject

/**
 * The map's event list, in the order the events arrived. With no events it shows one row: "looking
 * for events" until a NoEventsObject is set, then that object's title and subtitle.
 */
class EventsAdapter(private val activity: Activity, private val onEventClick: (Int) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val events = ArrayList<Event>()
    private var noEvents: NoEventsObject? = null

    fun getEvent(pos: Int): Event = events[pos]

    /**
     * Gives -1 when no event has the id; a null id matches only an event whose id is null.
     */
    fun indexOf(eventId: String?): Int = events.indexOfFirst { it.id == eventId }

    /**
     * A known event is replaced in place, so positions stay as the presenter keeps them.
     */
    fun addOrUpdate(event: Event) {
        val index = indexOf(event.id)
        if (index >= 0) {
            events[index] = event
        } else {
            events.add(event)
        }
        // The whole list is refreshed, since the first add also replaces the message row with an
        // event row.
        notifyDataSetChanged()
    }

    fun remove(eventId: String?) {
        val index = indexOf(eventId)
        // An unknown id changes nothing and triggers no refresh.
        if (index < 0) return
        events.removeAt(index)
        notifyDataSetChanged()
    }

    fun setNoEvents(noEventsObject: NoEventsObject) {
        noEvents = noEventsObject
        notifyDataSetChanged()
    }

    /**
     * Zero events give one row, the message, while three events give three rows.
     */
    override fun getItemCount(): Int = if (events.isEmpty()) 1 else events.size

    override fun getItemViewType(position: Int): Int = if (events.isEmpty()) TYPE_MESSAGE else TYPE_EVENT

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_MESSAGE) {
            MessageViewHolder(RowEventLoadingBinding.inflate(inflater, parent, false))
        } else {
            EventViewHolder(EventListRawBinding.inflate(inflater, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MessageViewHolder) {
            // Until setNoEvents is called, the row keeps its inflated state; afterwards the
            // progress is hidden and the texts are set.
            noEvents?.let {
                holder.binding.lookingEventsProgress.visibility = View.GONE
                holder.binding.tvMainMessage.text = it.titleMessage
                holder.binding.tvSubMessage.text = it.subtitleMessage
            }
        } else if (holder is EventViewHolder) {
            val event = events[position]
            holder.binding.eventTitle.text = event.name
            holder.binding.eventDescription.text = event.location?.fullName
            holder.binding.globalEventIcon.visibility = if (event.isGlobal) View.VISIBLE else View.GONE
            GlideHelper.loadImageCenterCropWithGlide(activity, holder.binding.eventCover, event.photoUrl)
            // The position is read at click time, not bind time, so it follows moved rows; during
            // a relayout it can be NO_POSITION, which is -1.
            holder.binding.root.setOnClickListener { onEventClick(holder.adapterPosition) }
        }
    }

    class MessageViewHolder(val binding: RowEventLoadingBinding) : RecyclerView.ViewHolder(binding.root)

    class EventViewHolder(val binding: EventListRawBinding) : RecyclerView.ViewHolder(binding.root)

    companion object {
        private const val TYPE_MESSAGE = 0
        private const val TYPE_EVENT = 1
    }
}
