/*
 * Subclasses supply the service intent and what to do when the player connects or goes. This class
 * binds in onStart and unbinds in onStop, so the player is held only while the activity is
 * visible. It also puts an adapter on the menu list from activity_main, to which subclasses add
 * DrawerItems and attach a click listener.
 */
package mp3.indirme.programi.v1.player;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import mp3.indirme.programi.v1.R;
import mp3.indirme.programi.v1.api.models.config.Config;

/** Sets the main layout with the left drawer's menu and keeps the player bound while started. */
public abstract class BasePlayerActivity extends AppCompatActivity {
    protected MenuAdapter menuAdapter;
    /**
     * The bound service's binder; null before the connection and after onStop or a disconnect.
     */
    protected IBinder player;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override public void onServiceConnected(ComponentName name, IBinder service) {
            player = service;
            attachPlayer();
        }

        @Override public void onServiceDisconnected(ComponentName name) {
            detachPlayer();
            player = null;
        }
    };

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must follow setContentView, because the menu list is looked up in that layout.
        menuAdapter = new MenuAdapter(findViewById(R.id.menu_list));
    }

    @Override protected void onStart() {
        super.onStart();
        // BIND_AUTO_CREATE creates the service if it is not running, so binding alone brings it up
        // without starting playback.
        bindService(createPlayerIntent(), connection, BIND_AUTO_CREATE);
    }

    @Override protected void onStop() {
        // detachPlayer runs before unbinding so subclasses can still use player. A normal unbind
        // does not call onServiceDisconnected, so this is where detaching happens.
        detachPlayer();
        unbindService(connection);
        player = null;
        super.onStop();
    }

    public abstract Intent createPlayerIntent();

    public abstract void attachPlayer();

    public abstract void detachPlayer();

    public static class MenuAdapter extends ArrayAdapter<Config.DrawerItem> {
        public interface OnItemClickListener {
            void onItemClick(Config.DrawerItem item, int position);
        }

        private OnItemClickListener listener;

        MenuAdapter(ListView list) {
            super(list.getContext(), android.R.layout.simple_list_item_1);
            list.setAdapter(this);
            // setOnItemClickListener must be called before the first tap; a tap with no listener
            // throws a NullPointerException.
            list.setOnItemClickListener((parent, view, position, id) -> listener.onItemClick(getItem(position), position));
        }

        public void addItem(Config.DrawerItem item) {
            // Turns off automatic redraws so a run of addItem calls redraws once, when refresh
            // calls notifyDataSetChanged.
            setNotifyOnChange(false);
            add(item);
        }

        public void refresh() {
            notifyDataSetChanged();
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }
    }
}
