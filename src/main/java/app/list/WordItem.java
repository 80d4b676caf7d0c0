/*
 * Describes one app shown by ListAdapter's app-market rows: its icon source, label, links, and
 * several numeric fields.
 */
package app.list;

public final class WordItem {
    public String packageName;
    public String webUrl;
    public String apkFileName;
    public String apkUrl;
    public String iconUrl;
    public String iconFileName;
    public String label;
    public int level;
    public int flag;
    public int rank;
    public int score;
    public int count;
}
