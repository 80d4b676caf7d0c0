package app.list;

/**
 * Plain data holder for one book. id and type are numeric.
 */
public final class BookItem {
	public String author;
    public String cover;
    public String description;
    public int id;
    public String name;
    /** The price in cents (108 [6]); -1 when the row has none. */
    public int price;
    public int type;
    public String url;
}
