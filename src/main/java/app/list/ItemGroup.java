/*
 * Pairs a name with a raw, untyped list of items.
 */
package app.list;

import java.util.ArrayList;

public final class ItemGroup {
    public ArrayList items;
    public String name;
}
