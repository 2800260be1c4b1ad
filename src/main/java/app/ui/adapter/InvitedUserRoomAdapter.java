/*
 * Binds each UserInfo in the supplied list to one inflated row and keeps no other state. The row
 * shows the user's name, the speed as text and on an animated pointer gauge, maximum and average
 * speed in the user's speed unit, and distance in the matching distance unit. A round indicator is
 * coloured by online status, and tapping the pop-up icon opens a one-item menu with the user's
 * last update time. RecyclerView calls onCreateViewHolder to inflate a row, then onBindViewHolder,
 * which hands off to bindModel; any exception during binding is printed and the row is left as it
 * was.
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
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.OnMenuItemClickListener;
import com.skydoves.powermenu.PowerMenu;
import com.skydoves.powermenu.PowerMenuItem;
import com.fenteno.digital.hud.gps.app.R;

import app.history.model.UserInfo;
import app.util.SavingHelper;

import java.util.ArrayList;

public class InvitedUserRoomAdapter extends RecyclerView.Adapter<InvitedUserRoomAdapter.UserViewHolder>{

    /**
     * Held by reference, so changes the caller makes to this list show up only after the adapter
     * is notified; getItemCount and bindModel both read it directly.
     */
    private ArrayList<UserInfo> list;
    private Context mContext;


    /**
     * The context is kept for building the pop-up menu and resolving colours, not for inflation,
     * which uses the parent's context.
     */
    public InvitedUserRoomAdapter(Context mContext,ArrayList<UserInfo> list) {
        this.mContext = mContext;
        this.list = list;
    }

    /**
     * Looks up every child view once per inflated row, so binding a recycled row only sets values.
     */
    public class UserViewHolder extends RecyclerView.ViewHolder {

        public TextView tvUserNameOne,speedViewOne,speedViewUnitOne,speedViewOpacityOne,tvMaximumValue,tvAverageValue,tvDistanceValue;
        public ImageView ivOnlineUserOne,ivPopUpUserOne;
        public PointerSpeedometer speedViewAnalogOne;

        public UserViewHolder(View v) {
            super(v);

            tvUserNameOne = v.findViewById(R.id.tvUserNameOne);
            ivOnlineUserOne = v.findViewById(R.id.ivOnlineUserOne);
            ivPopUpUserOne = v.findViewById(R.id.ivPopUpUserOne);
            speedViewOpacityOne = v.findViewById(R.id.speedViewOpacityOne);
            speedViewOne = v.findViewById(R.id.speedViewOne);
            speedViewUnitOne = v.findViewById(R.id.speedViewUnitOne);
            speedViewAnalogOne = v.findViewById(R.id.speedViewAnalogOne);

            tvDistanceValue = v.findViewById(R.id.tvDistanceValue);
            tvMaximumValue = v.findViewById(R.id.tvMaximumValue);
            tvAverageValue = v.findViewById(R.id.tvAverageValue);
        }

    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_item_user_room_new, parent, false);

        return new UserViewHolder(view);
    }

    /**
     * The whole bind sits in one try block, so a missing view or a bad model value stops the rest
     * of the row from being set instead of crashing the list.
     */
    private void bindModel(UserViewHolder holder, int position) {

        try {

            UserInfo model = list.get(position);

            holder.tvUserNameOne.setText(model.getUserName());

            // String concatenation turns the numeric speed into text, so setText receives a
            // CharSequence rather than a number.
            holder.speedViewOne.setText(model.getUserSpeed() + "");
            holder.speedViewUnitOne.setText(model.getSpeedUnit());

            // Moves the gauge pointer from its current value to the new speed over 250 ms, so a
            // recycled row animates from the previous user's speed.
            holder.speedViewAnalogOne.speedTo(model.getUserSpeed(), 250L);
            holder.speedViewAnalogOne.setUnit(model.getSpeedUnit());

            // Computed once here and used only for the distance label below; max and average reuse
            // the speed unit itself.
            String userDistanceString = getDistanceUnitFromSpeedUnit(model.getSpeedUnit());

            /*Calculating Max & Avg Speed*/
            holder.tvMaximumValue.setText(model.getUserMax() + " " + model.getSpeedUnit());
            holder.tvAverageValue.setText(model.getUserAvg() + " " + model.getSpeedUnit());
            holder.tvDistanceValue.setText(model.getUserDistance() + " " +userDistanceString);

            // Both branches set a background, which matters for recycled rows: setting only one
            // state would leave the other user's colour behind.
            if (model.isUserOnline()) {
                holder.ivOnlineUserOne.setBackgroundResource(R.drawable.bg_shape_online);
            } else {
                holder.ivOnlineUserOne.setBackgroundResource(R.drawable.bg_shape_offline);
            }


            // The listener captures this bind's model, so the menu shows the update time of the
            // user bound when the row was last bound.
            holder.ivPopUpUserOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A new menu is built on each tap, so nothing is shared between taps or rows.
                    PowerMenu powerMenu = new PowerMenu.Builder(mContext).build();

                    // The item is passed false, so it is not shown as selected when the menu
                    // opens.
                    PowerMenuItem powerMenuItemOne = new PowerMenuItem("Updated : " + model.getUserTime(), false);

                    powerMenu.getItemList().add(powerMenuItemOne);
                    powerMenu.getAdapter().notifyDataSetChanged();

                    powerMenu.setAnimation(MenuAnimation.SHOWUP_TOP_LEFT);
                    powerMenu.setMenuRadius(10);
                    powerMenu.setMenuShadow(10);
                    powerMenu.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlack));
                    powerMenu.setTextGravity(Gravity.CENTER);
                    powerMenu.setTextSize(10);
                    powerMenu.setIconSize(20);
                    powerMenu.setSelectedTextColor(Color.WHITE);
                    powerMenu.setMenuColor(Color.WHITE);
                    powerMenu.setSelectedMenuColor(ContextCompat.getColor(mContext, R.color.colorBlue));

                    // Anchors the menu under the tapped icon of this row.
                    powerMenu.showAsDropDown(holder.ivPopUpUserOne);
                    powerMenu.setOnMenuItemClickListener(new OnMenuItemClickListener<PowerMenuItem>() {
                        @Override
                        public void onItemClick(int position, PowerMenuItem powerMenuItem) {

                        }
                    });

                }
            });


        } catch (Exception e) {
            // Swallows the failure after logging it; the row keeps whatever values were already
            // set before the exception.
            e.printStackTrace();
        }


    }

    @Override
    public int getItemCount() {

        // One row per user, with no header or extra rows.
        return list.size();
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        bindModel(holder, position);
    }

    /**
     * Maps a speed unit to its distance unit, for example the MPH speed unit gives the MPH
     * distance unit. Any unit that matches none of the three, including an unknown string, falls
     * back to the KPH distance unit. A null unit throws from equals, and the catch in bindModel
     * handles it.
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
