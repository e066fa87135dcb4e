package com.quarinor.fantabook.features.rankings;

import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.quarinor.fantabook.StandInTest;
import com.quarinor.fantabook.data.User;
import com.quarinor.fantabook.home.MainActivity;

/** Mario logged in through the form, on the main screen with his profile loaded. */
public abstract class LoggedInTest extends StandInTest {

    protected MainActivity main;

    protected void logIn() throws Exception {
        main = logIn("mario@example.com", "password1");
        // This waits until the stored profile has a name, so later screens start from loaded data.
        waitUntil(() -> prefs().getObject("mario@example.com", User.class).getName() != null);
    }

    /** Row i of a list as its adapter draws it. */
    protected static View row(RecyclerView rv, int i) {
        // Creating and binding a holder draws row i even when the list has not laid it out.
        RecyclerView.ViewHolder holder = rv.getAdapter().createViewHolder(rv, rv.getAdapter().getItemViewType(i));
        rv.getAdapter().bindViewHolder(holder, i);
        return holder.itemView;
    }

    protected static View row(ListView list, int i) {
        // With a null convertView, each call builds a new row view.
        return list.getAdapter().getView(i, null, list);
    }
}
