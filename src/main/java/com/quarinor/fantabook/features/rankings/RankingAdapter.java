/*
 * Binds each Contestant in a list it shares with the calling fragment to an item_rankings row
 * showing the rank, name, score and a small cropped profile picture. getCount reads the shared
 * list's current size, so the fragment only has to change that list and call notifyDataSetChanged.
 */
package com.quarinor.fantabook.features.rankings;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.login.widget.ProfilePictureView;
import com.quarinor.fantabook.R;
import com.quarinor.fantabook.data.ComplexPreferences;
import com.quarinor.fantabook.data.Contestant;

import java.util.ArrayList;

public class RankingAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<Contestant> data;
    private ArrayList<Contestant> copyDataset;
    private static LayoutInflater inflater = null;
    public Resources res;
    Contestant item = null;
    ComplexPreferences pref;

    /**
     * Stores the caller's list itself, not a copy, which is how the fragment's clear and addAll
     * reach this adapter.
     */
    public RankingAdapter(Activity a, ArrayList d, Resources resLocal, ComplexPreferences preferences) {

        // Copy the data
        activity = a;
        data = d;
        res = resLocal;
        pref = preferences;
        copyDataset = d;

        inflater = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so a given id follows whatever row sits at that place after the
        // list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        final ViewHolder holder;

        // A new row is inflated and its views are looked up once, then cached as the view's tag;
        // recycled rows reuse that holder.
        if (convertView == null) {

            vi = inflater.inflate(R.layout.item_rankings, null);
            holder = new ViewHolder();

            holder._playerName = (TextView) vi.findViewById(R.id.player_name);
            holder._playerRank = (TextView) vi.findViewById(R.id.position);

            holder._profilePic = (ProfilePictureView) vi.findViewById(R.id.profile_pic);

            holder._playerScore = (TextView) vi.findViewById(R.id.score);

            vi.setTag(holder);

        } else

            holder = (ViewHolder) vi.getTag();

        item = data.get(position);

        holder._playerName.setText(item.getName());
        holder._playerScore.setText(item.getScore());
        // The rank comes from the position, not from the data, so the server's order is the
        // ranking: position 0 shows "1°", position 9 shows "10°".
        holder._playerRank.setText((position+1)+"\u00b0");

        // The Contestant's image code is used as the profile id the picture view loads, at the
        // small cropped preset.
        holder._profilePic.setProfileId(item.getImgCode());
        holder._profilePic.setCropped(true);
        holder._profilePic.setPresetSize(ProfilePictureView.SMALL);


        return vi;
    }

    public static class ViewHolder{

        TextView _playerName;
        TextView _playerRank;
        ProfilePictureView _profilePic;
        TextView _playerScore;

    }

}
