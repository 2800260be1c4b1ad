/*
 * Lists the users in a shared room. Each row shows the user's current speed as text and on an
 * analog pointer gauge, with maximum, average, distance and an online or offline marker. Tapping a
 * row's pop-up icon builds a PowerMenu with the last update time. For users other than the
 * signed-in one, the menu also has a Remove User entry that passes the user to
 * UserRemovedListener. ServerPrefsHelper, created once in the constructor, supplies the sign-up
 * token used for that check.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.github.anastr.speedviewlib.PointerSpeedometer;
import com.skydoves.powermenu.PowerMenu;
import com.fenteno.digital.hud.gps.app.R;

import app.callback.UserRemovedListener;
import app.history.model.UserInfo;
import app.util.SavingHelper;
import app.util.ServerPrefsHelper;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.MenuListAdapter;
import com.skydoves.powermenu.OnMenuItemClickListener;
import com.skydoves.powermenu.PowerMenuItem;

import java.util.ArrayList;

public class UserRoomAdapter extends RecyclerView.Adapter<UserRoomAdapter.UserRoomViewHolder> {

    private Context mContext;
    private UserRemovedListener callback;
    private ArrayList<UserInfo> list;
    /**
     * Created once from the constructor's context and reused on every menu tap.
     */
    private ServerPrefsHelper serverPrefsHelper;

    public UserRoomAdapter(Context context, ArrayList<UserInfo> data, UserRemovedListener callback) {
        mContext = context;
        this.list = data;
        this.callback = callback;

        serverPrefsHelper = new ServerPrefsHelper(context);

    }

    public class UserRoomViewHolder extends RecyclerView.ViewHolder {

        public TextView tvUserNameOne;
        public ImageView ivOnlineUserOne;
        public ImageView ivPopUpUserOne;
        public TextView speedViewOpacityOne;
        public TextView speedViewOne;
        public TextView speedViewUnitOne;
        public PointerSpeedometer speedViewAnalogOne;
        public TextView tvDistanceValue, tvMaximumValue, tvAverageValue;

        public UserRoomViewHolder(View itemView) {
            super(itemView);

            tvUserNameOne = itemView.findViewById(R.id.tvUserNameOne);
            ivOnlineUserOne = itemView.findViewById(R.id.ivOnlineUserOne);
            ivPopUpUserOne = itemView.findViewById(R.id.ivPopUpUserOne);
            speedViewOpacityOne = itemView.findViewById(R.id.speedViewOpacityOne);
            speedViewOne = itemView.findViewById(R.id.speedViewOne);
            speedViewUnitOne = itemView.findViewById(R.id.speedViewUnitOne);
            speedViewAnalogOne = itemView.findViewById(R.id.speedViewAnalogOne);
            tvDistanceValue = itemView.findViewById(R.id.tvDistanceValue);
            tvMaximumValue = itemView.findViewById(R.id.tvMaximumValue);
            tvAverageValue = itemView.findViewById(R.id.tvAverageValue);

        }

    }

    private void bindModel(UserRoomViewHolder holder, final int position) {

        try {

            final UserInfo model = list.get(position);

            holder.tvUserNameOne.setText(model.getUserName());

            // Prefixing "" turns the speed into text.
            holder.speedViewOne.setText("" + model.getUserSpeed());
            holder.speedViewUnitOne.setText(model.getSpeedUnit());
            // Animates the pointer from its current reading to the new speed over 250 ms on every
            // bind.
            holder.speedViewAnalogOne.speedTo((model.getUserSpeed()), 250L);
            holder.speedViewAnalogOne.setUnit(model.getSpeedUnit());

            holder.tvMaximumValue.setText(model.getUserMax() + " " + model.getSpeedUnit());
            holder.tvAverageValue.setText(model.getUserAvg() + " " + model.getSpeedUnit());
            holder.tvDistanceValue.setText(model.getUserDistance() + " " + getDistanceUnitFromSpeedUnit(model.getSpeedUnit()));

            // The background is set in both branches so that a recycled row never keeps another
            // user's status.
            if (model.isUserOnline()) {
                holder.ivOnlineUserOne.setBackgroundResource(R.drawable.bg_shape_online);
            } else {
                holder.ivOnlineUserOne.setBackgroundResource(R.drawable.bg_shape_offline);
            }

            // A new menu is built on each tap, so it always reflects the model captured at bind
            // time.
            holder.ivPopUpUserOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    PowerMenu powerMenu = new PowerMenu.Builder(mContext).build();

                    // The time entry is always index 0 and has no action in the click listener.
                    PowerMenuItem menuTime = new PowerMenuItem("Updated: " + model.getUserTime(), false);
                    powerMenu.getItemList().add(menuTime);
                    // Items are added straight to the menu's list, so the adapter is told to
                    // refresh after each add.
                    powerMenu.getAdapter().notifyDataSetChanged();

                    // the current user cannot remove themselves
                    if (!serverPrefsHelper.getSignUpToken().equals(model.getUserId())) {

                        // Because this entry is added only here, index 1 exists only for users
                        // other than the signed-in one. getSignUpToken must be non-null for equals
                        // to run.
                        PowerMenuItem menuRemove = new PowerMenuItem("Remove User", false);
                        powerMenu.getItemList().add(menuRemove);
                        powerMenu.getAdapter().notifyDataSetChanged();

                    }

                    powerMenu.setAnimation(MenuAnimation.SHOWUP_TOP_LEFT);
                    powerMenu.setMenuRadius(10.0F);
                    powerMenu.setMenuShadow(10.0F);
                    powerMenu.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlack));
                    powerMenu.setTextGravity(Gravity.CENTER);
                    powerMenu.setTextSize(10);
                    powerMenu.setIconSize(20);
                    ((MenuListAdapter) powerMenu.getAdapter()).setTextColor(mContext.getResources().getColor(R.color.colorBlack));
                    powerMenu.setSelectedTextColor(Color.WHITE);
                    powerMenu.setMenuColor(Color.WHITE);
                    powerMenu.setSelectedMenuColor(ContextCompat.getColor(mContext, R.color.colorBlue));
                    powerMenu.showAsDropDown(holder.ivPopUpUserOne);
                    powerMenu.setOnMenuItemClickListener(new OnMenuItemClickListener<PowerMenuItem>() {

                        @Override
                        public void onItemClick(int position, PowerMenuItem item) {

                            // This position is the menu index and shadows the row position. Index
                            // 1 is Remove User, so tapping the time entry does nothing and leaves
                            // the menu open.
                            if (position == 1) {
                                callback.onUserRemoved(model);
                                powerMenu.dismiss();
                            }

                        }
                    });

                }
            });


        } catch (Exception e) {
            // Binding failures are only printed and do not reach RecyclerView.
            e.printStackTrace();
        }

    }

    /**
     * Same mapping as in LeaderboardAdapter: unmatched units fall back to the kph distance unit,
     * and speedUnit must be non-null.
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
    public UserRoomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_user_room_new, parent, false);

        return new UserRoomViewHolder(view);

    }


    @Override
    public void onBindViewHolder(UserRoomViewHolder holder, int position) {
        bindModel(holder, position);
    }

    @Override
    public int getItemCount() {
        // One row per user, with no header or ad positions.
        return list.size();
    }


}
