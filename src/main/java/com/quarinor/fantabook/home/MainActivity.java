package com.quarinor.fantabook.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.quarinor.fantabook.FantaBook;
import com.quarinor.fantabook.R;
import com.quarinor.fantabook.auth.LoginActivity;
import com.quarinor.fantabook.config.Prefix;
import com.quarinor.fantabook.features.FAQActivity;
import com.quarinor.fantabook.features.TeamActivity;
import com.quarinor.fantabook.features.bank.ChangeDollarsActivity;
import com.quarinor.fantabook.features.coins.CoinsActivity;
import com.quarinor.fantabook.features.competitions.ChallengesFragment;
import com.quarinor.fantabook.features.competitions.leagues.LeaguesActivity;
import com.quarinor.fantabook.features.formation.FormationsFragment;
import com.quarinor.fantabook.features.friends.FriendsActivity;
import com.quarinor.fantabook.features.market.MarketFragment;
import com.quarinor.fantabook.features.rankings.ChampionsRankingFragment;
import com.quarinor.fantabook.features.rankings.EuroLeagueRankingFragment;
import com.quarinor.fantabook.features.rankings.GlobalRankingFragment;
import com.quarinor.fantabook.features.results.ResultsActivity;
import com.quarinor.fantabook.features.shirts.MyShirtActivity;
import com.quarinor.fantabook.features.stadium.MyStadiumActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class MainActivity extends AppCompatActivity {

    private static final String[] TABS = {"Home", "Mercato", "Formazione", "Sfide", "Classifica", "Champions", "Europa League"};
    private static final Class<?>[] MENU = {TeamActivity.class, CoinsActivity.class, ChangeDollarsActivity.class,
            ResultsActivity.class, FriendsActivity.class, MyShirtActivity.class, MyStadiumActivity.class, LeaguesActivity.class, FAQActivity.class};
    private static final String[] MENU_TITLES = {"La mia rosa", "Gettoni", "Banca", "Risultati", "Amici",
            "Le mie maglie", "I miei stadi", "Leghe", "Aiuto"};
    private static final int LOGOUT = 100;

    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        for (String tab : TABS)
            tabLayout.addTab(tabLayout.newTab().setText(tab));
        replaceFragment(new HomeFragment());
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Fragment[] fragments = {new HomeFragment(), new MarketFragment(), new FormationsFragment(),
                        new ChallengesFragment(), new GlobalRankingFragment(), new ChampionsRankingFragment(),
                        new EuroLeagueRankingFragment()};
                replaceFragment(fragments[tab.getPosition()]);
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
        getSupportFragmentManager().beginTransaction().replace(R.id.home_container, fragment).commitAllowingStateLoss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (int i = 0; i < MENU_TITLES.length; i++)
            menu.add(Menu.NONE, i, i, MENU_TITLES[i]);
        menu.add(Menu.NONE, LOGOUT, LOGOUT, "Esci");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == LOGOUT) {
            ((FantaBook) getApplication()).getComplexPreference().logoutUser();
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            finish();
        } else if (MENU[id] == TeamActivity.class) {
            startActivityForResult(new Intent(getApplicationContext(), TeamActivity.class), Prefix.GO_TO_MARKET);
        } else {
            startActivity(new Intent(getApplicationContext(), MENU[id]));
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Prefix.GO_TO_MARKET && resultCode == RESULT_OK)
            tabLayout.getTabAt(1).select();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
