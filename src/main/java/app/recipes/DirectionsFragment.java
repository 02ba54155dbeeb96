/*
 * Shows a recipe's steps as a plain list: builds a ListView in code, with no layout file, and
 * backs it with an ArrayAdapter over the "dirlist" strings from the fragment's arguments.
 */
package app.recipes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

/**
 * The recipe's Directions tab: one row a step, from the "dirlist" argument.
 */
public class DirectionsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        // Each string becomes one simple_list_item_1 row, in list order; the fragment must be
        // created with arguments holding "dirlist".
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
                getArguments().getStringArrayList("dirlist")));
        return listView;
    }
}
