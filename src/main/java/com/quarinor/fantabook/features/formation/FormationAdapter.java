/*
 * Runs an expandable list of players grouped under section titles, where each player row has a
 * radio pair that marks the player as a starter or a reserve. A tactic passed to setTactics
 * supplies the per-role limits. Until one is set, a tap on a row's radio group, or on either of
 * its buttons, shows a red reminder Snackbar. Once it is set, taps update eight shared lists, one
 * starter and one reserve list for each role 1 to 4, keep reserve numbers for roles 2 to 4 and
 * redraw the list. Callers then use checkFormationStability to test every list against the tactic,
 * and getPlayersByRole to read the chosen ids.
 */
package com.quarinor.fantabook.features.formation;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.google.android.material.snackbar.Snackbar;
import com.quarinor.fantabook.R;
import com.quarinor.fantabook.data.ComplexPreferences;
import com.quarinor.fantabook.data.Player;
import com.quarinor.fantabook.data.Tactics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The adapter holds all of the formation state. The click handlers change the Player objects
 * stored in expandableListDetail and the eight role lists, and each later getChildView call
 * redraws rows from that same state.
 */
public class FormationAdapter extends BaseExpandableListAdapter {

    Activity activity;
    Context context;
    private List<String> expandableListTitle;
    /**
     * Maps each section title to its players, so a row is found by group position, then title,
     * then child position. getChild, getChildrenCount, setTactics and both button handlers all
     * read these same lists.
     */
    private HashMap<String, List<Player>> expandableListDetail;
    Tactics tactics;
    /**
     * Starter lists indexed by the value of Player.getRole(), 1 to 4, kept in tap order. A player
     * enters one only through a tap on the titolar button.
     */
    ArrayList<Player> titolari1;
    ArrayList<Player> titolari2;
    ArrayList<Player> titolari3;
    ArrayList<Player> titolari4;
    /**
     * Reserve lists, also indexed by role and kept in tap order. For roles 2 to 4, a player's
     * position in the list plus one is the number shown on its benched button.
     */
    ArrayList<Player> panchinari1;
    ArrayList<Player> panchinari2;
    ArrayList<Player> panchinari3;
    ArrayList<Player> panchinari4;
    /**
     * Stays false until setTactics runs, and goes back to false after resetTactics. While false,
     * every button handler returns early and checkFormationStability answers false.
     */
    private boolean isTacticsSet;

    ComplexPreferences pref;
    Resources res;

    //Costruttore
    public FormationAdapter(Activity activity, List<String> expandableListTitle,
                            HashMap<String, List<Player>> expandableListDetail, ComplexPreferences pref, Resources res) {
        // The base context is used only to get the LayoutInflater in getChildView and
        // getGroupView.
        this.context = activity.getBaseContext();
        this.expandableListTitle = expandableListTitle;
        this.expandableListDetail = expandableListDetail;
        this.pref = pref;
        this.res = res;
        this.activity = activity;
        this.tactics = null;
        this.isTacticsSet = false;

        this.titolari1 = new ArrayList<>();
        this.titolari2 = new ArrayList<>();
        this.titolari3 = new ArrayList<>();
        this.titolari4 = new ArrayList<>();
        this.panchinari1 = new ArrayList<>();
        this.panchinari2 = new ArrayList<>();
        this.panchinari3 = new ArrayList<>();
        this.panchinari4 = new ArrayList<>();
    }



    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.expandableListDetail.get(this.expandableListTitle.get(groupPosition))
                .get(childPosition);
    }

    @Override
    public long getChildId(int listPosition, int expandedListPosition) {
        // Child ids are just positions, which matches hasStableIds returning false.
        return expandedListPosition;
    }


    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View view,
                             ViewGroup parent) {

        final Player player = (Player) getChild(groupPosition, childPosition);
        ViewHolder viewHolder;
        // Listeners are attached only when a row is first inflated. A recycled row keeps its
        // listeners, so the handlers read the player from the view's tag at click time instead of
        // capturing childPosition.
        if (view == null){
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_formation, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);

            // Tapping the radio group itself does nothing once a tactic is set. It only shows the
            // reminder while none is set.
            viewHolder.group.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!isTacticsSet){
                        Snackbar data = Snackbar.make(v, "Ricordati di selezionare una tattica", Snackbar.LENGTH_LONG);
                        data.getView().setBackgroundColor(Color.RED);
                        data.show();
                    }
                }
            });

            viewHolder.titolar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is the Pair of group position and child position written during the
                    // last bind of this row, so it names the player the row shows now.
                    Pair pair = (Pair) v.getTag();
                    String group = (String)getGroup((Integer) pair.first);
                    List<Player> listOfPlayers = expandableListDetail.get(group);
                    Player selectedPlayer = listOfPlayers.get((Integer) pair.second);

                    // The player's stored checked button is cleared and the list is redrawn, so
                    // the row is drawn again from the player's state rather than keeping the radio
                    // that was just tapped.
                    if(!isTacticsSet){
                        selectedPlayer.removeCheckedButton();
                        notifyDataSetChanged();

                        Snackbar data = Snackbar.make(v, "Ricordati di selezionare una tattica", Snackbar.LENGTH_LONG);
                        data.getView().setBackgroundColor(Color.RED);
                        data.show();
                        return;
                    }
                    int role = selectedPlayer.getRole();
                    int formationAreaLimit;

                    // The limit is chosen by group position 0..3, while the list that gets checked
                    // is chosen by the player's role. Any other group position gives a limit of 0,
                    // which refuses a pick while the role list is empty.
                    switch ((Integer) pair.first){
                        case 0:
                            formationAreaLimit = tactics.getr1();
                            break;
                        case 1:
                            formationAreaLimit = tactics.getr2();
                            break;
                        case 2:
                            formationAreaLimit = tactics.getr3();
                            break;
                        case 3:
                            formationAreaLimit = tactics.getr4();
                            break;
                        default:
                            formationAreaLimit = 0;
                    }

                    // Each role branch toggles the player. A player already in the starter list is
                    // removed. Otherwise the player is added if the list is below the limit. For
                    // example, with getr2() returning 3 and three role-2 starters already picked,
                    // a fourth role-2 player hits size 3 == 3, gets the error Snackbar and has its
                    // button cleared.
                    if(role==1){
                        if(!titolari1.contains(selectedPlayer)){
                            if (formationAreaLimit == titolari1.size()){
                                //qui va errore e non do eseguire 'seguente codice'
                                displayErrorFormationSnackbar(1, v);
                                selectedPlayer.removeCheckedButton();
                            } else{
                                titolari1.add(selectedPlayer);
                                selectedPlayer.setCheckedButton(v.getId());
                            }
                        }
                        else{
                            // Removing a starter clears its button, so the row shows neither
                            // choice until the next tap.
                            titolari1.remove(selectedPlayer);
                            selectedPlayer.removeCheckedButton();
                        }
                        //in quanto titolare, l'hanno tolto dalle riserve
                        panchinari1.remove(selectedPlayer);
                    }
                    else if(role==2){
                        if(!titolari2.contains(selectedPlayer)) {

                            if (formationAreaLimit == titolari2.size()){
                                //qui va errore e non do eseguire 'seguente codice'
                                displayErrorFormationSnackbar(1, v);
                                selectedPlayer.removeCheckedButton();
                            } else{
                                titolari2.add(selectedPlayer);
                                selectedPlayer.setCheckedButton(v.getId());
                            }
                        }
                        else{
                            titolari2.remove(selectedPlayer);
                            selectedPlayer.removeCheckedButton();
                        }
                        //in quanto titolare, l'hanno tolto dal panchinari
                        panchinari2.remove(selectedPlayer);
                        // Becoming a starter drops the player's reserve number, and the remaining
                        // reserves are numbered again. For example, if reserves [A, B, C] lose B,
                        // then A stays 1 and C becomes 2.
                        selectedPlayer.setBenchedNumber(0);
                        for(int i=0; i<panchinari2.size(); i++) panchinari2.get(i).setBenchedNumber(i + 1);
                    }
                    else if(role==3){
                        if(!titolari3.contains(selectedPlayer)) {

                            if (formationAreaLimit == titolari3.size()){
                                //qui va errore e non do eseguire 'seguente codice'
                                displayErrorFormationSnackbar(1, v);
                                selectedPlayer.removeCheckedButton();
                            } else{
                                titolari3.add(selectedPlayer);
                                selectedPlayer.setCheckedButton(v.getId());
                            }
                        }
                        else{
                            titolari3.remove(selectedPlayer);
                            selectedPlayer.removeCheckedButton();
                        }
                        //in quanto titolare, l'hanno tolto dalle riserve
                        panchinari3.remove(selectedPlayer);
                        selectedPlayer.setBenchedNumber(0);
                        for(int i=0; i<panchinari3.size(); i++) panchinari3.get(i).setBenchedNumber(i + 1);
                    }
                    else if(role==4){
                        if(!titolari4.contains(selectedPlayer)) {
                            if (formationAreaLimit == titolari4.size()){
                                //qui va errore e non do eseguire 'seguente codice'
                                displayErrorFormationSnackbar(1, v);
                                selectedPlayer.removeCheckedButton();
                            } else{
                                    // The added player keeps the id of the titolar button, which
                                    // getChildView later passes to RadioGroup.check to restore the
                                    // row.
                                    titolari4.add(selectedPlayer);
                                    selectedPlayer.setCheckedButton(v.getId());
                            }
                        }
                        else{
                            titolari4.remove(selectedPlayer);
                            selectedPlayer.removeCheckedButton();
                        }
                        //in quanto titolare, l'hanno tolto dalle riserve
                        panchinari4.remove(selectedPlayer);
                        selectedPlayer.setBenchedNumber(0);
                        for(int i=0; i<panchinari4.size(); i++) panchinari4.get(i).setBenchedNumber(i + 1);
                    }

                    //così facendo, riapplico le modifiche fatte sopra
                    listOfPlayers.set((Integer) pair.second, selectedPlayer);
                    // The same list stays under its title. notifyDataSetChanged on the next line
                    // rebinds every visible row, so the radios and reserve labels follow the lists
                    // that were just changed.
                    expandableListDetail.put(group, listOfPlayers);
                    notifyDataSetChanged();
                }
            });

            viewHolder.benched.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Pair pair = (Pair) v.getTag();
                    String group = (String)getGroup((Integer) pair.first);
                    List<Player> listOfPlayers = expandableListDetail.get(group);
                    Player selectedPlayer = listOfPlayers.get((Integer) pair.second);

                    // This is the same guard as in the titolar handler. The stored button is
                    // cleared before redrawing, so the tapped radio does not stay selected.
                    if(!isTacticsSet){
                        selectedPlayer.removeCheckedButton();
                        notifyDataSetChanged();

                        Snackbar data = Snackbar.make(v, "Ricordati di selezionare una tattica", Snackbar.LENGTH_LONG);
                        data.getView().setBackgroundColor(Color.RED);
                        data.show();
                        return;
                    }

                    int role = selectedPlayer.getRole();
                    int formationAreaLimit;

                    // The reserve limit is the number the tactic needs for that group, minus its
                    // starters. For example, getr3_needed() returning 5 and getr3() returning 3
                    // allows 2 reserves. As with starters, the group position picks the limit and
                    // the role picks the list.
                    switch ((Integer) pair.first){
                        case 0:
                            formationAreaLimit = tactics.getr1_needed() - tactics.getr1();
                            break;
                        case 1:
                            formationAreaLimit = tactics.getr2_needed() - tactics.getr2();
                            break;
                        case 2:
                            formationAreaLimit = tactics.getr3_needed() - tactics.getr3();
                            break;
                        case 3:
                            formationAreaLimit = tactics.getr4_needed() - tactics.getr4();
                            break;
                        default:
                            formationAreaLimit = 0;
                    }

                    // The role-1 branch never touches benched numbers, so role-1 reserves keep
                    // whatever number they had. After setTactics that is 0, and the label reads
                    // plain "Riserva".
                    if(role==1){
                        if(!panchinari1.contains(selectedPlayer)){

                            // The check is an exact equality. A pick is refused only when the list
                            // size equals the computed limit.
                            if (formationAreaLimit == panchinari1.size()){
                                //qui va errore e non do eseguire 'seguente codice'
                                displayErrorFormationSnackbar(2, v);
                                selectedPlayer.removeCheckedButton();
                            } else{
                                panchinari1.add(selectedPlayer);
                                selectedPlayer.setCheckedButton(v.getId());

                            }
                        }
                        else{
                            panchinari1.remove(selectedPlayer);
                            selectedPlayer.removeCheckedButton();
                        }
                        //in quanto panchinaro, l'hanno tolto dalle titolari
                        titolari1.remove(selectedPlayer);
                    }
                    else if(role==2){
                        if(!panchinari2.contains(selectedPlayer)) {

                            if (formationAreaLimit == panchinari2.size()){
                                //qui va errore e non do eseguire 'seguente codice'
                                displayErrorFormationSnackbar(2, v);
                                selectedPlayer.removeCheckedButton();
                                // A refused reserve pick also zeroes the player's number, so its
                                // label goes back to plain "Riserva".
                                selectedPlayer.setBenchedNumber(0);
                            } else{
                                // The new reserve is appended, and the whole list is numbered
                                // again. The newcomer gets the number equal to the new size.
                                panchinari2.add(selectedPlayer);
                                selectedPlayer.setCheckedButton(v.getId());
                                for(int i=0; i<panchinari2.size(); i++){
                                    Player pl = panchinari2.get(i);
                                    pl.setBenchedNumber(i+1);
                                }
                            }
                        }
                        else{
                            // Tapping an existing reserve again takes it off the bench. The
                            // players after it move up one number.
                            panchinari2.remove(selectedPlayer);
                            selectedPlayer.removeCheckedButton();
                            selectedPlayer.setBenchedNumber(0);

                            for(int i=0; i<panchinari2.size(); i++) {
                                Player pl = panchinari2.get(i);
                                pl.setBenchedNumber(i + 1);
                            }
                        }
                        //in quanto panchinaro, l'hanno tolto dalle titolari
                        titolari2.remove(selectedPlayer);
                    }
                    else if(role==3){
                        if(!panchinari3.contains(selectedPlayer)) {

                            if (formationAreaLimit == panchinari3.size()){
                                //qui va errore e non do eseguire 'seguente codice'
                                displayErrorFormationSnackbar(2, v);
                                selectedPlayer.removeCheckedButton();
                                selectedPlayer.setBenchedNumber(0);
                            } else{
                                panchinari3.add(selectedPlayer);
                                selectedPlayer.setCheckedButton(v.getId());
                                for(int i=0; i<panchinari3.size(); i++){
                                    Player pl = panchinari3.get(i);
                                    pl.setBenchedNumber(i+1);
                                }
                            }
                        }
                        else{
                            panchinari3.remove(selectedPlayer);
                            selectedPlayer.removeCheckedButton();
                            selectedPlayer.setBenchedNumber(0);
                            for(int i=0; i<panchinari3.size(); i++) {
                                Player pl = panchinari3.get(i);
                                pl.setBenchedNumber(i + 1);
                            }
                        }
                        //in quanto panchinaro, l'hanno tolto dalle titolari
                        titolari3.remove(selectedPlayer);
                    }
                    else if(role==4){
                        if(!panchinari4.contains(selectedPlayer)) {

                            if (formationAreaLimit == panchinari4.size()){
                                //qui va errore e non do eseguire 'seguente codice'
                                displayErrorFormationSnackbar(2, v);
                                selectedPlayer.removeCheckedButton();
                                selectedPlayer.setBenchedNumber(0);
                            } else{
                                panchinari4.add(selectedPlayer);
                                selectedPlayer.setCheckedButton(v.getId());
                                for(int i=0; i<panchinari4.size(); i++){
                                    Player pl = panchinari4.get(i);
                                    pl.setBenchedNumber(i+1);
                                }
                            }
                        }
                        else{
                            panchinari4.remove(selectedPlayer);
                            selectedPlayer.removeCheckedButton();
                            selectedPlayer.setBenchedNumber(0);
                            for(int i=0; i<panchinari4.size(); i++) {
                                Player pl = panchinari4.get(i);
                                pl.setBenchedNumber(i + 1);
                            }
                        }
                        //in quanto panchinaro, l'hanno tolto dalle titolari
                        titolari4.remove(selectedPlayer);
                    }

                    //così facendo, riapplico le modifiche fatte sopra
                    listOfPlayers.set((Integer) pair.second, selectedPlayer);
                    expandableListDetail.put(group, listOfPlayers);
                    notifyDataSetChanged();
                }
            });
        }
        else{
            viewHolder = (ViewHolder)view.getTag();
        }

        // Binding runs on every call, for new and recycled rows alike, so every field shown is set
        // here from the current player.
        viewHolder.name.setText(player.getName());
        viewHolder.team.setText(player.getTeam());
        //questo Pair serve per capire 'chi è chi': gruppo e posizione identificano il giocatore
        Pair pair = new Pair<>(groupPosition, childPosition);
        // A fresh Pair goes onto all three views on each bind. This is what lets listeners
        // attached to a recycled row act on the player now shown.
        viewHolder.group.setTag(pair);
        viewHolder.titolar.setTag(pair);
        viewHolder.benched.setTag(pair);

        // A number of 0 means the player is not numbered as a reserve. Any other value is shown as
        // its position on the bench.
        if(player.getBenchedNum() != 0){
            viewHolder.benched.setText("Riserva n. " + player.getBenchedNum());
        }
        else{
            viewHolder.benched.setText("Riserva");
        }

        // This restores the radio choice from the id stored on the player by setCheckedButton,
        // which is the id of the titolar or benched button that was last accepted.
        viewHolder.group.check(player.getCheckedButton());

        return view;
    }

    /**
     * The child views of one inflated row are found once. The holder is kept as the row's tag and
     * reused when the row is recycled.
     */
    static class ViewHolder {
        TextView name;
        TextView team;
        RadioGroup group;
        RadioButton titolar;
        RadioButton benched;

        ViewHolder(View rootView){
            // These ids must exist in R.layout.item_formation, or the fields are left null and
            // binding fails.
            name = (TextView) rootView.findViewById(R.id.player_name_team);
            team = (TextView) rootView.findViewById(R.id.club_name);
            group = (RadioGroup) rootView.findViewById(R.id.group_radio);
            titolar = (RadioButton) rootView.findViewById(R.id.radio_titolar);
            benched = (RadioButton) rootView.findViewById(R.id.radio_benched);
        }
    }

    //se ume è uguale a 1, vuol dire che stiamo prendendo errore dal titolare
    //se ume è uguale a 2, vuol dire che stiamo prendendo errore dalla panchina
    public void displayErrorFormationSnackbar(int ume, View v) {
        // The handlers pass 1 after a refused starter pick and 2 after a refused reserve pick.
        // Each shows a red Snackbar anchored to the tapped button.
        Snackbar data = null;
        if(ume == 1) {
            data = Snackbar.make(v, "Hai già abbastanza titolari per questo ruolo", Snackbar.LENGTH_LONG);}
        else if(ume == 2) {
            data = Snackbar.make(v, "Hai già abbastanza riserve per questo ruolo", Snackbar.LENGTH_LONG);}
        data.getView().setBackgroundColor(Color.RED);
        data.show();
    }

    @Override
    public int getChildrenCount(int listPosition) {
        // The child count comes from the player list stored under the section's title, so it
        // changes only if that list changes.
        return this.expandableListDetail.get(this.expandableListTitle.get(listPosition))
                .size();
    }

    @Override
    public Object getGroup(int listPosition) {
        return this.expandableListTitle.get(listPosition);
    }

    @Override
    public int getGroupCount() {
        return this.expandableListTitle.size();
    }

    @Override
    public long getGroupId(int listPosition) {
        return listPosition;
    }

    @Override
    public View getGroupView(int listPosition, boolean isExpanded,
                             View view, ViewGroup parent) {
        String listTitle = (String) getGroup(listPosition);
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.item_team_section, null);
        }
        // The parent is cast to ExpandableListView, and each group is expanded every time its
        // header is bound. This keeps every section open, so every player row stays reachable.
        ExpandableListView mExpandableListView = (ExpandableListView) parent;
        mExpandableListView.expandGroup(listPosition);

        TextView listTitleTextView = (TextView) view
                .findViewById(R.id.section_title);
        // Each section title is drawn in bold on every bind, whether the header view is new or
        // recycled.
        listTitleTextView.setTypeface(null, Typeface.BOLD);
        listTitleTextView.setText(listTitle);
        return view;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, not tied to players, so the list view cannot rely on them across data
        // changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int listPosition, int expandedListPosition) {
        // Every child reports as selectable, but row behaviour comes only from the radio listeners
        // attached in getChildView.
        return true;
    }

    /**
     * Setting a tactic clears every checked button and the starter and reserve lists, since old
     * choices may not fit the new limits.
     */
    public void setTactics(Tactics _tactics){
        // The flag and the tactic are set before the reset below. After this call, button taps
        // check against the new limits.
        isTacticsSet = true;
        this.tactics = _tactics;

        //dopo che hai settato la tattica, azzero i checked button
        for (int i = 0; i < getGroupCount(); i++) {
            String group = (String) getGroup(i);
            List<Player> listOfPlayers = expandableListDetail.get(group);
            // Every player in every section loses its checked button and its reserve number, so no
            // row shows a stale choice after the redraw.
            for (Player player : listOfPlayers) {
                player.removeCheckedButton();
                player.setBenchedNumber(0);
            }
        }
        // All eight role lists are emptied, so the starter and reserve counts start again from
        // zero under the new limits.
        for (ArrayList<Player> l : Arrays.asList(titolari1, titolari2, titolari3, titolari4,
                panchinari1, panchinari2, panchinari3, panchinari4))
            l.clear();
        notifyDataSetChanged();
    }

    //questo per svuotare la tattica corrente
    public void resetTactics(){
        // Only the flag and the tactic are cleared. The role lists and each player's button and
        // number stay as they were until the next setTactics call clears them.
        isTacticsSet = false;
        this.tactics = null;
    }

    /**
     * This answers true only when a tactic is set and all eight lists match it exactly. For
     * example, getr2() returning 4 and getr2_needed() returning 6 requires exactly 4 role-2
     * starters and 2 role-2 reserves, and a single surplus or missing player in any role gives
     * false.
     */
    public boolean checkFormationStability(){
        if(!isTacticsSet){ return false; }

        if( titolari1.size() == tactics.getr1() &&
            titolari2.size() == tactics.getr2() &&
            titolari3.size() == tactics.getr3() &&
            titolari4.size() == tactics.getr4() &&
            panchinari1.size() == tactics.getr1_needed() - tactics.getr1() &&
            panchinari2.size() == tactics.getr2_needed() - tactics.getr2() &&
            panchinari3.size() == tactics.getr3_needed() - tactics.getr3() &&
            panchinari4.size() == tactics.getr4_needed() - tactics.getr4()){
            return true;
        }
        return false;
    }

    //id dei titolari seguiti da quelli delle riserve, separati da virgola
    public String getPlayersByRole(int ruolo) {
        // The ids are joined in list order, which is the order of the taps. For example, starters
        // 7 and 9 with reserves 4 and 5 give "7,9,4,5". Starters with no reserves end with a
        // comma, as in "7,9,", and empty lists give "".
        String result = "";
        ArrayList<Player> listOfTitolari = null;
        ArrayList<Player> listOfRiserve = null;

        // Only roles 1 to 4 pick a pair of lists, and they are the same lists that the button
        // handlers fill.
        switch (ruolo){
            case 1:
                listOfTitolari = titolari1;
                listOfRiserve  = panchinari1;
                break;
            case 2:
                listOfTitolari = titolari2;
                listOfRiserve  = panchinari2;
                break;
            case 3:
                listOfTitolari = titolari3;
                listOfRiserve  = panchinari3;
                break;
            case 4:
                listOfTitolari = titolari4;
                listOfRiserve  = panchinari4;
                break;
        }
        // Each starter id is always followed by a comma, so reserve ids continue the same string.
        for (int j = 0; j < listOfTitolari.size(); j++){
            result += listOfTitolari.get(j).getId() + ",";
        }

        for (int j = 0; j < listOfRiserve.size(); j++){
            result += listOfRiserve.get(j).getId();
            // The comma is left out after the last reserve only.
            if(j+1 != listOfRiserve.size()) {
                result += ",";
            }
        }
        return result;
    }

}
