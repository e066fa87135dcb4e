/*
 * Lists the user's Fantabook friends. The view is inflated from the shared friends layout, then a
 * FriendsAdapter reading the "fantabook_friends" entry of the app's stored preferences is attached
 * to its list. onCreateView stores the app reference that onViewCreated relies on.
 */
package com.quarinor.fantabook.features.friends;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.quarinor.fantabook.FantaBook;
import com.quarinor.fantabook.R;

public class FantabookFriendsFragment extends Fragment{

    ListView listview;
    FriendsAdapter adapter;
    FantaBook app;
    boolean allowRefresh = false;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        app = (FantaBook)getActivity().getApplication();
        return inflater.inflate(R.layout.fragment_friends, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listview = (ListView)view.findViewById(R.id.listview);

        // Same adapter and layout as the Facebook friends screen; only the preference key differs.
        adapter = new FriendsAdapter(this.getActivity(), getResources(), app.getComplexPreference(), "fantabook_friends");
        listview.setAdapter(adapter);

    }

}
