package unnamed;

/**
 * Entries listed by the application choosers.
 */
public class ApplicationModel {

    /**
     * One choosable entry: its label, the package (or action id) stored when it is chosen and,
     * for a music player, its media-button receiver class.
     */
    public static class Item {
        /**
         * label is the sort key used by ApplicationComparator.
         */
        public String label;
        public String packageName;
        public String className;
    }
}
