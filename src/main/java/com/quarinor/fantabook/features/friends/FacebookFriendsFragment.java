/*
 * Lists the user's Facebook friends. The view is inflated from the shared friends layout, and once
 * it exists a FriendsAdapter built from the app's stored preferences and the "fb_friends" key is
 * attached to its list. The app reference is taken in onCreateView, so it is already set when
 * onViewCreated uses it.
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

public class FacebookFriendsFragment extends Fragment {

    ListView listview;
    FriendsAdapter adapter;
    FantaBook app;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        app = (FantaBook)getActivity().getApplication();
        return inflater.inflate(R.layout.fragment_friends, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listview = (ListView)view.findViewById(R.id.listview);

        // Same adapter and layout as the Fantabook friends screen; only the preference key
        // differs.
        adapter = new FriendsAdapter(this.getActivity(), getResources(), app.getComplexPreference(), "fb_friends");
        listview.setAdapter(adapter);

    }
}
