/*
 * Lists the icon image files in the asset folder category_icons/grey. The file names are loaded in
 * a background task, and each bitmap is decoded from the assets when its cell is drawn. The loader
 * also records the index of the file whose name equals the preselected name, which callers can
 * read once the dataset listener fires. notifyDataSetChanged forwards to that listener after the
 * usual adapter notification.
 */
package ch.rendato.mobile.moneytab.adapters;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import ch.rendato.mobile.moneytab.R;
import ch.rendato.mobile.moneytab.interfaces.OnDatasetChangedListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class GalleryIconAdapter extends BaseAdapter {

	private ArrayList<String> mItems;
	private LayoutInflater mInflater;
	private Context mContext;
	private OnDatasetChangedListener mListener;
	private AssetManager mAssetManager;
	/**
	 * Path relative to the assets root. Both the loader and getView use it, so the stored item
	 * names are relative to this folder.
	 */
	private String mBasePath="category_icons/grey";
	private String mPreselectedIconFileName;
	/**
	 * Stays -1 until the loader finds a file named like mPreselectedIconFileName.
	 */
	private int mPreselectedIconPosition=-1;

	public GalleryIconAdapter(Context context, String preselectedCategoryFileName){
		mContext=context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mAssetManager=context.getAssets();
		mItems = new ArrayList<String>();
		mPreselectedIconFileName= preselectedCategoryFileName;
		asyncTask();
	}

	public void asyncTask() {
		new LoadImagesTask().execute(null, null);
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int index) {
		return mItems.get(index);
	}

	@Override
	public long getItemId(int index) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = mInflater.inflate(R.layout.gallery_icon_item, null);
		}
			
		ImageView iv = (ImageView) v.findViewById(R.id.gallery_icon_item_icon);
		InputStream inputStream;
		
		Bitmap bitmap= null;
		
		// The bitmap is decoded on the UI thread each time a cell is bound. If opening fails,
		// bitmap stays null and the cell shows no image.
		try {
			// The item name is joined to the base folder, so an item "a.png" opens
			// "category_icons/grey/a.png".
			String filename = mBasePath + "/" + mItems.get(index);
			inputStream= mAssetManager.open(filename);
			bitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		iv.setImageBitmap(bitmap);
		
		
		
		return v;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	/**
	 * True only after a load in which a file name matched the preselected name.
	 */
	public boolean hasPreselectedIconPosition(){
		if (mPreselectedIconPosition!=-1){
			return true;
		} else{
			return false;
		}
	}
	
	public int getPreselectedIconPosition(){
		return mPreselectedIconPosition;
	}
	
	public void registerOnDataSetChangedListener(
			OnDatasetChangedListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		// Calls super first so the grid's observers update before the external listener reacts.
		super.notifyDataSetChanged();
		if (mListener != null) {
			mListener.onDataChanged();
		}
	}
	
	
	private class LoadImagesTask extends
			AsyncTask<Object, Integer, ArrayList<String>> {

		@Override
		protected ArrayList<String> doInBackground(Object... params) {
			
			String[] files = new String[1];
			try {
				files = mAssetManager.list(mBasePath);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			ArrayList<String> fileNames = new ArrayList<String>();
			
			
			
			// Order follows AssetManager.list. The preselected position is an index into that same
			// order, which is why it is taken from fileNames.size() - 1 right after the add.
			for (int i=0;i<files.length;i++){
				String filename = files[i];
				Log.v("",filename);
				
				fileNames.add(filename);
				if (filename.equals(mPreselectedIconFileName)){
					mPreselectedIconPosition= fileNames.size()-1;
				}
			}
			
			
			return fileNames;
		}
		
		
		@Override
		protected void onPostExecute(ArrayList<String> fileNames){
			mItems=fileNames;
			notifyDataSetChanged();	
		}
		

	}
}
