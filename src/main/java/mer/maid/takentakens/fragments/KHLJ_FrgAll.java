/*
 * Shows every stored mod in a list and opens a detail view when a row is tapped. onCreateView
 * loads the list from the database, then khlj_init hands that same list object to a new adapter. A
 * tap re-reads the favourites, sets the tapped model's flag to match, passes the model to the
 * hosting solan activity, and disables the list until khlj_enLv is called. The favourites subclass
 * reuses this flow by overriding the load and init steps.
 */
package mer.maid.takentakens.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import mer.maid.takentakens.R;
import mer.maid.takentakens.data.KHLJ_ModsDbHelper;
import mer.maid.takentakens.other.KHLJ_ModModel;
import mer.maid.takentakens.other.KHLJ_ModUtils;
import mer.maid.takentakens.other.KHLJ_MyModsLvAdptr;
import mer.maid.takentakens.solan;

public class KHLJ_FrgAll extends Fragment implements AdapterView.OnItemClickListener {

	ListView listView;
	Activity khlj_activity;
	ArrayList<KHLJ_ModModel> khlj_listMods = new ArrayList<>();
	KHLJ_MyModsLvAdptr adapter;

	public KHLJ_FrgAll() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.khlj_fragment_lv,container,false);
		khlj_activity=getActivity();
		listView = view.findViewById(R.id.khlj_listview);
		// Loading has to come first, because khlj_init gives the adapter the current list
		// reference; reversed, the adapter would show the empty initial list.
		khlj_fill_ListMods();
		khlj_init();
		return view;
	}

	/**
	 * Package-private so the favourites subclass can extend it, and safe to call again to rebuild
	 * the adapter from a freshly loaded list.
	 */
	void khlj_init(){
		adapter = new KHLJ_MyModsLvAdptr(khlj_activity,khlj_listMods);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	public void khlj_updAdptr(){ adapter.khlj_updFavs(); }
	/**
	 * Any exception is swallowed, for example when listView is still null because no view has been
	 * created yet.
	 */
	public void khlj_enLv(){try{listView.setEnabled(true);}catch (Exception e){};}

	/**
	 * If the lookup throws, the previous list is kept unchanged.
	 */
	public void khlj_fill_ListMods(){
		try {
			khlj_listMods = KHLJ_ModsDbHelper.getInstance(khlj_activity).khlj_getListAll();
		}catch (Exception e){}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
		try{
			ArrayList<KHLJ_ModModel> favorites =
					KHLJ_ModsDbHelper.getInstance(khlj_activity).khlj_getListFavs();
			KHLJ_ModModel mod = khlj_listMods.get(pos);
			// Models from the database carry favs 0, so this sets the flag before the detail view
			// is shown, and clears it for a favourite removed since the last opening.
			if(KHLJ_ModUtils.khlj_isFavMds(favorites,mod.getKhlj_mTitle()))
				mod.setKhlj_mFavs(1);
			else
				mod.setKhlj_mFavs(0);
			((solan)khlj_activity).khlj_showDet(mod);
			// The list stays unclickable until the host calls khlj_enLv.
			listView.setEnabled(false);
		}catch(Exception e){}
	}

}
