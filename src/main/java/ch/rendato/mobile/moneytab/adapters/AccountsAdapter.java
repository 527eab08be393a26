/*
 * Lists the account's non-deleted records from the database, loading them on a background task
 * when the adapter is built and again after every delete. The loader swaps the list in on the UI
 * thread and calls notifyDataSetChanged, which also tells a registered dataset listener. Each row
 * stores its account id as a String tag, and the click and long-click handlers hand that tag to
 * the registered item listeners. Rows show a syncing spinner or a not-in-sync marker from the
 * account's SyncState, but only if cloud sync was enabled when the adapter was built.
 */
package ch.rendato.mobile.moneytab.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import ch.rendato.mobile.moneytab.R;
import ch.rendato.mobile.moneytab.database.MoneyNowDatabase;
import ch.rendato.mobile.moneytab.database.dto.Account;
import ch.rendato.mobile.moneytab.enums.SyncState;
import ch.rendato.mobile.moneytab.interfaces.OnDatasetChangedListener;
import ch.rendato.mobile.moneytab.interfaces.OnItemClickedListener;
import ch.rendato.mobile.moneytab.interfaces.OnItemLongClickedListener;
import ch.rendato.mobile.moneytab.prefereces.Preferences;
import ch.rendato.mobile.moneytab.views.RobotoTextView;

import java.util.ArrayList;

public class AccountsAdapter extends BaseAdapter implements View.OnClickListener,View.OnLongClickListener{

	private Context mContext;
	private ArrayList<Account> mAccounts;
	private LayoutInflater mInflater;
	private int mSelector;
	private OnDatasetChangedListener mOnDatasetChangedListener;
	private OnItemClickedListener mOnItemClickedListener;
	private OnItemLongClickedListener mOnItemLongClickedListener;
	/**
	 * Read once in the constructor, so turning cloud sync on or off later only shows up in a newly
	 * built adapter.
	 */
	private boolean mIsSyncEnabled=true;
	
	
	public AccountsAdapter(Context context){
		mContext=context;
		// Starts empty so getCount returns 0 until the first LoaderTask delivers its result.
		mAccounts = new ArrayList<Account>();
		mInflater = (LayoutInflater) mContext
		      .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSelector = R.drawable.selector_pink;
		Preferences preferences = new Preferences(mContext);
		
		if (!preferences.isCloudSyncEnabled()){
			mIsSyncEnabled=false;
		}
		asyncQuery();
	}
	
	/**
	 * Each call starts a new LoaderTask, whose result replaces mAccounts as a whole rather than
	 * merging into it.
	 */
	public void asyncQuery(){
		new LoaderTask().execute(null,null);
	}
	
	/**
	 * The delete runs off the UI thread, and DeleterTask then reloads the list whether or not the
	 * delete succeeded.
	 */
	public void asyncDelete(int accountId){
		new DeleterTask().execute(accountId,null);
		
	}
	
	 @Override
	 public int getCount() {
	  return mAccounts.size();
	 }

	 @Override
	 public Object getItem(int index) {
	  return null;
	 }

	 @Override
	 public long getItemId(int index) {
	  return 0;
	 }

	 @Override
	 public View getView(int position, View convertView, ViewGroup parent) {
	  
	  View view = convertView; 
	  // Only freshly inflated rows get the selector background here, so recycled rows keep the one
	  // they already have.
	  if (view == null) {
	   
	   view = mInflater.inflate(R.layout.activity_preferences_accounts_item, null);
	   view.setBackgroundResource(mSelector);
	  }
	  
	  ImageView imageView = (ImageView) view.findViewById(R.id.activity_preferences_accounts_item_itemicon);
	  imageView.setImageDrawable(mAccounts.get(position).getIconDrawableGrey(mContext));
	  
	  RobotoTextView titleTextView = (RobotoTextView) view.findViewById(R.id.activity_preferences_accounts_item_text);
	  titleTextView.setText(mAccounts.get(position).getName());
	 
	  RobotoTextView commentTextView = (RobotoTextView) view.findViewById(R.id.activity_preferences_accounts_item_description);
	  commentTextView.setText(mAccounts.get(position).getComment());
	 
	  // The id is stored as a String because onClick and onLongClick cast the tag to String;
	  // account id 7 becomes "7".
	  view.setTag(""+mAccounts.get(position).getId());
	  view.setOnClickListener(this);
	  view.setOnLongClickListener(this);
	  
	  ProgressBar syncingPb= (ProgressBar) view.findViewById(R.id.activity_preferences_accounts_item_syncpb);
	  ImageView notinSyncIv=(ImageView) view.findViewById(R.id.activity_preferences_accounts_item_notinsync);
	  
	  // With sync disabled, both indicators stay hidden whatever the account's SyncState is.
	  if (!mIsSyncEnabled){
		  syncingPb.setVisibility(View.INVISIBLE);
		  notinSyncIv.setVisibility(View.INVISIBLE);
	  } else if (mAccounts.get(position).getModified() == SyncState.TRANSITIONAL){
		  syncingPb.setVisibility(View.VISIBLE);
		  notinSyncIv.setVisibility(View.INVISIBLE);
	  } else if (mAccounts.get(position).getModified() == SyncState.MODIFIED){
		  syncingPb.setVisibility(View.INVISIBLE);
		  notinSyncIv.setVisibility(View.VISIBLE);
	  } else{
		  syncingPb.setVisibility(View.INVISIBLE);
		  notinSyncIv.setVisibility(View.INVISIBLE);
	  }
	  
	  
	  return view;
	 }
	 
	 public void registerOnDatasetChangedListener(OnDatasetChangedListener onDatasetChangedListener){
		 mOnDatasetChangedListener=onDatasetChangedListener;
	 }
	 
	 public void registerOnItemClickedListener(OnItemClickedListener onItemClickedListener){
		 mOnItemClickedListener=onItemClickedListener; 
	 }
	 
	 public void registerOnItemLongClickedListener(OnItemLongClickedListener onItemLongClickedListener){
		 mOnItemLongClickedListener=onItemLongClickedListener;
	 }
	 
	 @Override
	 public void notifyDataSetChanged(){
		 super.notifyDataSetChanged();
		 if (mOnDatasetChangedListener!=null){
			 mOnDatasetChangedListener.onDataChanged();
		 }
	 }

	@Override
	public void onClick(View v) {
		if (mOnItemClickedListener  != null){
			mOnItemClickedListener.onItemClicked(v,(String)v.getTag());
		}
	}
	
	@Override
	public boolean onLongClick(View v) {
		if (mOnItemLongClickedListener!=null){
			mOnItemLongClickedListener.onItemLongClicked(v,(String)v.getTag());
			return true;
		}
		return false;
	}

	
	private class LoaderTask extends AsyncTask<Object,Integer,ArrayList<Account>>{
		
		@Override
		protected ArrayList<Account> doInBackground(Object... params) {
			MoneyNowDatabase mdb = new MoneyNowDatabase();
			ArrayList<Account> accounts = mdb.getAccounts(mContext.getContentResolver(), MoneyNowDatabase.DISPLAY_OPTIONS.HIDE_DELETED);
			return accounts;
		}
		
		/**
		 * Runs on the UI thread, so replacing the list here cannot change it while getView is
		 * reading it.
		 */
		protected void onPostExecute(ArrayList<Account> accounts){
			mAccounts=accounts;
			notifyDataSetChanged();
		}
	}
	
	private class DeleterTask extends AsyncTask<Integer,Integer,Boolean>{
		
		@Override
		protected Boolean doInBackground(Integer... params) {
			MoneyNowDatabase mdb = new MoneyNowDatabase();
			return mdb.deleteAccountById(mContext.getContentResolver(),params[0]);
		}
		
		/**
		 * Reloads in every case so the list matches the database even after a failed delete.
		 */
		protected void onPostExecute(Boolean result){
			if (!result){
				Log.v(this.getClass().getName(),"Tried to delete account. db returned false");
			}
			asyncQuery();
		}
	}
}
