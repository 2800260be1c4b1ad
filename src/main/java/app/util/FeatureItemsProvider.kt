/*
 * Supplies the fixed list of main feature entries, each with an id, icon, background shape, title
 * and subtitle.
 */
package app.util

import app.history.model.ItemModel
import com.fenteno.digital.hud.gps.app.R

class FeatureItemsProvider {

    companion object {

        /**
         * Builds a new list on every call, with ids 1 to 3 in insertion order, so changes by one
         * caller never reach another.
         */
        fun fillMainItemsList(): ArrayList<ItemModel> {

            var dataList = ArrayList<ItemModel>()

            dataList.add(ItemModel(1,R.drawable.ic_speedo_latest, R.drawable.shape_blue,"Speedometer","Find your speed with accuracy"))
            dataList.add(ItemModel(2,R.drawable.ic_speed_sharing_latest, R.drawable.shape_pink,"Speed Sharing","Track speed of your friends"))
            dataList.add(ItemModel(3,R.drawable.ic_hud_latest, R.drawable.shape_green,"HUD","Heads Up Display for speedometer"))
            return dataList
        }
    }
}
