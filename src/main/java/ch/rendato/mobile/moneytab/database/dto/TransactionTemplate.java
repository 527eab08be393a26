/*
 * Serializable data holder for a transaction template: an id, a slot number, a name, income and
 * expense category ids, a comment, an amount and two extra strings, with no sync fields or date.
 * The id, slot and both category ids default to -1 and count as set at 0 or above.
 * getTransactionType derives the type from the category ids. Three methods load the transfer icon
 * in grey, blue or green from fixed paths under special_icons in the app assets.
 */
package ch.rendato.mobile.moneytab.database.dto;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import ch.rendato.mobile.moneytab.enums.TransactionType;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

public class TransactionTemplate implements Serializable
{
	/**
	 * Java serialization compares this value when reading a template back, so changing it makes
	 * earlier serialized templates fail to load.
	 */
	private static final long serialVersionUID = 1L;
	
	private int mId = -1;
	/**
	 * -1 until assigned; isSlotSet accepts 0 as a valid slot, like the other -1 defaults here.
	 */
	private int mSlot = -1;
	private String mName;
	
	/**
	 * -1 means no category. The set ids decide getTransactionType.
	 */
	private int mIncomeCategoryId = -1;
	private int mExpenseCategoryId = -1;
	
	private String mComment;
	/**
	 * The amount is held as text with no parsing or checks in this class.
	 */
	private String mAmount;
	private String mExtra1;
	private String mExtra2;

	public TransactionTemplate()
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
	
	public boolean isSlotSet()
	{
		return this.mSlot >= 0;
	}
	
	public int getSlot()
	{
		return mSlot;
	}
	
	public void setSlot(int slot)
	{
		mSlot = slot;
	}

	public String getName()
	{
		return mName;
	}
	
	public void setName(String name)
	{
		mName = name;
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
		// The checks run in order: no ids or only the expense id give EXPENSE, both ids give
		// TRANSFER, and only the income id gives INCOME. E.g. income 3 with expense -1 gives
		// INCOME, and income 3 with expense 0 gives TRANSFER.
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
			// The three transfer icon methods differ only in the file they open:
			// catic_transfer.png, catic_transfer_blue.png or catic_transfer_green.png under
			// special_icons.
			InputStream stream = manager.open("special_icons/catic_transfer.png");
			bitmapCategory = BitmapFactory.decodeStream(stream);
			stream.close();
		}
		catch (IOException e)
		{
			// An IOException is only printed; the BitmapDrawable returned below then holds a null
			// bitmap.
			e.printStackTrace();
		}

		return new BitmapDrawable(bitmapCategory);
	}
	
	public Drawable getTransferIconBlue(Context context)
	{
		AssetManager manager = context.getAssets();
		Bitmap bitmapCategory = null;

		try
		{
			InputStream stream = manager.open("special_icons/catic_transfer_blue.png");
			bitmapCategory = BitmapFactory.decodeStream(stream);
			stream.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return new BitmapDrawable(bitmapCategory);
	}
	
	public Drawable getTransferIconGreen(Context context)
	{
		AssetManager manager = context.getAssets();
		Bitmap bitmapCategory = null;

		try
		{
			InputStream stream = manager.open("special_icons/catic_transfer_green.png");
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
