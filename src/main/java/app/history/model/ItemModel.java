/*
 * Mutable value object for one listed item, holding an int id, two int display values (icon and
 * background), a name and a details text. The constructor sets every value, and setters can
 * replace any of them; nothing is validated.
 */
package app.history.model;

public class ItemModel {
    private int itemId;
    private int itemIcon;
    private int itemBg;
    private String itemName;
    private String itemDetails;


    /**
     * Arguments follow field order. The first three are all ints, so passing id, icon and
     * background in the wrong order still compiles and silently fills the wrong fields.
     */
    public ItemModel(int itemId, int itemIcon, int itemBg, String itemName, String itemDetails) {
        this.itemId = itemId;
        this.itemIcon = itemIcon;
        this.itemBg = itemBg;
        this.itemName = itemName;
        this.itemDetails = itemDetails;
    }

    public int getItemBg() {
        return itemBg;
    }

    public int getItemIcon() {
        return itemIcon;
    }

    public int getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemDetails() {
        return itemDetails;
    }

    public void setItemBg(int itemBg) {
        this.itemBg = itemBg;
    }

    public void setItemIcon(int itemIcon) {
        this.itemIcon = itemIcon;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setItemDetails(String itemDetails) {
        this.itemDetails = itemDetails;
    }
}
