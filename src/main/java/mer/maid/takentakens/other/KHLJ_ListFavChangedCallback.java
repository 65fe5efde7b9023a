/*
 * Called by the list adapter after a favourite is added or removed.
 */
package mer.maid.takentakens.other;

public interface KHLJ_ListFavChangedCallback {
	void khlj_onChngdFavs();
}
