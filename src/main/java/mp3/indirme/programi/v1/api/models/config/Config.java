/*
 * Plain fields that Gson fills from the config part of the server's main answer. Nothing here
 * checks them, so any field the server leaves out is null or zero. The three startup dialog kinds
 * share their texts through DialogTexts. DrawerItem is the one class built by a constructor, and
 * it feeds the drawer menu's adapter.
 */
package mp3.indirme.programi.v1.api.models.config;

import java.util.List;

/** The server config that EntryActivity fetches. */
public class Config {
    public Ads ads;
    /** 1 shows search, music and rate entries; 0 hides them. */
    public int mode;
    public Content content;

    public static class Ads {
        public String appId;
        public String interstitialId;
        public String bannerId;
        public String popupId;
        public long interval;
        /** "url" opens url instead of the popup ad. */
        public String type;
        public String url;
    }

    public static class Content {
        public List<Category> categories;
        public UpdateInfo update;
        public ForceUpdate forceUpdate;
        public int minVersion;
        public List<Popup> popups;
    }

    public static class Category {
        public String title;
        public String key;
    }

    /** The texts and buttons of a startup dialog. */
    public static class DialogTexts {
        public String title;
        public String message;
        public boolean cancelable;
        public String negativeText;
        public String positiveText;
        public boolean showNegative;
    }

    public static class UpdateInfo extends DialogTexts {
        public String packageName;
    }

    public static class ForceUpdate extends DialogTexts {
    }

    public static class Popup extends DialogTexts {
        public int id;
        /** "single" shows the popup once. */
        public String frequency;
        public Condition condition;
        /** "app" opens target in the store, "url" in the browser. */
        public String action;
        public String target;
    }

    public static class Condition {
        /** "all", "ge" or "le", against version. */
        public String operator;
        public int version;
    }

    /** An entry of the left drawer. */
    public static class DrawerItem {
        public final String title;
        /**
         * Not final, unlike title, so the id can be set after construction through setId.
         */
        public int id;

        public DrawerItem(String title) {
            this.title = title;
        }

        public void setId(int id) {
            this.id = id;
        }

        @Override
        public String toString() {
            // An ArrayAdapter shows each item by its toString, so this title becomes the drawer
            // row's text.
            return title;
        }
    }
}
