/*
 * Holds one mod's title, image name, file, description and favourite flag, and implements
 * Parcelable so a model can travel in a Bundle or Intent. writeToParcel and the Parcel constructor
 * must handle the fields in the same order (title, image, file, desc, favs); a change to one needs
 * the same change to the other.
 */
package mer.maid.takentakens.other;

import android.os.Parcel;
import android.os.Parcelable;

public class KHLJ_ModModel implements Parcelable {

	String title,image,file,desc;
	/**
	 * 1 marks a favourite and 0 a plain mod; it starts at 0 when a constructor does not set it.
	 */
	int favs;
	
	public KHLJ_ModModel() {}

	/**
	 * Takes image before file, unlike the database column order (title, file, image), so check the
	 * argument order at each call.
	 */
	public KHLJ_ModModel(String title,
						 String image,
						 String file,
						 String desc, int favs) {
		this.title= title;
		this.image= image;
		this.file= file;
		this.desc = desc;
		this.favs = favs;
	}

	public String getKhlj_mTitle() {
		return title;
	}

	public void setKhlj_mTitle(String title) {
		this.title = title;
	}

	public String getKhlj_mImage() {
		return image;
	}

	public void setKhlj_mImage(String image) {
		this.image = image;
	}

	public String getKhlj_mFile() {
		return file;
	}

	public void setKhlj_mFile(String file) {
		this.file = file;
	}

	public String getKhlj_mDesc() {
		return desc;
	}

	public void setKhlj_mDesc(String desc) {
		this.desc = desc;
	}

	public int getKhlj_mFavs() {
		return favs;
	}

	public void setKhlj_mFavs(int favs) {
		this.favs = favs;
	}

	public static Creator<KHLJ_ModModel> getCREATOR() {
		return CREATOR;
	}

	// <editor-fold defaultstate="collapsed" desc="Parcelable">
	@Override
	public int describeContents() {return 0;}
	/**
	 * Required by Parcelable to rebuild instances and arrays of them from a Parcel.
	 */
	public static final Creator<KHLJ_ModModel> CREATOR = new Creator<KHLJ_ModModel>() {
		@Override
		public KHLJ_ModModel createFromParcel(Parcel in) {
			return new KHLJ_ModModel(in);
		}
		@Override
		public KHLJ_ModModel[] newArray(int size) {
			return new KHLJ_ModModel[size];
		}
	};
	/**
	 * Reads the fields in exactly the order writeToParcel writes them.
	 */
	protected KHLJ_ModModel(Parcel in) {
		title = in.readString();
		image = in.readString();
		file = in.readString();
		desc = in.readString();
		favs = in.readInt();
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(image);
		dest.writeString(file);
		dest.writeString(desc);
		dest.writeInt(favs);
	}
	// </editor-fold>
}
