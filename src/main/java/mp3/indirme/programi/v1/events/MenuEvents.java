/*
 * A static relay. It keeps one listener at a time, and each send method forwards to it or does
 * nothing when none is registered, so events sent before register or after unregister are dropped.
 */
package mp3.indirme.programi.v1.events;

/** Hands the screens' menu events to the one registered listener, the main screen. */
public final class MenuEvents {
    public interface Listener {
        void onSearchSelected(String query);

        void onCategorySelected(String name, String category);

        void openRightDrawer();
    }

    private static Listener listener;

    public static void register(Listener l) {
        // A second register replaces the first, and unregister clears whichever listener is
        // current.
        listener = l;
    }

    public static void unregister() {
        listener = null;
    }

    public static void searchSelected(String query) {
        if (listener != null) {
            listener.onSearchSelected(query);
        }
    }

    public static void categorySelected(String name, String category) {
        if (listener != null) {
            listener.onCategorySelected(name, category);
        }
    }

    public static void openRightDrawer() {
        if (listener != null) {
            listener.openRightDrawer();
        }
    }
}
