/*
 * Reads the categories from the config EntryActivity stored and lists their titles. A tap sends
 * the title and key to MenuEvents, and the status view shows when the list is empty.
 */
package mp3.indirme.programi.v1.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.List;

import mp3.indirme.programi.v1.AppSettings;
import mp3.indirme.programi.v1.R;
import mp3.indirme.programi.v1.api.models.config.Config;
import mp3.indirme.programi.v1.events.MenuEvents;

/** The server's categories; a tap opens one. */
public class ListsFragment extends Fragment {
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        // Needs serverConfig, its content and its categories all non-null; only a successful start
        // fills serverConfig.
        List<Config.Category> categories = AppSettings.getInstance().serverConfig.content.categories;
        ArrayAdapter<String> adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1);
        for (Config.Category category : categories) {
            adapter.add(category.title);
        }
        ListView list = view.findViewById(R.id.list);
        list.setAdapter(adapter);
        // categories and the adapter share the same order, so position picks the matching
        // category.
        list.setOnItemClickListener((parent, item, position, id) -> MenuEvents.categorySelected(categories.get(position).title, categories.get(position).key));
        view.findViewById(R.id.status).setVisibility(categories.isEmpty() ? View.VISIBLE : View.GONE);
        return view;
    }
}
