/*
 * Shows stored trips in a list that mixes three row kinds: a leading empty row at position 0, a
 * native ad row at every later multiple of 3, and trip rows everywhere else. getItemViewType picks
 * the kind from the position, onCreateViewHolder inflates the matching layout, and bindModel maps
 * a content position back to a list index before filling in the trip's date, addresses, duration,
 * distance and top speed. Tapping a row or its delete icon passes that Trip to the
 * ModelItemListener. The list size and the position mapping must stay in step, so both are derived
 * from the same pattern of two trips between ads.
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
import app.callback.ModelItemListener;
import app.history.model.Trip;
import app.util.SavingHelper;

import java.util.ArrayList;

public class TripHistoryAdapter extends RecyclerView.Adapter<TripHistoryAdapter.TripViewHolder> {

    private ArrayList<Trip> list;
    private Context mContext;
    /**
     * Receives both click and delete events; the adapter does not remove trips from its list
     * itself.
     */
    private ModelItemListener callback;

    /**
     * The three view-type values that getItemViewType returns and onCreateViewHolder switches on.
     */
    private final int APP_AD_TYPE = 0;
    private final int APP_CONTENT_TYPE = 1;
    private final int APP_EMPTY_TYPE = 2;


    public TripHistoryAdapter(Context mContext, ArrayList<Trip> list, ModelItemListener callback) {
        this.mContext = mContext;
        this.list = list;
        this.callback = callback;
    }


    /**
     * Used for all three row kinds. The lookups only find views in the history layout, which is
     * why bindModel returns before touching them on the empty and ad rows.
     */
    public class TripViewHolder extends RecyclerView.ViewHolder {

        private TextView tvDate;
        private TextView tvName;
        private ImageView ivDelete;
        private TextView tvDurationValue;
        private TextView tvDistanceValue;
        private TextView tvMaximumValue;
        private TextView tvDepart;
        private TextView tvDepartValue;
        private TextView tvArrival;
        private TextView tvArrivalValue;



        public TripViewHolder(View v) {
            super(v);

            tvDate = v.findViewById(R.id.tvDate);
            tvName = v.findViewById(R.id.tvName);
            ivDelete = v.findViewById(R.id.ivDelete);
            tvDurationValue = v.findViewById(R.id.tvDurationValue);
            tvDistanceValue = v.findViewById(R.id.tvDistanceValue);
            tvMaximumValue = v.findViewById(R.id.tvMaximumValue);
            tvDepart = v.findViewById(R.id.tvDepart);
            tvDepartValue = v.findViewById(R.id.tvDepartValue);
            tvArrival = v.findViewById(R.id.tvArrival);
            tvArrivalValue = v.findViewById(R.id.tvArrivalValue);

        }

    }

    @Override
    public TripViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // create a new view
        View itemView = null;
        switch (viewType) {
            case APP_AD_TYPE:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_native_container, parent, false);

                // Starts loading an ad into the inflated container when the row is created, not
                // when it is bound, so a recycled ad row keeps its ad.
                AdManager.Companion.loadSpeedoNativeAd(mContext, (LinearLayout) itemView);

                break;
            case APP_CONTENT_TYPE:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_item_history, parent, false);
                break;
            case APP_EMPTY_TYPE:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_empty_container, parent, false);
                break;

        }

        return new TripViewHolder(itemView);
    }



    /**
     * Leaves empty and ad rows untouched, since they have no trip fields to fill.
     */
    private void bindModel(TripViewHolder holder, int position) {

        if (position == 0) {
            return;
        }

        try {
            // Matches the ad positions chosen in getItemViewType.
            if (position % 3 == 0) {

                return;

            } else {

                // Skip the leading empty row and the ad rows before this position
                int mPosition = position - Math.round(position / 3 + 1);

                // Traced: position 1 gives 1 - (0 + 1) = 0, 2 gives 1, 4 gives 4 - (1 + 1) = 2, 5
                // gives 3, and 7 gives 7 - (2 + 1) = 4; position / 3 is integer division.
                final Trip model = list.get(mPosition);

                // The label numbers trips by list index, starting at 1, not by any stored id.
                holder.tvName.setText("Trip " + (mPosition + 1));

                holder.tvDate.setText( model.getDate() );
                holder.tvDepartValue.setText( model.getStartAddress() );
                holder.tvArrivalValue.setText( model.getMyAddress() );
                holder.tvDurationValue.setText( model.getDuration() );
                // The unit is appended with no space, and the distance unit is derived from the
                // trip's own speed unit, not the current setting.
                holder.tvDistanceValue.setText( model.getMyDistanceString() + getDistanceUnitFromSpeedUnit(model.getSpeedoMeterUnit()) );
                holder.tvMaximumValue.setText( model.getMyMaxSpeed() + model.getSpeedoMeterUnit() );

                // Both listeners capture the Trip bound here, so a recycled row reports the trip
                // it currently shows.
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

            }
        }
        catch (Exception e){
            // An index out of range or a view missing from the layout is only logged; the row
            // keeps the values it already had.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        int count = list.size();
        // Adds one empty row plus one ad row per two trips, for example 4 trips give 4 + 2 + 1 = 7
        // rows: empty, two trips, ad, two trips, ad.
        count = count + Math.round(count / 2 + 1);

        return count;
    }

    @Override
    public int getItemViewType(int position) {

        // Position 0 is checked first because 0 % 3 is also 0 and would otherwise be treated as an
        // ad.
        if (position == 0) {
            return APP_EMPTY_TYPE;

        } else if (position % 3 == 0) {
            return APP_AD_TYPE;

        } else {
            return APP_CONTENT_TYPE;
        }
    }

    @Override
    public void onBindViewHolder(TripViewHolder holder, int position) {
        bindModel(holder, position);
    }


    /**
     * Matches the unit against the MPH, KPH and knot speed units in turn, and falls back to the
     * KPH distance unit when none matches.
     */
    private String getDistanceUnitFromSpeedUnit(String unit){

        String result = SavingHelper.Companion.getDISTANCE_UNIT_KPH();

        if (unit.equals(SavingHelper.Companion.getSPEED_UNIT_MPH())){
            result = SavingHelper.Companion.getDISTANCE_UNIT_MPH();
        }else if(unit.equals(SavingHelper.Companion.getSPEED_UNIT_KPH())){
            result = SavingHelper.Companion.getDISTANCE_UNIT_KPH();
        }else if(unit.equals(SavingHelper.Companion.getSPEED_UNIT_KNOT())){
            result = SavingHelper.Companion.getDISTANCE_UNIT_KNOT();
        }

        return result;
    }
}
