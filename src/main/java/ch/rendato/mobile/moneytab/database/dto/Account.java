/*
 * Serializable data holder for one account: an integer id that stays -1 until assigned, a UUID, an
 * owner, two SyncState flags, and name, comment and icon strings, all set and read through plain
 * accessors. The icon string is a file name. Three methods turn it into a Drawable: each opens
 * category_icons/<colour>/<icon> from the app assets, decodes it with BitmapFactory and wraps the
 * result in a BitmapDrawable. They use the Context only to reach its AssetManager.
 */
package ch.rendato.mobile.moneytab.database.dto;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import ch.rendato.mobile.moneytab.enums.SyncState;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

public class Account implements Serializable
{
	/**
	 * Java serialization compares this value when it reads an Account back, so changing it makes
	 * earlier serialized instances fail to load.
	 */
	private static final long serialVersionUID = 1L;
	
	private int mId = -1;
	private String mUUID;
	private String mOwner;
	private SyncState mModified;
	private SyncState mDeleted;
	
	private String mName;
	private String mComment;
	private String mIcon;

	public Account()
	{
	}
	
	public boolean isIdSet()
	{
		// -1 is the unassigned default, so 0 counts as a real id and any negative value reads as
		// unset.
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
	
	public void setUUID(String serverUUID)
	{
		mUUID = serverUUID;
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
	
	public String getIcon()
	{
		return mIcon;
	}
	
	public void setIcon(String icon)
	{
		mIcon = icon;
	}
	
	public String getIconDrawablePath()
	{
		// Returns the bare file name, the same value as getIcon, without the colour folder that
		// the drawable methods prepend.
		return mIcon;
	}
	
	public Drawable getIconDrawableGrey(Context context)
	{
		String dir = "category_icons/grey/";
		
		AssetManager manager = context.getAssets();
		Bitmap bitmapCategory = null;

		try
		{
			// The path is the folder plus the icon name; e.g. icon "car.png" opens
			// category_icons/grey/car.png, and a null icon appends the text "null".
			InputStream stream = manager.open(dir + this.getIcon());
			bitmapCategory = BitmapFactory.decodeStream(stream);
			stream.close();
		}
		catch (IOException e)
		{
			// An IOException only prints its stack trace, so bitmapCategory stays null and a
			// drawable is still returned.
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
}
