/*
 * Binds a list of application entries into rows and keeps one selected index. Each bind loads the
 * icon through the package manager by package name and shows the mark only on the selected row. A
 * tap records the row's current adapter position as the selection and passes it to the listener.
 * The click handler itself does not refresh any rows.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrovan.pocolauncher.R;

import java.util.ArrayList;

/**
 * Rows of application entries (icon, label and a mark on the chosen one); a tap moves the mark to
 * the row and tells the listener.
 */
public class ApplicationAdapter extends RecyclerView.Adapter<ApplicationAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position, View item);
    }

    public Context context;
    public ArrayList<ApplicationModel.Item> items;
    /**
     * Index of the marked row; an index outside the list marks no row.
     */
    public int selectedPosition;
    public OnItemClickListener onItemClickListener;

    public ApplicationAdapter(Context context, ArrayList<ApplicationModel.Item> items,
                              int selectedPosition) {
        this.context = context;
        this.items = items;
        this.selectedPosition = selectedPosition;
    }

    /**
     * Text of the mark shown on a row, or null for a row without a mark.
     */
    public String getMark(int position) {
        // Only an exact index match gets the check mark; every other row gets null.
        return position == selectedPosition ? "\u2713" : null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row takes the activity's theme from the parent, not the application context.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.application_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ApplicationModel.Item item = items.get(position);
        holder.label.setText(item.label);
        try {
            holder.icon.setImageDrawable(
                    context.getPackageManager().getApplicationIcon(item.packageName));
        } catch (Throwable ex) {
            holder.icon.setImageDrawable(null);
        }
        String mark = getMark(position);
        holder.mark.setText(mark);
        // INVISIBLE rather than GONE keeps the mark's space in the row.
        holder.mark.setVisibility(mark != null ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time rather than captured at bind, because rows
                // can move after binding. It is NO_POSITION (-1) while the row is being removed.
                selectedPosition = holder.getAdapterPosition();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(selectedPosition, view);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView label;
        public TextView mark;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.application_icon);
            label = itemView.findViewById(R.id.application_label);
            mark = itemView.findViewById(R.id.application_mark);
        }
    }
}
