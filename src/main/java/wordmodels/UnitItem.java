package wordmodels;

import java.util.ArrayList;

/** One unit of a book (reply 121) and its words (reply 122). */
public final class UnitItem {
    public int id;
    public String title;
    /** The unit's icon, kept under files/book<id>/unit/. */
    public String fileName;
    public String url;
    public int sortOrder;
    public String coverUrl;
    public String coverPath;
    public String english = "";
    public String chinese = "";
    public ArrayList<SpellItem> spells = new ArrayList<>();
    public SpellItem currentSpell;
    public int spellCount;
}
