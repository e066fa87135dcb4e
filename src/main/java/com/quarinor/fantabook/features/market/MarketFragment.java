/*
 * Hosts the market screen: a four-tab bar whose selection swaps a player-list fragment into
 * market_content_frame, plus a link that opens the team screen. onViewCreated places the first
 * tab's fragment directly. Each later selection replaces the child with a new instance, and that
 * instance fetches its list again in onResume.
 */
package com.quarinor.fantabook.features.market;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.FacebookSdk;
import com.google.android.material.tabs.TabLayout;
import com.quarinor.fantabook.FantaBook;
import com.quarinor.fantabook.R;
import com.quarinor.fantabook.features.TeamActivity;

public class MarketFragment extends Fragment{

    FantaBook app;
    TextView goToRose;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        app = ((FantaBook)getActivity().getApplication());
        return inflater.inflate(R.layout.fragment_market, container, false);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        goToRose = view.findViewById(R.id.go_to_team);
        goToRose.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                //Attraverso un intent, si passa all'activity team
                Intent intent = new Intent(FacebookSdk.getApplicationContext(), TeamActivity.class);
                startActivity(intent);
            }
        });

        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("Portieri"));
        tabLayout.addTab(tabLayout.newTab().setText("Difensori"));
        tabLayout.addTab(tabLayout.newTab().setText("Centrocampo"));
        tabLayout.addTab(tabLayout.newTab().setText("Attaccanti"));



        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // The first tab added is selected before the listener is attached, so no callback places
        // its page; it is placed here instead.
        replaceFragment(new PortieriFragment());
        //per chiedere al tab quale posizione è stato appena cliccato getPosition()



        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Positions follow the addTab order above, and any position other than 0, 1 or 2
                // goes to the last tab. Reselecting the current tab does nothing, so the list is
                // not reloaded.
                if (tab.getPosition() == 0)
                    replaceFragment(new PortieriFragment());
                else if(tab.getPosition() == 1)
                    replaceFragment(new DifensoriFragment());
                else if(tab.getPosition() == 2)
                    replaceFragment(new CentrocampistiFragment());
                else
                    replaceFragment(new AttaccantiFragment());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }



    private void replaceFragment(Fragment fragment) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.market_content_frame, fragment );
        // Does not throw if the activity state has already been saved, but the swap is then lost
        // if the screen is restored.
        ft.commitAllowingStateLoss();
    }

}
