package mode;

/** Body layouts of a request, numbered from 1: JSON only, or JSON followed by a file part. */
public final class TransferMode {
    public static final int JSON = 1;
    public static final int JSON_WITH_LENGTHS = 2;
    public static final int JSON_AND_FILE = 3;
    public static final int JSON_AND_FILE_WITH_LENGTHS = 4;

    private TransferMode() {
    }

    /** The switch index of a mode number. */
    public static int ordinalOf(int mode) {
        return mode - 1;
    }
}
