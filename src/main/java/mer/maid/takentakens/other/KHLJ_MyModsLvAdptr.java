/*
 * Binds a list of mods to list rows, showing an image loaded by Picasso, the title, a description
 * fitted to the row height, and a favourite star. It keeps its own snapshot of the favourites,
 * loaded in the constructor and refreshed by khlj_updFavs, and draws each star from that snapshot
 * rather than from a model's favs field. Tapping a star writes the change to the database,
 * notifies the optional callback, then reloads the snapshot and redraws. The mod list is held by
 * reference, so the rows always reflect the caller's list object.
 */
package mer.maid.takentakens.other;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import mer.maid.takentakens.R;
import mer.maid.takentakens.data.KHLJ_ModsDbHelper;

public class KHLJ_MyModsLvAdptr extends BaseAdapter {

	Context khlj_context;
	LayoutInflater inflater;
	List<KHLJ_ModModel> khlj_itemMods;
	/**
	 * The star state and the add-or-remove choice both rely on this snapshot, so it must be
	 * reloaded after every database change.
	 */
	ArrayList<KHLJ_ModModel> khlj_favorites = new ArrayList<>();
	KHLJ_ListFavChangedCallback khlj_favChangedCallback = null;

	public KHLJ_MyModsLvAdptr(Context context,
							  List<KHLJ_ModModel> itemMods) {
		this.khlj_context = context;
		this.khlj_itemMods = itemMods;
		khlj_favorites = KHLJ_ModsDbHelper.getInstance(context).khlj_getListFavs();
		inflater = (LayoutInflater)khlj_context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return khlj_itemMods.size();
	}
	@Override
	public Object getItem(int position) {
		return position;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;

		// A recycled row already carries its ViewHolder in its tag, so its child views are not
		// looked up again.
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.khlj_list_item, parent, false);
			viewHolder = new ViewHolder();

			viewHolder.khlj_itemName=convertView.findViewById(R.id.khlj_title);
			viewHolder.khlj_itemDesc=convertView.findViewById(R.id.khlj_desc);
			viewHolder.khlj_itemImage=convertView.findViewById(R.id.khlj_image);
			viewHolder.khlj_itemFavourite=convertView.findViewById(R.id.khlj_fav);
			convertView.setTag(viewHolder);
		}

		// The stored image name is appended to the asset prefix, so an image value of "a.png"
		// loads the "a.png" file from that asset folder.
		Picasso.get()
				.load(KHLJ_ModUtils.KHLJ_ASSETS_IMAGE_PATH + khlj_itemMods.get(position).getKhlj_mImage())
				.into(viewHolder.khlj_itemImage);
		viewHolder.khlj_itemName.setText(khlj_itemMods.get(position).getKhlj_mTitle());

		if(KHLJ_ModUtils.khlj_isFavMds(khlj_favorites,khlj_itemMods.get(position).getKhlj_mTitle())){
			viewHolder.khlj_itemFavourite.setImageResource(R.drawable.khlj_fav_active);
		}else{
			viewHolder.khlj_itemFavourite.setImageResource(R.drawable.khlj_fav_inactive);
		}

		// Set again on every bind so the listener uses this row's current position.
		viewHolder.khlj_itemFavourite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				KHLJ_ModsDbHelper helper = KHLJ_ModsDbHelper.getInstance(khlj_context);
				if (KHLJ_ModUtils.khlj_isFavMds(khlj_favorites, khlj_itemMods.get(position).getKhlj_mTitle())) {
					helper.khlj_remModFromFavs(khlj_itemMods.get(position).getKhlj_mTitle());
				} else {
					helper.khlj_addModToFavs(khlj_itemMods.get(position).getKhlj_mTitle());
				}
				// Runs before khlj_updFavs. In the favourites fragment the callback builds a new
				// adapter, so the refresh that follows then applies to this older adapter.
				if (khlj_favChangedCallback != null) khlj_favChangedCallback.khlj_onChngdFavs();
				khlj_updFavs();
			}
		});
		// The listener removes itself on its first call, so each bind sizes the text once. For
		// example, a height of 100 px with a 24 px line height gives 4.16, cut to 4; if the line
		// count differs, the view is set to 4 lines with an ellipsis at the end before the
		// description text is applied.
		viewHolder.khlj_itemDesc.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				try{
					v.removeOnLayoutChangeListener(this);
					float maxlines = viewHolder.khlj_itemDesc.getHeight()/(float) viewHolder.khlj_itemDesc.getLineHeight();
					int lines = (int) maxlines;
					if(viewHolder.khlj_itemDesc.getLineCount()!=lines){
						viewHolder.khlj_itemDesc.setLines(lines);
						viewHolder.khlj_itemDesc.setEllipsize(TextUtils.TruncateAt.END);
					}
					viewHolder.khlj_itemDesc.setText(khlj_itemMods.get(position).getKhlj_mDesc());
				}catch(Exception e){}
			}
		});
		return convertView;
	}

	/**
	 * Reloads the favourites from the database and redraws every visible row, so the stars match
	 * the stored state.
	 */
	public void khlj_updFavs(){
		khlj_favorites = KHLJ_ModsDbHelper.getInstance(khlj_context).khlj_getListFavs();
		this.notifyDataSetChanged();
	}

	static class ViewHolder {
		public ImageView khlj_itemImage;
		public TextView khlj_itemName;
		public ImageView khlj_itemFavourite;
		public TextView khlj_itemDesc;
	}

	/**
	 * Only one callback is kept; a later call replaces the earlier one.
	 */
	public void khlj_addClbk(KHLJ_ListFavChangedCallback khlj_favChangedCallback) {
		this.khlj_favChangedCallback = khlj_favChangedCallback;
	}
}
