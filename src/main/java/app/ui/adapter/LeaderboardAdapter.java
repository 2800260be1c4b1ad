/*
 * Shows a ranked list of users, one row each, with rank, name, maximum speed, average speed and
 * distance. The order of the list is the ranking. bindModel fills each row from its UserInfo and
 * turns the user's speed unit into the matching distance unit through
 * getDistanceUnitFromSpeedUnit, using the SavingHelper constants as unit strings.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.fenteno.digital.hud.gps.app.R;

import app.history.model.UserInfo;
import app.util.SavingHelper;

import java.util.ArrayList;

public class LeaderboardAdapter extends RecyclerView.Adapter<LeaderboardAdapter.LeaderboardViewHolder> {

    private Context mContext;
    private ArrayList<UserInfo> list;

    public LeaderboardAdapter(Context context, ArrayList<UserInfo> data) {
        mContext = context;
        this.list = data;
    }

    public class LeaderboardViewHolder extends RecyclerView.ViewHolder {

        public TextView tvCount, tvName, tvMaxSpeed, tvAvgSpeed, tvDistance;
        public LottieAnimationView animDiamond;

        public LeaderboardViewHolder(View itemView) {
            super(itemView);

            tvCount = itemView.findViewById(R.id.tvCount);
            tvName = itemView.findViewById(R.id.tvName);
            tvMaxSpeed = itemView.findViewById(R.id.tvMaxSpeed);
            tvAvgSpeed = itemView.findViewById(R.id.tvAvgSpeed);
            tvDistance = itemView.findViewById(R.id.tvDistance);
            animDiamond = itemView.findViewById(R.id.animDiamond);

            // Any exception from making the animation loop is printed rather than stopping the
            // holder from being created.
            try {
                animDiamond.loop(true);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    private void bindModel(LeaderboardViewHolder holder, final int position) {

        final UserInfo model = list.get(position);

        // The shown rank is one-based, so index 0 displays 1.
        int newPosition = position + 1;

        // only the first-ranked user shows the diamond animation
        if (position == 0) {
            holder.animDiamond.setVisibility(View.VISIBLE);
        } else {
            // Visibility is set in both branches because a recycled holder may still show the
            // first row's diamond. INVISIBLE keeps the view's space in the layout.
            holder.animDiamond.setVisibility(View.INVISIBLE);
        }

        // Concatenating with "" turns the int into text; an int passed alone to setText is read as
        // a string resource id.
        holder.tvCount.setText("" + newPosition);
        holder.tvName.setText(model.getUserName());
        holder.tvMaxSpeed.setText(model.getUserMax() + " " + model.getSpeedUnit());
        holder.tvAvgSpeed.setText(model.getUserAvg() + " " + model.getSpeedUnit());
        holder.tvDistance.setText(model.getUserDistance() + " " + getDistanceUnitFromSpeedUnit(model.getSpeedUnit()));

    }

    /**
     * speedUnit must be non-null because equals is called on it. A unit that matches none of the
     * three speed constants falls back to the kph distance unit.
     */
    private String getDistanceUnitFromSpeedUnit(String speedUnit) {
        String unit = SavingHelper.Companion.getDISTANCE_UNIT_KPH();

        if (speedUnit.equals(SavingHelper.Companion.getSPEED_UNIT_MPH()))
            unit = SavingHelper.Companion.getDISTANCE_UNIT_MPH();
        else if (speedUnit.equals(SavingHelper.Companion.getSPEED_UNIT_KPH()))
            unit = SavingHelper.Companion.getDISTANCE_UNIT_KPH();
        else if (speedUnit.equals(SavingHelper.Companion.getSPEED_UNIT_KNOT()))
            unit = SavingHelper.Companion.getDISTANCE_UNIT_KNOT();

        return unit;
    }


    @Override
    public LeaderboardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_leaderboard, parent, false);

        return new LeaderboardViewHolder(view);

    }


    @Override
    public void onBindViewHolder(LeaderboardViewHolder holder, int position) {
        bindModel(holder, position);
    }

    @Override
    public int getItemCount() {
        // One row per user, with no header or ad positions.
        return list.size();
    }


}
