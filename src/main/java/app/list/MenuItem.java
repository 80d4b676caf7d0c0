/*
 * Data for one menu row; MenuItemClickListener reads it to decide what a tap does.
 */
package app.list;

public final class MenuItem {
    public int iconResId;
    public String icon;
    public String action;
    public String summary;
    public String activityClassName;
    public String extraKey;
    public String extraValue;
    public boolean showArrow;
}
