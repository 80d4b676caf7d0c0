package app.list;

public final class WordItem {
    public String id;
    public String packageName;
    public String marketUrl;
    public String path;
    public String url;
    public String fileName;
    public String label;
    public int level;
    public int flag;
    public int rank;
    public int score;
    public int count;
}
