/*
 * Shows only the favourite mods. When its adapter reports a favourite change, it reloads the list
 * and rebuilds the adapter.
 */
package mer.maid.takentakens.fragments;

import mer.maid.takentakens.data.KHLJ_ModsDbHelper;
import mer.maid.takentakens.other.KHLJ_ListFavChangedCallback;

public class KHLJ_FrgFavs extends KHLJ_FrgAll implements KHLJ_ListFavChangedCallback {

	int firstVisible = 0;

	@Override
	public void khlj_fill_ListMods(){
		khlj_listMods = KHLJ_ModsDbHelper.getInstance(khlj_activity).khlj_getListFavs();
	}

	@Override
	void khlj_init() {
		super.khlj_init();
		try{listView.setSelection(firstVisible);}catch (Exception e){};
		adapter.khlj_addClbk(this);
	}

	@Override
	public void khlj_onChngdFavs() {
		// Saved before the rebuild because the new adapter resets scrolling; khlj_init then
		// restores this position.
		firstVisible = listView.getFirstVisiblePosition();
		khlj_fill_ListMods();
		khlj_init();
	}
}
