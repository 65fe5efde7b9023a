/*
 * Main screen with two tabs, all mods and favourites, shown as fragments in khlj_container. Each
 * tab switch restyles both menu entries, disables the active entry and enables the other, then
 * replaces the container with a new fragment instance. Fragments call khlj_showDet to open rediean
 * for a mod. onResume refreshes whichever fragment is showing, so changes made on the detail
 * screen appear on return.
 */
package mer.maid.takentakens;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import mer.maid.takentakens.fragments.KHLJ_FrgAll;
import mer.maid.takentakens.fragments.KHLJ_FrgFavs;
import mer.maid.takentakens.other.KHLJ_ModModel;

public class solan extends AppCompatActivity {
    LinearLayout modsMenu, favsMenu;
    TextView modsLabel, favsLabel;

    /**
     * Three indicator views per tab, all shown for the active tab and all hidden with GONE for the
     * other.
     */
    View modsIndicator1, modsIndicator2, modsIndicator3, favsIndicator1, favsIndicator2, favsIndicator3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.khlj_act_main);

        try{ getSupportActionBar().hide(); }catch (Exception e){}

        modsMenu = findViewById(R.id.khlj_mods);
        favsMenu = findViewById(R.id.khlj_favs);

        modsLabel = findViewById(R.id.khlj_tv_mods);
        favsLabel = findViewById(R.id.khlj_tv_favs);

        modsIndicator1 = findViewById(R.id.khlj_mods1);
        modsIndicator2 = findViewById(R.id.khlj_mods2);
        modsIndicator3 = findViewById(R.id.khlj_mods3);
        favsIndicator1 = findViewById(R.id.khlj_favs1);
        favsIndicator2 = findViewById(R.id.khlj_favs2);
        favsIndicator3 = findViewById(R.id.khlj_favs3);

        modsMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showModsFragment();
            }
        });

        favsMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFavsFragment();
            }
        });

        // A recreated activity stays on the tab whose fragment was restored.
        if(getSupportFragmentManager().findFragmentById(R.id.khlj_container) instanceof KHLJ_FrgFavs){
            // Even here a new fragment instance replaces the restored one; only the choice of tab
            // is kept.
            showFavsFragment();
        }else{
            showModsFragment();
        }
    }

    private void showModsFragment() {
        modsIndicator1.setVisibility(View.VISIBLE);
        modsIndicator2.setVisibility(View.VISIBLE);
        modsIndicator3.setVisibility(View.VISIBLE);
        modsMenu.setBackgroundResource(R.drawable.khlj_menu_bg_active);
        modsLabel.setTextColor(getResources().getColor(R.color.green_dark));

        // Disabling the active entry stops a repeat click from rebuilding the fragment that is
        // already showing.
        favsMenu.setEnabled(true);
        modsMenu.setEnabled(false);

        favsIndicator1.setVisibility(View.GONE);
        favsIndicator2.setVisibility(View.GONE);
        favsIndicator3.setVisibility(View.GONE);
        favsMenu.setBackgroundResource(R.drawable.khlj_menu_bg_def);
        favsLabel.setTextColor(getResources().getColor(R.color.brown));

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        KHLJ_FrgAll allModsFragment = new KHLJ_FrgAll();
        // replace removes whatever fragment is in the container, so the tab's earlier fragment
        // state is not kept.
        fragmentTransaction.replace(R.id.khlj_container, allModsFragment);
        fragmentTransaction.commit();
    }

    private void showFavsFragment() {
        favsIndicator1.setVisibility(View.VISIBLE);
        favsIndicator2.setVisibility(View.VISIBLE);
        favsIndicator3.setVisibility(View.VISIBLE);
        favsMenu.setBackgroundResource(R.drawable.khlj_menu_bg_active);
        favsLabel.setTextColor(getResources().getColor(R.color.green_dark));

        // Mirror of showModsFragment with the roles of the two menus swapped; both methods must
        // stay in step.
        favsMenu.setEnabled(false);
        modsMenu.setEnabled(true);

        modsIndicator1.setVisibility(View.GONE);
        modsIndicator2.setVisibility(View.GONE);
        modsIndicator3.setVisibility(View.GONE);
        modsMenu.setBackgroundResource(R.drawable.khlj_menu_bg_def);
        modsLabel.setTextColor(getResources().getColor(R.color.brown));

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        KHLJ_FrgFavs favoriteModsFragment = new KHLJ_FrgFavs();
        fragmentTransaction.replace(R.id.khlj_container, favoriteModsFragment);
        fragmentTransaction.commit();
    }

    public void khlj_showDet(KHLJ_ModModel khlj_modModel){
        Intent modDetailsIntent = new Intent(solan.this, rediean.class);
        // rediean reads this back with getParcelableExtra under the same "mod" key, so the two
        // keys must match.
        modDetailsIntent.putExtra("mod", khlj_modModel);
        startActivity(modDetailsIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        try{
            // Runs again after returning from rediean, where favourites may have changed.
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.khlj_container);

            if(currentFragment instanceof KHLJ_FrgFavs){
                ((KHLJ_FrgFavs) currentFragment).khlj_onChngdFavs();
            }else if(currentFragment instanceof KHLJ_FrgAll){
                ((KHLJ_FrgAll) currentFragment).khlj_updAdptr();
            }

            // The all-mods fragment gets khlj_enLv after its refresh call; any exception in this
            // block is swallowed so onResume still completes.
            if(currentFragment instanceof KHLJ_FrgAll){
                ((KHLJ_FrgAll) currentFragment).khlj_enLv();
            }
        }catch (Exception e){}
    }
}
