/*
 * Shows saved leaderboard records in a RecyclerView with an empty header at position 0 and a
 * native ad at every fifth position. getItemViewType picks the row kind, and onCreateViewHolder
 * inflates the header, ad or record layout. bindModel maps a content position back to a list
 * index, shows the record's date and user count, and routes two taps to the ItemActionListener:
 * the delete icon and the whole row.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenteno.digital.hud.gps.app.R;

import app.ads.AdManager;
import app.callback.ItemActionListener;
import app.history.model.AppLeaderboardModel;

import java.util.ArrayList;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

    private final int APP_AD_TYPE = 0;
    private final int APP_CONTENT_TYPE = 1;
    private final int APP_EMPTY_TYPE = 2;

    private Context mContext;
    private ArrayList<AppLeaderboardModel> list;
    /**
     * Receives two kinds of event: delete requests from the icon, and opens from a tap on the row.
     */
    private ItemActionListener callback;

    public HistoryAdapter(Context context, ArrayList<AppLeaderboardModel> data, ItemActionListener callback) {
        mContext = context;
        this.list = data;
        this.callback = callback;
    }

    public class HistoryViewHolder extends RecyclerView.ViewHolder {

        private TextView tvDate, tvUsers;
        private ImageView ivDelete;

        public HistoryViewHolder(View itemView) {
            super(itemView);

            tvDate = itemView.findViewById(R.id.tvDate);
            tvUsers = itemView.findViewById(R.id.tvUsers);
            ivDelete = itemView.findViewById(R.id.ivDelete);

        }

    }

    private void bindModel(HistoryViewHolder holder, final int position) {

        if (position == 0) return;

        try {

            // position 0 is an empty header and every 5th position is an ad, so shift to the list index
            if (position % 5 == 0) return;
            // Each block of five positions holds one header or ad plus four records. Position 6
            // becomes 6 - (1 + 1) = 4, and position 4 becomes 4 - 1 = 3. The division is integer
            // before rounding.
            int newPosition = position - Math.round((position / 5) + 1);

            final AppLeaderboardModel model = list.get(newPosition);

            // The count is the size of the record's stored user list.
            holder.tvUsers.setText("Total Users " + model.getListUsers().size());
            holder.tvDate.setText(model.getDate());

            // Both listeners are reset on each bind so that a recycled row acts on its current
            // record. The delete icon has its own listener, separate from the row tap.
            holder.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callback.onItemDeleted(model);
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callback.onItemClicked(model);
                }
            });

        } catch (Exception e) {
            // Binding failures, such as an index past the end of the list, are only printed.
            e.printStackTrace();
        }

    }


    @Override
    public HistoryAdapter.HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Stays null only for a type that getItemViewType never returns.
        View view = null;

        switch (viewType) {
            // The cast in the ad case needs the layout root to be a LinearLayout.
            case APP_AD_TYPE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_native_container, parent, false);
                // The ad loads once for each created holder, so a recycled ad row keeps its ad.
                AdManager.Companion.loadSpeedoNativeAd(mContext, (LinearLayout) view);
                break;
            case APP_CONTENT_TYPE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_leaderboard_history, parent, false);
                break;
            case APP_EMPTY_TYPE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_empty_container, parent, false);
                break;
        }

        return new HistoryViewHolder(view);

    }


    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        bindModel(holder, position);
    }

    @Override
    public int getItemCount() {
        int len = list.size();
        // Eight records give 8 + 2 + 1 = 11 rows: the header, four records, an ad, four records
        // and an ad. An empty list yields only the header.
        return len + (Math.round((len / 4) + 1));
    }

    @Override
    public int getItemViewType(int position) {

        // Must match bindModel: position 0 is the header and multiples of 5 are ads.
        if (position == 0) {
            return APP_EMPTY_TYPE;
        } else if (position % 5 == 0) {
            return APP_AD_TYPE;
        } else {
            return APP_CONTENT_TYPE;
        }

    }


}
