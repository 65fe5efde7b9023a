/*
 * Declares bulk saving, marking or unmarking favourites by title, and reading all mods or only the
 * favourite ones.
 */
package mer.maid.takentakens.data;

import java.util.ArrayList;

import mer.maid.takentakens.other.KHLJ_ModModel;

public interface KHLJ_ModsHelperInterface {

	 void khlj_saveListMods(ArrayList<KHLJ_ModModel> mods);
	 void khlj_addModToFavs(String title);
	 void khlj_remModFromFavs(String title);
	 ArrayList<KHLJ_ModModel> khlj_getListFavs();
	 ArrayList<KHLJ_ModModel> khlj_getListAll();

}
