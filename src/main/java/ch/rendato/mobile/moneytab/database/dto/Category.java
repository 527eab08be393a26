/*
 * Serializable data holder for one category. It has the id, UUID, owner and two SyncState flags
 * seen in the other holders, plus an owning account id, a CategoryType, an icon file name, a name,
 * a comment and a favourite flag. Both the id and the account id default to -1, which isIdSet and
 * isAccountIdSet read as unset. Four methods build a Drawable in grey, blue, green or pink by
 * opening category_icons/<colour>/<icon> from the app assets, decoding it with BitmapFactory and
 * wrapping it in a BitmapDrawable.
 */
package ch.rendato.mobile.moneytab.database.dto;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import ch.rendato.mobile.moneytab.enums.CategoryType;
import ch.rendato.mobile.moneytab.enums.SyncState;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

public class Category implements Serializable
{
	/**
	 * Java serialization checks this value when it reads a Category back, so a change makes
	 * previously written instances unreadable.
	 */
	private static final long serialVersionUID = 1L;
	
	private int mId = -1;
	private String mUUID;
	private String mOwner;
	private SyncState mModified;
	private SyncState mDeleted;
	
	/**
	 * -1 means no account is linked, and 0 is a valid account id because isAccountIdSet tests >=
	 * 0.
	 */
	private int mAccountId = -1;
	private CategoryType mType;
	private String mIcon;
	private String mName;
	private String mComment;
	private boolean mFavorite;

	public Category()
	{
	}
	
	public boolean isIdSet()
	{
		return this.mId >= 0;
	}
	
	public int getId()
	{
		return mId;
	}
	
	public void setId(int id)
	{
		mId = id;
	}
	
	public String getUUID()
	{
		return mUUID;
	}
	
	public void setUUID(String uUID)
	{
		mUUID = uUID;
	}
	
	public String getOwner()
	{
		return mOwner;
	}
	
	public void setOwner(String owner)
	{
		mOwner = owner;
	}
	
	public SyncState getModified()
	{
		return mModified;
	}
	
	public void setModified(SyncState modified)
	{
		mModified = modified;
	}
	
	public SyncState getDeleted()
	{
		return mDeleted;
	}
	
	public void setDeleted(SyncState deleted)
	{
		mDeleted = deleted;
	}
	
	public boolean isAccountIdSet()
	{
		return this.mAccountId >= 0;
	}
	
	public int getAccountId()
	{
		return mAccountId;
	}
	
	public void setAccountId(int accountId)
	{
		mAccountId = accountId;
	}
	
	public CategoryType getType()
	{
		return mType;
	}
	
	public void setType(CategoryType type)
	{
		mType = type;
	}
	
	public String getIcon()
	{
		return mIcon;
	}
	
	public void setIcon(String icon)
	{
		mIcon = icon;
	}
	
	public String getName()
	{
		return mName;
	}
	
	public void setName(String name)
	{
		mName = name;
	}
	
	public String getComment()
	{
		return mComment;
	}
	
	public void setComment(String comment)
	{
		mComment = comment;
	}
	
	public boolean isFavorite()
	{
		return mFavorite;
	}
	
	public void setFavorite(boolean favorite)
	{
		mFavorite = favorite;
	}
	
	public String getIconDrawablePath()
	{
		// Returns only the stored file name, identical to getIcon, with none of the colour folders
		// the drawable methods add.
		return mIcon;
	}
	
	public Drawable getIconDrawableGrey(Context context)
	{
		String dir = "category_icons/grey/";
		
		AssetManager manager = context.getAssets();
		Bitmap bitmapCategory = null;

		try
		{
			// Opens e.g. category_icons/grey/food.png for icon "food.png"; the four colour methods
			// differ only in this folder.
			InputStream stream = manager.open(dir + this.getIcon());
			bitmapCategory = BitmapFactory.decodeStream(stream);
			stream.close();
		}
		catch (IOException e)
		{
			// An IOException leaves bitmapCategory null, and the caller still gets a
			// BitmapDrawable, just one without a decoded image.
			e.printStackTrace();
		}

		return new BitmapDrawable(bitmapCategory);
	}
	
	public Drawable getIconDrawableBlue(Context context)
	{
		String dir = "category_icons/blue/";
		
		AssetManager manager = context.getAssets();
		Bitmap bitmapCategory = null;

		try
		{
			InputStream stream = manager.open(dir + this.getIcon());
			bitmapCategory = BitmapFactory.decodeStream(stream);
			stream.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return new BitmapDrawable(bitmapCategory);
	}
	
	public Drawable getIconDrawableGreen(Context context)
	{
		String dir = "category_icons/green/";
		
		AssetManager manager = context.getAssets();
		Bitmap bitmapCategory = null;

		try
		{
			InputStream stream = manager.open(dir + this.getIcon());
			bitmapCategory = BitmapFactory.decodeStream(stream);
			stream.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return new BitmapDrawable(bitmapCategory);
	}
	
	public Drawable getIconDrawablePink(Context context)
	{
		String dir = "category_icons/pink/";
		
		AssetManager manager = context.getAssets();
		Bitmap bitmapCategory = null;

		try
		{
			// Pink exists only for categories; Account offers grey, blue and green.
			InputStream stream = manager.open(dir + this.getIcon());
			bitmapCategory = BitmapFactory.decodeStream(stream);
			stream.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return new BitmapDrawable(bitmapCategory);
	}
}
