package wordmodels;

/**
 * One word of a unit (reply 122 row: [6]/[7] its video, [8]/[9] its audio) and the pupil's
 * dictation counts for it.
 */
public final class SpellItem {
    public int id;
    public String text;
    public String chinese;
    public int index;
    /** The word's video, kept under files/book<id>/video/. */
    public String videoName;
    public String videoUrl;
    /** The word's audio, kept under files/book<id>/audio/. */
    public String audioName;
    public String audioUrl;
    public int hintCount;
    public int errorCount;
    public int correctCount;
}
