package usersession;

import java.util.ArrayList;

import wordmodels.UnitItem;

/** The current textbook (reply 101) with its units (reply 121). */
public final class BookInfo {
    public String title;
    public String subtitle;
    /** The book's file, kept under files/app/. */
    public String zipName;
    public String zipUrl;
    /** Whether the user has bought (activated) the book. */
    public boolean purchased;
    /** Hides the price of this book in the book grid. */
    public boolean hidePrice;
    public final ArrayList<UnitItem> units = new ArrayList<>();
    public UnitItem currentUnit;
}
