/*
 * Serializable data holder for one transaction. It has an id, UUID, owner and two SyncState flags,
 * income and expense category ids, a java.util.Date, a comment, an amount and two extra strings.
 * getTransactionType classifies the entry by which category ids are set, and getTransferIconGrey
 * loads a fixed transfer icon from the app assets.
 */
package ch.rendato.mobile.moneytab.database.dto;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import ch.rendato.mobile.moneytab.enums.SyncState;
import ch.rendato.mobile.moneytab.enums.TransactionType;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Date;

public class Transaction implements Serializable
{
	/**
	 * Java serialization checks this value when reading a Transaction back, so a change makes
	 * previously written instances unreadable.
	 */
	private static final long serialVersionUID = 1L;
	
	private int mId = -1;
	private String mUUID;
	private String mOwner;
	private SyncState mModified;
	private SyncState mDeleted;
	
	/**
	 * -1 means no category; 0 and above count as set. The pair decides getTransactionType.
	 */
	private int mIncomeCategoryId = -1;
	private int mExpenseCategoryId = -1;
	
	/**
	 * setDate and getDate pass the same Date reference through, so mutating that Date object
	 * afterwards changes this transaction's date too.
	 */
	private Date mDate;
	private String mComment;
	/**
	 * The amount is stored as text; this class neither parses nor validates it.
	 */
	private String mAmount;
	private String mExtra1;
	private String mExtra2;

	public Transaction()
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
	
	public boolean isIncomeCategoryIdSet()
	{
		return this.mIncomeCategoryId >= 0;
	}
	
	public int getIncomeCategoryId()
	{
		return mIncomeCategoryId;
	}
	
	public void setIncomeCategoryId(int incomeCategoryId)
	{
		mIncomeCategoryId = incomeCategoryId;
	}
	
	public boolean isExpenseCategoryIdSet()
	{
		return this.mExpenseCategoryId >= 0;
	}
	
	public int getExpenseCategoryId()
	{
		return mExpenseCategoryId;
	}
	
	public void setExpenseCategoryId(int expenseCategoryId)
	{
		mExpenseCategoryId = expenseCategoryId;
	}
	
	public String getComment()
	{
		return mComment;
	}
	
	public void setComment(String comment)
	{
		mComment = comment;
	}
	
	public Date getDate()
	{
		return mDate;
	}
	
	public void setDate(Date date)
	{
		mDate = date;
	}
	
	public String getAmount()
	{
		return mAmount;
	}
	
	public void setAmount(String amount)
	{
		mAmount = amount;
	}
	
	public String getExtra1()
	{
		return mExtra1;
	}
	
	public void setExtra1(String extra1)
	{
		mExtra1 = extra1;
	}
	
	public String getExtra2()
	{
		return mExtra2;
	}
	
	public void setExtra2(String extra2)
	{
		mExtra2 = extra2;
	}
	
	public TransactionType getTransactionType()
	{
		// EXPENSE is both the starting value and the result when no id or only the expense id is
		// set. TRANSFER needs both ids, e.g. income 2 and expense 5. INCOME needs the income id
		// alone, e.g. income 2 and expense -1.
		TransactionType type = TransactionType.EXPENSE;
		
		if ((!this.isIncomeCategoryIdSet()) && (!this.isExpenseCategoryIdSet()))
		{
			type = TransactionType.EXPENSE;
		}
		else if ((this.isIncomeCategoryIdSet()) && (this.isExpenseCategoryIdSet()))
		{
			type = TransactionType.TRANSFER;
		}
		else if (this.isIncomeCategoryIdSet()) // income only
		{
			type = TransactionType.INCOME;
		}
		else if (this.isExpenseCategoryIdSet()) // expenses only
		{
			type = TransactionType.EXPENSE; 
		}
		
		return type;
	}
	
	public Drawable getTransferIconGrey(Context context)
	{
		AssetManager manager = context.getAssets();
		Bitmap bitmapCategory = null;

		try
		{
			// The same transfer icon is opened whatever the category ids are; an IOException is
			// only printed, and the returned BitmapDrawable then wraps a null bitmap.
			InputStream stream = manager.open("special_icons/catic_transfer.png");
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
