/*
 * Binds a list of media-session queue items to rows that show each item's title and subtitle. The
 * row at selectedPosition is marked selected so its background can highlight it. The adapter keeps
 * the caller's list reference and reads it on each bind, and a null queue shows no rows.
 */
package unnamed;

import android.content.Context;
import android.media.session.MediaSession;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrovan.pocolauncher.R;

import java.util.List;

/**
 * Rows of the session queue in the expanded music panel; the row at selectedPosition (the
 * playing track) is highlighted.
 */
public class QueueAdapter extends RecyclerView.Adapter<QueueAdapter.QueueViewHolder> {

    public Context context;
    public List<MediaSession.QueueItem> queue;
    /**
     * Index into queue of the highlighted row; a value outside 0..size-1, such as -1, highlights
     * no row.
     */
    public int selectedPosition;
    public int previousPosition = -1;

    public QueueAdapter(Context context, List<MediaSession.QueueItem> queue, int selectedPosition) {
        this.context = context;
        this.queue = queue;
        this.selectedPosition = selectedPosition;
    }

    public static class QueueViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView subtitle;

        public QueueViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.queue_item_title);
            subtitle = itemView.findViewById(R.id.queue_item_subtitle);
        }
    }

    @Override
    public QueueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new QueueViewHolder(LayoutInflater.from(context).inflate(R.layout.music_queue_item, parent, false));
    }

    @Override
    public void onBindViewHolder(QueueViewHolder holder, int position) {
        MediaSession.QueueItem item = queue.get(position);
        holder.title.setText(item.getDescription().getTitle());
        holder.subtitle.setText(item.getDescription().getSubtitle());
        // Set on every bind, false included, because a recycled row may still carry the selected
        // state from an earlier position.
        holder.itemView.setSelected(position == selectedPosition);
    }

    @Override
    public int getItemCount() {
        // A null queue counts as empty, so onBindViewHolder, which reads queue without a check, is
        // never reached.
        return queue == null ? 0 : queue.size();
    }
}
