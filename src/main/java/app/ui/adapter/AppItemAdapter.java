/*
 * Lays out a RecyclerView in which position 0 is an empty header, every fourth position after it
 * is a native ad, and all other positions show list items. getItemViewType picks the row kind from
 * the position, and onCreateViewHolder inflates the matching layout. bindModel maps each content
 * position back to a list index, fills the row, and passes the tapped item to the ClickListener.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.fenteno.digital.hud.gps.app.R;

import app.ads.AdManager;
import app.callback.ClickListener;
import app.history.model.ItemModel;

import java.util.ArrayList;

public class AppItemAdapter extends RecyclerView.Adapter<AppItemAdapter.AppItemViewHolder> {

    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder, so the
     * three values must stay distinct.
     */
    private final int APP_AD_TYPE = 0;
    private final int APP_CONTENT_TYPE = 1;
    private final int APP_EMPTY_TYPE = 2;

    private Context mContext;
    /**
     * Held by reference and never copied, so the caller must notify the adapter after changing it.
     */
    private ArrayList<ItemModel> list;
    private ClickListener callback;

    public AppItemAdapter(Context context, ArrayList<ItemModel> data, ClickListener callback) {
        mContext = context;
        this.list = data;
        this.callback = callback;
    }

    /**
     * One holder class serves all three row kinds; bindModel returns before reading these fields
     * for header and ad positions.
     */
    public class AppItemViewHolder extends RecyclerView.ViewHolder {

        public ConstraintLayout innerLayout;
        public ImageView ivMain;
        public TextView tvMain, tvDetails;


        public AppItemViewHolder(View itemView) {
            super(itemView);

            innerLayout = itemView.findViewById(R.id.innerLayout);
            ivMain = itemView.findViewById(R.id.ivMain);
            tvMain = itemView.findViewById(R.id.tvMain);
            tvDetails = itemView.findViewById(R.id.tvDetails);

        }

    }

    private void bindModel(AppItemViewHolder holder, final int position) {

        if (position == 0) return;

        try {

            // position 0 is an empty header and every 4th position is an ad, so shift to the list index
            if (position % 4 == 0) return;
            // Each block of four positions holds one header or ad plus three items, so subtracting
            // position/4 + 1 gives the index. Position 5 becomes 5 - (1 + 1) = 3, and position 3
            // becomes 3 - 1 = 2. The division is integer, so Math.round has nothing left to round.
            int newPosition = position - Math.round((position / 4) + 1);

            final ItemModel model = list.get(newPosition);

            Glide.with(mContext).load(model.getItemIcon()).into(holder.ivMain);
            holder.tvMain.setText(model.getItemName());
            holder.tvDetails.setText(model.getItemDetails());
            holder.innerLayout.setBackgroundResource(model.getItemBg());

            // The listener is replaced on every bind, so a recycled row reports the item it now
            // shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callback.onClicked(model);
                }
            });


        } catch (Exception e) {
            // Any failure while binding, such as an index past the end of the list, is only
            // printed and does not reach RecyclerView.
            e.printStackTrace();
        }

    }


    @Override
    public AppItemAdapter.AppItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = null;

        // view stays null only for an unknown type, and getItemViewType never returns one.
        switch (viewType) {
            case APP_AD_TYPE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_native_container, parent, false);
                // The ad is requested once for each created holder, not on each bind, so a
                // recycled ad row keeps its loaded ad. The cast needs the layout root to be a
                // LinearLayout.
                AdManager.Companion.loadSpeedoNativeAd(mContext, (LinearLayout) view);
                break;
            case APP_CONTENT_TYPE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_main_rv_new, parent, false);
                break;
            case APP_EMPTY_TYPE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_empty_container, parent, false);
                break;
        }

        return new AppItemViewHolder(view);

    }


    @Override
    public void onBindViewHolder(AppItemViewHolder holder, int position) {
        bindModel(holder, position);
    }

    @Override
    public int getItemCount() {
        int len = list.size();
        // Counts three items per ad slot plus the header. Six items give 6 + 2 + 1 = 9 rows: the
        // header, three items, an ad, three items and an ad. An empty list still yields the single
        // header row.
        return len + (Math.round((len / 3) + 1));
    }

    @Override
    public int getItemViewType(int position) {

        // Must agree with the mapping in bindModel: position 0 is the header and multiples of 4
        // are ads.
        if (position == 0) {
            return APP_EMPTY_TYPE;
        } else if (position % 4 == 0) {
            return APP_AD_TYPE;
        } else {
            return APP_CONTENT_TYPE;
        }

    }


}
