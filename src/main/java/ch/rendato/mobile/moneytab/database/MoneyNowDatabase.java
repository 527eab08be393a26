/*
 * Maps accounts, categories, transactions, recurring transactions and transaction templates to and
 * from the rows of a content provider, reaching it only through the ContentResolver passed into
 * each call. Each entity has a private builder that turns an object into ContentValues and a
 * public reader that rebuilds an object from one cursor row. The create, modify and lookup methods
 * use these mappers to write and read rows. Accounts, categories, transactions and recurring
 * transactions are never removed one by one: their delete methods set deleted and modified flags
 * and write the row back through the matching modify method. Deleting an account or a category
 * cascades through the same path to the rows that refer to it. Query methods take a
 * DISPLAY_OPTIONS value to decide whether flagged rows are filtered out, and wipeDatabase is the
 * only path that empties tables outright.
 */
package ch.rendato.mobile.moneytab.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import ch.rendato.mobile.moneytab.database.contracts.AccountsContract;
import ch.rendato.mobile.moneytab.database.contracts.CategoriesContract;
import ch.rendato.mobile.moneytab.database.contracts.RecurringTransactionsContract;
import ch.rendato.mobile.moneytab.database.contracts.TransactionsContract;
import ch.rendato.mobile.moneytab.database.contracts.TransactionsTemplateContract;
import ch.rendato.mobile.moneytab.database.dto.Account;
import ch.rendato.mobile.moneytab.database.dto.Category;
import ch.rendato.mobile.moneytab.database.dto.RecurringTransaction;
import ch.rendato.mobile.moneytab.database.dto.Transaction;
import ch.rendato.mobile.moneytab.database.dto.TransactionTemplate;
import ch.rendato.mobile.moneytab.enums.CategoryType;
import ch.rendato.mobile.moneytab.enums.SyncState;
import ch.rendato.mobile.moneytab.enums.TransactionType;
import ch.rendato.mobile.moneytab.recurringutils.RecurringDate;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

/**
 * Has no fields, so one instance can serve any caller; every method depends only on its
 * ContentResolver argument and the URI constants of the contract classes.
 */
public class MoneyNowDatabase {

	/**
	 * Picks whether a query gets the extra filter on the deleted column against the string form of
	 * SyncState.DELETED; SHOW_DELETED leaves the selection as the caller gave it, so soft-deleted
	 * rows come back too.
	 */
	public enum DISPLAY_OPTIONS {
		SHOW_DELETED, HIDE_DELETED
	};

	// --------------------------------------------------------
	// -------------------- TransactionTemplates --------------
	// --------------------------------------------------------
	public boolean createOrModifyTransactionTemplate(
			ContentResolver contentResolver,
			TransactionTemplate transactionTemplate) {
		// The template's id decides the path: without one the row is inserted and true is returned
		// without looking at the insert result; with one the row must already exist and is updated
		// in place.
		boolean result = false;

		if (!transactionTemplate.isIdSet()) {
			ContentValues contentValues = createTransactionTemplateContentValues(transactionTemplate);

			contentResolver.insert(TransactionsTemplateContract.URI,
					contentValues);
			result = true;
		} else {
			// Only _id is projected because the cursor serves just to count matches before the
			// update.
			Cursor cursor = contentResolver.query(
					TransactionsTemplateContract.URI,
					new String[] { "_id" },
					"_id = ?",
					new String[] { transactionTemplate.getId() + "" }, null);
			// Counting first turns an unknown id into an SQLException instead of a quiet false
			// from an update that touched zero rows.
			int count = cursor.getCount();
			cursor.close();
			if (count > 0) {
				ContentValues contentValues = createTransactionTemplateContentValues(transactionTemplate);

				int modifiedRows = contentResolver.update(
						TransactionsTemplateContract.URI, contentValues,
						"_id = ?",
						new String[] { transactionTemplate.getId() + "" });
				// True only when the provider reports at least one updated row.
				result = (modifiedRows > 0) ? true : false;
			} else {
				throw new SQLException(
						"Got transactionTemplate with id, so I tried to update. But id was not found in database.");
			}

		}
		return result;
	}

	public boolean deleteTransactionTemplateById(
			ContentResolver contentResolver, int transactionTemplateId) {
		// Templates are removed from the table outright, unlike the other entities here, whose
		// delete methods only set flags; true when at least one row was removed.
		int res = contentResolver
				.delete(TransactionsTemplateContract.URI,
						"_id = ?",
						new String[] { transactionTemplateId + "" });
		return res > 0;
	}

	public boolean deleteTransactionTemplateBySlot(
			ContentResolver contentResolver, int transactionTemplateSlot) {
		// The selection matches on _slot, so every row holding that slot number is removed by the
		// one call.
		int res = contentResolver.delete(TransactionsTemplateContract.URI,
				"_slot = ?",
				new String[] { transactionTemplateSlot + "" });
		return res > 0;
	}

	public boolean existsTransactionTemplateBySlot(
			ContentResolver contentResolver, int transactionTemplateSlot) {
		// Lets callers test a slot before getTransactionTemplateBySlot, which throws when the slot
		// is empty; the delete cascades below scan all slots this way.
		Cursor cursor = contentResolver.query(
				TransactionsTemplateContract.URI, null,
				"_slot = ?",
				new String[] { transactionTemplateSlot + "" }, null);
		boolean exists = cursor.getCount() > 0;
		cursor.close();
		return exists;
	}

	public TransactionTemplate getTransactionTemplateBySlot(
			ContentResolver contentResolver, int transactionTemplateSlot) {
		Cursor cursor = contentResolver.query(
				TransactionsTemplateContract.URI, null,
				"_slot = ?",
				new String[] { transactionTemplateSlot + "" }, null);
		// Exactly one row must hold the slot; zero rows, or two rows sharing it, raise
		// SQLException with the count in the message.
		if (cursor.getCount() == 1) {
			TransactionTemplate transactionTemplate = createTransactionTemplateFromCursor(cursor, 0);
			cursor.close();
			return transactionTemplate;
		} else {
			throw new SQLException(
					"Failed to retrieve transaction Template via slot. Expected 1 result row, got "
							+ cursor.getCount());
		}
	}

	// --------------------------------------------------------
	// -------------------- Transactions ----------------------
	// --------------------------------------------------------
	public int getTransactionsCount(ContentResolver contentResolver) {
		// No deleted filter is added, so rows flagged deleted are counted too; only _id is
		// projected since just the row count is used.
		Cursor cursor = contentResolver.query(TransactionsContract.URI,
				new String[] { "_id" }, null, null,
				null);
		return cursor.getCount();
	}

	public boolean createTransaction(ContentResolver contentResolver,
			Transaction transaction) {
		// A set id marks an object that is already stored, so insertion is refused;
		// modifyTransaction is the path for existing rows.
		if (transaction.isIdSet()) {
			throw new SQLException(
					"Can not use createTransaction with a transaction object that already has an id");
		}

		// getTransactionByServerId has no deleted filter, so a server uuid is refused even when
		// its earlier row is only flagged deleted.
		if (transaction.getUUID() != null) {
			Transaction existingTransaction = getTransactionByServerId(
					contentResolver, transaction.getUUID());
			if (existingTransaction != null) {
				throw new SQLException(
						"An account with this serverId already exists. Can not use createAccount");
			}
		}

		// Every row written here carries a modified state, which createTransactionFromCursor needs
		// because SyncState.valueOf cannot take a null column.
		if (transaction.getModified() == null) {
			transaction.setModified(SyncState.MODIFIED);
		}

		// The duplicate check runs only when extra1 is non-empty, and a null extra2 is compared as
		// the empty string: with extra1 "a1" and extra2 null, only stored rows with extra_one "a1"
		// and extra_two equal to the empty string count as duplicates.
		if (transaction.getExtra1() != null
				&& !transaction.getExtra1().isEmpty()) {
			// Check if we already have this transaction, because that would
			// mean that we import it double.
			Cursor alreadyExistsCursor = contentResolver.query(
					TransactionsContract.URI,
					null,
					"extra_one IS NOT NULL AND extra_one = ? AND extra_two = ?",
					new String[] { transaction.getExtra1(),
							transaction.getExtra2() == null ? "" : transaction.getExtra2() }, null);
			int count = alreadyExistsCursor.getCount();
			alreadyExistsCursor.close();
			if (count > 0) {
				// A duplicate gives false with nothing written, whereas the id and uuid checks
				// above throw SQLException.
				return false;
			}
		}
		ContentValues contentValues = createTransactionContentValues(transaction);

		// The insert result is not checked, so true means the checks passed rather than that the
		// provider confirmed a new row.
		contentResolver.insert(TransactionsContract.URI, contentValues);
		return true;
	}

	public Transaction getTransactionByServerId(
			ContentResolver contentResolver, String serverId) {
		// Flagged-deleted rows match too; when several rows share the uuid the first is returned,
		// and null is returned when none match.
		Cursor cursor = contentResolver.query(TransactionsContract.URI, null,
				"server_uuid = ?",
				new String[] { serverId }, null);
		Transaction transaction = null;
		if (cursor.getCount() >= 1) {
			transaction = createTransactionFromCursor(cursor, 0);
		}
		cursor.close();
		return transaction;
	}

	public boolean deleteTransactionById(ContentResolver contentResolver,
			int transactionId) {
		// getTransactionById throws SQLException unless exactly one row has the id, so an unknown
		// id ends in that exception rather than in false.
		Transaction transaction = getTransactionById(contentResolver,
				transactionId);
		boolean result = false;
		if (transaction != null) {
			// Soft delete: both flags are set on the loaded copy and the whole row is written back
			// by modifyTransaction, so the row stays in the table marked DELETED and MODIFIED.
			transaction.setModified(SyncState.MODIFIED);
			transaction.setDeleted(SyncState.DELETED);
			result = modifyTransaction(contentResolver, transaction);
		}
		return result;
	}

	public boolean modifyTransaction(ContentResolver contentResolver,
			Transaction transaction) {
		boolean result = false;
		// At least one key is needed to find the stored row; when both are set the local id is
		// used.
		if (!transaction.isIdSet() && transaction.getUUID() == null) {
			throw new SQLException(
					"Can't modify transaction when both id and uuid are null");
		}
		Transaction loadedTransaction = null;
		if (transaction.isIdSet()) {
			loadedTransaction = getTransactionById(contentResolver,
					transaction.getId());
		} else {
			loadedTransaction = getTransactionByServerId(contentResolver,
					transaction.getUUID());
		}
		// Missing keys are copied from the stored row, so a caller holding only the server uuid
		// still updates the matching local _id, and an object without a uuid keeps the stored one.
		if (loadedTransaction != null) {
			if (!transaction.isIdSet()) {
				transaction.setId(loadedTransaction.getId());
			}
			// An empty uuid is treated like null and replaced by the stored value.
			if (transaction.getUUID() == null || transaction.getUUID().isEmpty()) {
				transaction.setUUID(loadedTransaction.getUUID());
			}
			if (transaction.getModified() == null) {
				transaction.setModified(SyncState.MODIFIED);
			}

			// Stored columns are replaced from the object: a null deleted becomes STABLE, while a
			// null uuid, owner, modified, comment or extra is left out and keeps its stored value.
			ContentValues contentValues = createTransactionContentValues(transaction);
			int modifiedRows = contentResolver.update(TransactionsContract.URI,
					contentValues, "_id = ?",
					new String[] { transaction.getId() + "" });
			// True only when the provider reports at least one updated row.
			result = (modifiedRows > 0) ? true : false;

		} else {
			throw new SQLException(
					"Tried to load transaction to check if modify possible. Did not find it");
		}

		return result;
	}

	public Transaction getTransactionById(ContentResolver contentResolver,
			int transactionId) {
		// Unlike the server-id lookup this never returns null: anything other than exactly one row
		// throws SQLException carrying the count.
		Cursor cursor = contentResolver.query(TransactionsContract.URI, null,
				"_id = ?",
				new String[] { transactionId + "" }, null);

		if (cursor.getCount() == 1) {
			Transaction transaction = createTransactionFromCursor(cursor, 0);
			cursor.close();
			return transaction;
		} else {
			throw new SQLException(
					"Failed to retrieve transaction. Expected 1 result row, got "
							+ cursor.getCount());
		}
	}

	public Cursor getTransactionCursor(ContentResolver contentResolver,
			String selection, String[] selectionArgs, String sortOrder,
			DISPLAY_OPTIONS displayOptions) {
		// With HIDE_DELETED the filter is appended with AND, so "amount > ?" becomes "amount > ?
		// AND deleted != ..."; a selection with a top-level OR needs its own parentheses, as
		// deleteAccountById supplies, because AND binds tighter than OR.
		if (displayOptions == DISPLAY_OPTIONS.HIDE_DELETED) {
			if (selection == null || selection.isEmpty()) {
				selection = "deleted != '"
						+ SyncState.DELETED.toString() + "'";
			} else {
				selection += " AND deleted != '"
						+ SyncState.DELETED.toString() + "'";
			}
		}
		// The cursor is returned open; the caller owns it and must close it.
		Cursor cursor = contentResolver.query(TransactionsContract.URI, null,
				selection, selectionArgs, sortOrder);
		return cursor;
	}

	public Cursor getTransactionCursorFilteredByAccount(
			ContentResolver contentResolver, int accountId, String selection,
			String[] selectionArgs, String sortOrder) {
		// The account id goes in the projection argument of the query to URI_RAW, not in the
		// selection; selection, its arguments and sort order pass through unchanged and no deleted
		// filter is added.
		Cursor cursor = contentResolver.query(TransactionsContract.URI_RAW,
				new String[] { accountId + "" }, selection, selectionArgs,
				sortOrder);
		return cursor;
	}

	// --------------------------------------------------------
	// -------------------- Recurring Transactions ------------
	// --------------------------------------------------------
	public boolean modifyRecurringTransaction(ContentResolver contentResolver,
			RecurringTransaction transaction) {
		boolean result = false;
		// Same resolution as modifyTransaction: one of id and server uuid must be present, and the
		// id is used when both are.
		if (!transaction.isIdSet() && transaction.getUUID() == null) {
			throw new SQLException(
					"Can't modify recurring transaction when both id and uuid are null");
		}
		RecurringTransaction loadedTransaction = null;
		if (transaction.isIdSet()) {
			// getRecurringTransactionById takes the id as a String, hence the conversion; it
			// returns null for an unknown id, which leads to the SQLException below.
			loadedTransaction = getRecurringTransactionById(contentResolver,
					transaction.getId() + "");
		} else {
			loadedTransaction = getRecurringTransactionByServerId(
					contentResolver, transaction.getUUID());
		}
		if (loadedTransaction != null) {
			// Missing id or empty uuid are filled from the stored row, so an update by server uuid
			// still targets the local _id.
			if (!transaction.isIdSet()) {
				transaction.setId(loadedTransaction.getId());
			}
			if (transaction.getUUID() == null || transaction.getUUID().isEmpty()) {
				transaction.setUUID(loadedTransaction.getUUID());
			}
			if (transaction.getModified() == null) {
				transaction.setModified(SyncState.MODIFIED);
			}

			ContentValues contentValues = createRecurringTransactionContentValues(transaction);
			// Every column built from the object replaces the stored one, including the six
			// recurring-date columns.
			int modifiedRows = contentResolver.update(
					RecurringTransactionsContract.URI, contentValues,
					"_id = ?",
					new String[] { transaction.getId() + "" });
			result = (modifiedRows > 0) ? true : false;

		} else {
			throw new SQLException(
					"Tried to load recurring transaction to check if modify possible. Did not find it");
		}

		return result;
	}

	public boolean createRecurringTransaction(ContentResolver contentResolver,
			RecurringTransaction transaction) {
		// Same guards as createTransaction: an object with an id, or whose server uuid is already
		// stored, is refused with SQLException.
		if (transaction.isIdSet()) {
			throw new SQLException(
					"Can not use createRecurringTransaction with a transaction object that already has an id");
		}

		if (transaction.getUUID() != null) {
			RecurringTransaction existingTransaction = getRecurringTransactionByServerId(
					contentResolver, transaction.getUUID());
			if (existingTransaction != null) {
				throw new SQLException(
						"An account with this serverId already exists. Can not use createRecurringTransaction");
			}
		}

		// A null modified becomes MODIFIED so the reader's SyncState.valueOf later gets a value.
		if (transaction.getModified() == null) {
			transaction.setModified(SyncState.MODIFIED);
		}

		// A new recurring transaction without a key (the editor's) gets a fresh random uuid in
		// extra1 and "0" in extra2. One that has a key (from the server) keeps both.
		if (transaction.getExtra1() == null || transaction.getExtra1().isEmpty()) {
			UUID uuid = UUID.randomUUID();
			transaction.setExtra1(uuid.toString());
			transaction.setExtra2("0");
		}

		// The extras are filled before the values are built, so every recurring row inserted here
		// has a non-empty extra_one.
		ContentValues contentValues = createRecurringTransactionContentValues(transaction);

		contentResolver.insert(RecurringTransactionsContract.URI, contentValues);
		return true;
	}

	public Cursor getRecurringTransactionCursor(ContentResolver contentResolver,
			String selection, String[] selectionArgs, String sortOrder,
			DISPLAY_OPTIONS displayOptions) {
		// Same deleted-filter rule as getTransactionCursor; the caller closes the returned cursor.
		if (displayOptions == DISPLAY_OPTIONS.HIDE_DELETED) {
			if (selection == null || selection.isEmpty()) {
				selection = "deleted != '"
						+ SyncState.DELETED.toString() + "'";
			} else {
				selection += " AND deleted != '"
						+ SyncState.DELETED.toString() + "'";
			}
		}
		Cursor cursor = contentResolver.query(
				RecurringTransactionsContract.URI, null, selection,
				selectionArgs, sortOrder);
		return cursor;
	}

	public RecurringTransaction getRecurringTransactionByServerId(
			ContentResolver contentResolver, String serverId) {
		// Flagged-deleted rows match too; the first of several matches is returned and null when
		// none match.
		Cursor cursor = contentResolver.query(
				RecurringTransactionsContract.URI, null,
				"server_uuid = ?",
				new String[] { serverId }, null);
		if (cursor.getCount() >= 1) {
			return createRecurringTransactionFromCursor(cursor, 0);
		}
		return null;
	}

	public RecurringTransaction getRecurringTransactionById(
			ContentResolver contentResolver, String id) {
		// Returns null rather than throwing for an unknown id, which
		// deleteRecurringTransactionById turns into false.
		Cursor cursor = contentResolver.query(
				RecurringTransactionsContract.URI, null,
				"_id = ?",
				new String[] { id }, null);
		RecurringTransaction recurringTransaction = null;
		if (cursor.getCount() >= 1) {
			recurringTransaction = createRecurringTransactionFromCursor(cursor, 0);
		}
		cursor.close();
		return recurringTransaction;
	}

	public ArrayList<RecurringTransaction> getRecurringTransactions(
			ContentResolver contentResolver, DISPLAY_OPTIONS displayOptions) {
		ArrayList<RecurringTransaction> recurringTransactions = new ArrayList<RecurringTransaction>();
		// With SHOW_DELETED the selection stays null and every row is returned; no sort order is
		// given, so the list follows the provider's default order.
		String selection = null;
		if (displayOptions == DISPLAY_OPTIONS.HIDE_DELETED) {
			selection = "deleted != '"
					+ SyncState.DELETED.toString() + "'";
		}
		Cursor cursor = contentResolver.query(
				RecurringTransactionsContract.URI, null, selection, null, null);
		// Rows are read by position, so list index i holds cursor row i.
		for (int row = 0; row < cursor.getCount(); row++) {
			cursor.moveToPosition(row);
			RecurringTransaction recurringTransaction = createRecurringTransactionFromCursor(
					cursor, row);
			recurringTransactions.add(recurringTransaction);
		}
		cursor.close();
		return recurringTransactions;
	}

	public boolean deleteRecurringTransactionById(
			ContentResolver contentResolver, int id) {
		// Soft delete as for transactions: both flags are set on the loaded copy and
		// modifyRecurringTransaction writes it back by its id.
		RecurringTransaction recurringTransaction = getRecurringTransactionById(
				contentResolver, id + "");
		boolean result = false;
		if (recurringTransaction != null) {
			recurringTransaction.setModified(SyncState.MODIFIED);
			recurringTransaction.setDeleted(SyncState.DELETED);
			result = modifyRecurringTransaction(contentResolver,
					recurringTransaction);
		}
		return result;
	}

	// --------------------------------------------------------
	// -------------------- Accounts --------------------------
	// --------------------------------------------------------

	public int getAccountsCount(ContentResolver contentResolver,
			DISPLAY_OPTIONS displayOptions) {
		// Only _id is projected since just the count of rows is used.
		String selection = null;
		if (displayOptions == DISPLAY_OPTIONS.HIDE_DELETED) {
			selection = "deleted != '"
					+ SyncState.DELETED.toString() + "'";
		}
		Cursor cursor = contentResolver.query(AccountsContract.URI,
				new String[] { "_id" }, selection, null,
				null);
		return cursor.getCount();
	}

	/**
	 * Sorted by name ascending; getDefaultAccount relies on this order.
	 */
	public ArrayList<Account> getAccounts(ContentResolver contentResolver,
			DISPLAY_OPTIONS displayOptions) {
		ArrayList<Account> accounts = new ArrayList<Account>();
		String selection = null;
		if (displayOptions == DISPLAY_OPTIONS.HIDE_DELETED) {
			selection = "deleted != '"
					+ SyncState.DELETED.toString() + "'";
		}
		Cursor cursor = contentResolver.query(AccountsContract.URI, null,
				selection, null, "name ASC");
		for (int row = 0; row < cursor.getCount(); row++) {
			cursor.moveToPosition(row);
			Account account = createAccountFromCursor(cursor, row);
			accounts.add(account);
		}
		return accounts;
	}

	public ArrayList<Account> getAccountsWithCategory(
			ContentResolver contentResolver, DISPLAY_OPTIONS displayOptions) {
		ArrayList<Account> accounts = new ArrayList<Account>();
		String selection = null;
		if (displayOptions == DISPLAY_OPTIONS.HIDE_DELETED) {
			selection = "deleted != '"
					+ SyncState.DELETED.toString() + "'";
		}
		Cursor cursor = contentResolver.query(AccountsContract.URI, null,
				selection, null, "name ASC");
		// An account is kept when it has at least one expense or at least one income category; the
		// income query runs only when no expense category was found, because || short-circuits.
		// With HIDE_DELETED an account whose categories are all flagged deleted is left out.
		for (int row = 0; row < cursor.getCount(); row++) {
			cursor.moveToPosition(row);
			Account account = createAccountFromCursor(cursor, row);
			if (this.getCategoriesByAccount(contentResolver, account.getId(),
					CategoryType.EXPENSE, displayOptions).size() > 0
					|| this.getCategoriesByAccount(contentResolver,
							account.getId(), CategoryType.INCOME,
							displayOptions).size() > 0) {
				accounts.add(account);
			}
		}
		return accounts;
	}

	public Account getDefaultAccount(ContentResolver contentResolver) {
		// The alphabetically first non-deleted account, or null when none exist or all are flagged
		// deleted.
		ArrayList<Account> accounts = getAccounts(contentResolver,
				DISPLAY_OPTIONS.HIDE_DELETED);
		if (accounts.size() < 1) {
			return null;
		} else {
			return accounts.get(0);
		}
	}

	public boolean createAccount(ContentResolver contentResolver, Account account) {
		// Same guards as the other create methods: a set id or an already stored server uuid
		// raises SQLException.
		if (account.isIdSet()) {
			throw new SQLException(
					"Can not use createAccount with an account object that already has an id");
		}

		if (account.getUUID() != null) {
			Account existingAccount = getAccountByServerId(contentResolver,
					account.getUUID());
			if (existingAccount != null) {
				throw new SQLException(
						"An account with this serverId already exists. Can not use createAccount");
			}
		}

		// Defaulting modified keeps createAccountFromCursor working, since it passes the stored
		// column to SyncState.valueOf, which cannot take null.
		if (account.getModified() == null) {
			account.setModified(SyncState.MODIFIED);
		}

		ContentValues contentValues = createAccountContentValues(account);

		contentResolver.insert(AccountsContract.URI, contentValues);
		return true;
	}

	public boolean modifyAccount(ContentResolver contentResolver,
			Account account) {
		boolean result = false;
		// One of id and server uuid must be present; the id is used when both are set.
		if (!account.isIdSet() && account.getUUID() == null) {
			throw new SQLException(
					"Can't modify account when both id and uuid are null");
		}
		Account loadedAccount = null;
		if (account.isIdSet()) {
			loadedAccount = getAccountById(contentResolver, account.getId());
		} else {
			loadedAccount = getAccountByServerId(contentResolver,
					account.getUUID());
		}

		if (loadedAccount != null) {
			// The id is taken from the stored row even when the caller set one, so the update
			// always targets the row that was found.
			account.setId(loadedAccount.getId());
			if (account.getModified() == null) {
				account.setModified(SyncState.MODIFIED);
			}

			ContentValues contentValues = createAccountContentValues(account);
			// Name, comment and icon are always written, so a null in the object clears the stored
			// value, while a null uuid, owner or modified keeps the stored one.
			int modifiedRows = contentResolver.update(AccountsContract.URI,
					contentValues, "_id = ?",
					new String[] { account.getId() + "" });
			result = (modifiedRows > 0) ? true : false;

		} else {
			throw new SQLException(
					"Tried to load account to check if modify possible. Did not find it");
		}

		return result;
	}

	public boolean deleteAccountById(ContentResolver contentResolver,
			int accountId) {
		boolean result = false;
		// getAccountById throws SQLException unless exactly one row has this id.
		Account account = getAccountById(contentResolver, accountId);
		if (account != null) {
			// The account is flagged first, then the cascades below run in order: categories,
			// transfer templates, transactions and recurring transactions.
			account.setModified(SyncState.MODIFIED);
			account.setDeleted(SyncState.DELETED);
			this.modifyAccount(contentResolver, account);

			// delete all relating categories
			Cursor cursor = getCategoriesCursor(contentResolver,
					"account_id = ?",
					new String[] { "" + account.getId() }, null);
			for (int i = 0; i < cursor.getCount(); i++) {
				if (cursor.moveToPosition(i)) {
					// Each category delete runs its own cascade over transactions, templates and
					// recurring rows that name that category.
					this.deleteCategoryById(
							contentResolver,
							cursor.getInt(cursor
									.getColumnIndex("_id")));
				}
			}
			cursor.close();

			// delete all relating transactionTemplates
			for (int slot = 0; slot < 9; slot++) {
				if (existsTransactionTemplateBySlot(contentResolver, slot)) {
					TransactionTemplate transactionTemplate = getTransactionTemplateBySlot(
							contentResolver, slot);
					// Only TRANSFER templates are removed here, when either of their category id
					// fields equals this account's id; the removal is physical.
					if (transactionTemplate != null
							&& transactionTemplate.getTransactionType() == TransactionType.TRANSFER
							&& (transactionTemplate.getExpenseCategoryId() == accountId || transactionTemplate
									.getIncomeCategoryId() == accountId)) {
						deleteTransactionTemplateBySlot(contentResolver, slot);
					}
				}

			}

			// delete all relating transaction
			String selection = "(income_category_id != ? AND expense_category_id != ?)"
					+ " AND (income_category_id = ? OR expense_category_id = ?)";
			// HIDE_DELETED appends its filter after the parenthesized groups, so rows already
			// flagged are not rewritten.
			cursor = getTransactionCursor(contentResolver, selection,
					new String[] { "-1", "-1", accountId + "", accountId + "" },
					null, DISPLAY_OPTIONS.HIDE_DELETED);
			for (int i = 0; i < cursor.getCount(); i++) {
				if (cursor.moveToPosition(i)) {
					this.deleteTransactionById(
							contentResolver,
							cursor.getInt(cursor
									.getColumnIndex("_id")));
				}
			}
			cursor.close();

			// delete all relating recurring transactions
			selection = "(income_category_id != ? AND expense_category_id != ?)"
					+ " AND (income_category_id = ? OR expense_category_id = ?)";
			// Same two-sided selection for recurring rows, again skipping rows already flagged
			// deleted.
			cursor = getRecurringTransactionCursor(contentResolver, selection,
					new String[] { "-1", "-1", accountId + "", accountId + "" },
					null, DISPLAY_OPTIONS.HIDE_DELETED);
			for (int i = 0; i < cursor.getCount(); i++) {
				if (cursor.moveToPosition(i)) {
					this.deleteRecurringTransactionById(
							contentResolver,
							cursor.getInt(cursor
									.getColumnIndex("_id")));
				}
			}
			cursor.close();
			// Reached once every cascade step has run; errors inside the steps surface as
			// SQLException rather than false.
			result = true;

		} else {
			result = false;
		}
		return result;

	}

	public Account getAccountById(ContentResolver contentResolver, int accountId) {
		// Anything other than exactly one row throws SQLException carrying the count, so this
		// never returns null.
		Cursor cursor = contentResolver.query(AccountsContract.URI, null,
				"_id = ?",
				new String[] { accountId + "" }, null);

		if (cursor.getCount() == 1) {
			Account account = createAccountFromCursor(cursor, 0);
			cursor.close();
			return account;
		} else {
			throw new SQLException(
					"Failed to retrieve account. Expected 1 result row, got "
							+ cursor.getCount());
		}
	}

	public Account getAccountByServerId(ContentResolver contentResolver,
			String serverId) {
		// Flagged-deleted rows match too; the first of several is returned and null when none
		// match.
		Cursor cursor = contentResolver.query(AccountsContract.URI, null,
				"server_uuid = ?",
				new String[] { serverId }, null);
		if (cursor.getCount() >= 1) {
			return createAccountFromCursor(cursor, 0);
		}
		return null;
	}

	public Cursor getAccountsCursor(ContentResolver contentResolver,
			String selection, String[] selectionArgs, String sortOrder) {

		// Passes the arguments through without any deleted filter; the caller closes the returned
		// cursor.
		Cursor cursor = contentResolver.query(AccountsContract.URI, null,
				selection, selectionArgs, sortOrder);
		return cursor;
	}

	// --------------------------------------------------------
	// -------------------- Categories ------------------------
	// --------------------------------------------------------

	public int getCategoryCount(ContentResolver contentResolver) {
		// Counts all rows, including those flagged deleted.
		Cursor cursor = contentResolver.query(CategoriesContract.URI,
				new String[] { "_id" }, null, null, null);
		return cursor.getCount();
	}

	public boolean createCategory(ContentResolver contentResolver,
			Category category) {
		// Same guards as the other create methods: a set id or an already stored server uuid
		// raises SQLException.
		if (category.isIdSet()) {
			throw new SQLException(
					"Can not use createCategory with a category object that already has an id");
		}

		if (category.getUUID() != null) {
			Category existingCategory = getCategoryByServerId(contentResolver,
					category.getUUID());
			if (existingCategory != null) {
				throw new SQLException(
						"A category with this serverId already exists. Can not use createCategory");
			}
		}

		// A null modified becomes MODIFIED, which createCategoryFromCursor needs for
		// SyncState.valueOf.
		if (category.getModified() == null) {
			category.setModified(SyncState.MODIFIED);
		}
		ContentValues contentValues = createCategoryContentValues(category);

		contentResolver.insert(CategoriesContract.URI, contentValues);
		return true;
	}

	public boolean modifyCategory(ContentResolver contentResolver,
			Category category) {
		boolean result = false;
		// One of id and server uuid must be present; the id is used when both are set.
		if (!category.isIdSet() && category.getUUID() == null) {
			throw new SQLException(
					"Can't modify category when both id and uuid are null");
		}
		Category loadedCategory = null;
		if (category.isIdSet()) {
			loadedCategory = getCategoryById(contentResolver, category.getId());
		} else {
			loadedCategory = getCategoryByServerId(contentResolver,
					category.getUUID());
		}
		if (loadedCategory != null) {
			// The id from the stored row always wins, so the update targets the row that was
			// found.
			category.setId(loadedCategory.getId());

			if (category.getModified() == null) {
				category.setModified(SyncState.MODIFIED);
			}

			ContentValues contentValues = createCategoryContentValues(category);
			int modifiedRows = contentResolver.update(
					CategoriesContract.URI,
					contentValues,
					"_id = ?",
					new String[] { category.getId() + "" });
			result = (modifiedRows > 0) ? true : false;

		} else {
			throw new SQLException(
					"Tried to load category to check if modify possible. Did not find it");
		}

		return result;
	}

	public boolean deleteCategoryById(ContentResolver contentResolver,
			int categoryId) {
		boolean result = false;
		// getCategoryById throws SQLException unless exactly one row has this id.
		Category category = this.getCategoryById(contentResolver, categoryId);
		if (category != null) {
			// The category is flagged first, then its one-sided transactions, matching templates
			// and matching recurring rows are handled in that order.
			category.setModified(SyncState.MODIFIED);
			category.setDeleted(SyncState.DELETED);
			this.modifyCategory(contentResolver, category);

			// delete all transactions with this category
			String selection = "(income_category_id = ? OR expense_category_id = ?)"
					+ " AND (income_category_id = ? OR expense_category_id = ?)";
			// SHOW_DELETED means matching transactions already flagged are flagged and rewritten
			// again.
			Cursor cursor = getTransactionCursor(contentResolver, selection,
					new String[] { categoryId + "", categoryId + "", "-1",
							"-1" }, null, DISPLAY_OPTIONS.SHOW_DELETED);
			for (int i = 0; i < cursor.getCount(); i++) {
				if (cursor.moveToPosition(i)) {
					this.deleteTransactionById(contentResolver, cursor.getInt(cursor.getColumnIndex("_id")));
				}
			}
			cursor.close();
			// delete all transactionTemplates
			for (int slot = 0; slot < 9; slot++) {
				if (this.existsTransactionTemplateBySlot(contentResolver, slot)) {
					TransactionTemplate transactionTemplate = this
							.getTransactionTemplateBySlot(contentResolver, slot);
					if (transactionTemplate.getTransactionType() == TransactionType.INCOME
							&& transactionTemplate.getIncomeCategoryId() == categoryId) {
						this.deleteTransactionTemplateBySlot(contentResolver,
								slot);
					}
					if (transactionTemplate.getTransactionType() == TransactionType.EXPENSE
							&& transactionTemplate.getExpenseCategoryId() == categoryId) {
						this.deleteTransactionTemplateBySlot(contentResolver,
								slot);
					}
				}

			}

			// delete all relating recurring transactions
			ArrayList<RecurringTransaction> recurringTransactions = getRecurringTransactions(
					contentResolver, DISPLAY_OPTIONS.HIDE_DELETED);
			for (RecurringTransaction recurringTransaction : recurringTransactions) {
				if (recurringTransaction.getTransactionType() == TransactionType.INCOME
						&& recurringTransaction.getIncomeCategoryId() == categoryId) {
					deleteRecurringTransactionById(contentResolver,
							recurringTransaction.getId());
				}
				if (recurringTransaction.getTransactionType() == TransactionType.EXPENSE
						&& recurringTransaction.getExpenseCategoryId() == categoryId) {
					deleteRecurringTransactionById(contentResolver,
							recurringTransaction.getId());
				}

			}
			result = true;

		} else {
			result = false;
		}
		return result;

	}

	public Category getCategoryById(ContentResolver contentResolver,
			int categoryId) {
		// Anything other than exactly one row throws SQLException carrying the count.
		Cursor cursor = contentResolver.query(CategoriesContract.URI, null,
				"_id = ?",
				new String[] { categoryId + "" }, null);

		if (cursor.getCount() == 1) {
			Category category = createCategoryFromCursor(cursor, 0);
			cursor.close();
			return category;
		} else {
			throw new SQLException(
					"Failed to retrieve category. Expected 1 result row, got "
							+ cursor.getCount());
		}
	}

	public Category getCategoryByServerId(ContentResolver contentResolver,
			String serverId) {
		// Returns null both for no match and for more than one match, unlike the account and
		// transaction lookups, which take the first of several.
		Cursor cursor = contentResolver.query(CategoriesContract.URI, null,
				"server_uuid = ?",
				new String[] { serverId + "" }, null);
		if (cursor.getCount() == 1) {
			return createCategoryFromCursor(cursor, 0);
		}
		return null;
	}

	public ArrayList<Category> getCategoriesByAccount(
			ContentResolver contentResolver, int accountId,
			CategoryType categoryType, DISPLAY_OPTIONS displayOptions) {
		ArrayList<Category> categories = new ArrayList<Category>();

		// type is matched against categoryType.toString(), the same form
		// createCategoryContentValues writes.
		String selection = "account_id = ? AND type = ?";
		if (displayOptions == DISPLAY_OPTIONS.HIDE_DELETED) {
			selection += " AND deleted != '"
					+ SyncState.DELETED.toString() + "'";
		}

		// The account id and type travel as selection arguments; results come sorted by name.
		Cursor cursor = contentResolver.query(CategoriesContract.URI, null,
				selection, new String[] { accountId + "",
						categoryType.toString() }, "name ASC");
		// createCategoryFromCursor moves the cursor to index i itself, so the loop needs no
		// moveToPosition.
		for (int i = 0; i < cursor.getCount(); i++) {
			categories.add(createCategoryFromCursor(cursor, i));
		}
		cursor.close();
		return categories;

	}

	public Cursor getCategoriesCursor(ContentResolver contentResolver,
			String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = contentResolver.query(CategoriesContract.URI, null,
				selection, selectionArgs, sortOrder);
		return cursor;
	}

	public ArrayList<Category> getCategories(ContentResolver contentResolver,
			DISPLAY_OPTIONS displayOptions) {
		ArrayList<Category> categories = new ArrayList<Category>();
		String selection = null;
		if (displayOptions == DISPLAY_OPTIONS.HIDE_DELETED) {
			// With SHOW_DELETED the selection stays null and all categories are returned, sorted
			// by name.
			selection = "deleted != '"
					+ SyncState.DELETED.toString() + "'";
		}
		Cursor cursor = contentResolver.query(CategoriesContract.URI, null,
				selection, null, "name ASC");

		for (int row = 0; row < cursor.getCount(); row++) {
			cursor.moveToPosition(row);
			Category category = createCategoryFromCursor(cursor, row);
			categories.add(category);
		}
		return categories;
	}

	// --------------------------------------------------------
	// -------------------- Category Mapping ------------------
	// --------------------------------------------------------

	public Category createCategoryFromCursor(Cursor cursor, int position) {
		// A position outside the cursor raises IndexOutOfBoundsException before any column is
		// read.
		if (cursor.moveToPosition(position)) {
			Category category = new Category();
			category.setAccountId(cursor.getInt(cursor
					.getColumnIndex("account_id")));
			category.setComment(cursor.getString(cursor
					.getColumnIndex("comment")));

			String modifiedString = cursor.getString(cursor
					.getColumnIndex("modified"));
			// The modified column must hold a SyncState name: Enum.valueOf throws
			// NullPointerException on null and IllegalArgumentException on an unknown value.
			category.setModified(SyncState.valueOf(modifiedString));

			String deletedString = cursor.getString(cursor
					.getColumnIndex("deleted"));
			// A null deleted column leaves the object's deleted unset; createCategoryContentValues
			// later writes it as STABLE.
			if (deletedString != null) {
				category.setDeleted(SyncState.valueOf(deletedString));
			}
			String isFavoriteString = cursor.getString(cursor
					.getColumnIndex("favorite"));

			// favorite is stored as text; Boolean.valueOf gives true only for "true" in any letter
			// case, so null or other text reads as false.
			boolean isFavorite = Boolean.valueOf(isFavoriteString);

			category.setFavorite(isFavorite);

			category.setIcon(cursor.getString(cursor
					.getColumnIndex("icon")));

			category.setId(cursor.getInt(cursor
					.getColumnIndex("_id")));
			category.setName(cursor.getString(cursor
					.getColumnIndex("name")));
			category.setOwner(cursor.getString(cursor
					.getColumnIndex("owner")));

			String categoryTypeString = cursor.getString(cursor
					.getColumnIndex("type"));
			// The type column must hold a CategoryType name, or valueOf throws.
			CategoryType type = CategoryType.valueOf(categoryTypeString);
			category.setType(type);

			category.setUUID(cursor.getString(cursor
					.getColumnIndex("server_uuid")));

			return category;
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	private ContentValues createCategoryContentValues(Category category) {
		ContentValues contentValues = new ContentValues();
		// _id is put only when set, so an insert lets the provider assign it and an update
		// rewrites the same id.
		if (category.isIdSet()) {
			contentValues.put("_id", category.getId());

		}
		if (category.getUUID() != null) {
			contentValues.put("server_uuid",
					category.getUUID());
		}

		if (category.getOwner() != null) {
			contentValues.put("owner",
					category.getOwner());
		}
		contentValues.put("account_id",
				category.getAccountId());

		if (category.getModified() != null) {
			contentValues.put("modified",
					category.getModified().toString());
		}
		// The default is set on the Category object itself, so after this call the caller's object
		// also reports STABLE.
		if (category.getDeleted() == null) {
			category.setDeleted(SyncState.STABLE);
		}
		contentValues.put("deleted", category
				.getDeleted().toString());

		contentValues.put("name", category.getName());
		contentValues.put("comment",
				category.getComment());
		contentValues.put("icon", category.getIcon());
		contentValues.put("type", category.getType()
				.toString());
		// Stored as "true" or "false", which createCategoryFromCursor reads back with
		// Boolean.valueOf.
		contentValues.put("favorite",
				category.isFavorite() + "");
		return contentValues;
	}

	// --------------------------------------------------------
	// -------------------- Account Mapping -------------------
	// --------------------------------------------------------
	private ContentValues createAccountContentValues(Account account) {
		ContentValues contentValues = new ContentValues();
		// Accounts carry no account_id, type or favorite columns; _id is put only when set.
		if (account.isIdSet()) {
			contentValues.put("_id", account.getId());
		}
		if (account.getUUID() != null) {
			contentValues.put("server_uuid",
					account.getUUID());
		}

		if (account.getOwner() != null) {
			contentValues.put("owner", account.getOwner());
		}
		if (account.getModified() != null) {
			contentValues.put("modified", account
					.getModified().toString());
		}
		// As for categories, a null deleted becomes STABLE on the caller's object too.
		if (account.getDeleted() == null) {
			account.setDeleted(SyncState.STABLE);
		}
		contentValues.put("deleted", account.getDeleted()
				.toString());

		// Name, comment and icon are put even when null, so an update with nulls clears the stored
		// values.
		contentValues.put("name", account.getName());
		contentValues.put("comment", account.getComment());
		contentValues.put("icon", account.getIcon());
		return contentValues;
	}

	public Account createAccountFromCursor(Cursor cursor, int position) {
		// The move result is not checked, so the caller must pass a position inside the cursor.
		cursor.moveToPosition(position);
		Account account = new Account();
		account.setId(cursor.getInt(cursor
				.getColumnIndex("_id")));

		String modifiedString = cursor.getString(cursor
				.getColumnIndex("modified"));
		// A null or unknown modified column makes SyncState.valueOf throw; rows written through
		// this class always have one.
		account.setModified(SyncState.valueOf(modifiedString));

		String deletedString = cursor.getString(cursor
				.getColumnIndex("deleted"));
		// A null deleted column leaves the object's deleted unset.
		if (deletedString != null) {
			account.setDeleted(SyncState.valueOf(deletedString));
		}

		account.setComment(cursor.getString(cursor
				.getColumnIndex("comment")));
		account.setIcon(cursor.getString(cursor
				.getColumnIndex("icon")));
		account.setName(cursor.getString(cursor
				.getColumnIndex("name")));
		account.setOwner(cursor.getString(cursor
				.getColumnIndex("owner")));

		account.setUUID(cursor.getString(cursor
				.getColumnIndex("server_uuid")));
		return account;

	}

	// --------------------------------------------------------
	// -------------------- Transaction Mapping ---------------
	// --------------------------------------------------------
	private ContentValues createTransactionContentValues(
			Transaction transaction) {
		ContentValues contentValues = new ContentValues();
		// _id is put only when set, so inserts get a provider-assigned id.
		if (transaction.isIdSet()) {
			contentValues.put("_id",
					transaction.getId());
		}
		if (transaction.getUUID() != null) {
			contentValues.put("server_uuid",
					transaction.getUUID());
		}

		if (transaction.getOwner() != null) {
			contentValues.put("owner",
					transaction.getOwner());
		}
		if (transaction.getModified() != null) {
			contentValues.put("modified", transaction
					.getModified().toString());
		}
		// A null deleted becomes STABLE, and the caller's Transaction object is changed too.
		if (transaction.getDeleted() == null) {
			transaction.setDeleted(SyncState.STABLE);
		}
		contentValues.put("deleted", transaction
				.getDeleted().toString());

		// Both category ids are always written; -1 in one of them is what the delete cascades
		// treat as the unused side.
		contentValues.put("expense_category_id",
				transaction.getExpenseCategoryId());
		contentValues.put("income_category_id",
				transaction.getIncomeCategoryId());
		contentValues.put("amount",
				transaction.getAmount());
		if (transaction.getComment() != null) {
			contentValues.put("comment",
					transaction.getComment());
		}
		// The date is written as epoch milliseconds, so a transaction must have a date; a null
		// date throws NullPointerException here.
		contentValues.put("date", transaction
				.getDate().getTime());

		if (transaction.getExtra1() != null) {
			contentValues.put("extra_one",
					transaction.getExtra1());
		}

		if (transaction.getExtra2() != null) {
			contentValues.put("extra_two",
					transaction.getExtra2());
		}

		return contentValues;
	}

	public Transaction createTransactionFromCursor(Cursor cursor, int position) {
		// The move result is not checked, so the caller must pass a position inside the cursor.
		cursor.moveToPosition(position);

		Transaction transaction = new Transaction();

		transaction
				.setId(cursor.getInt(cursor
						.getColumnIndex("_id")));

		String modifiedString = cursor.getString(cursor
				.getColumnIndex("modified"));
		// A null or unknown modified column makes SyncState.valueOf throw.
		transaction.setModified(SyncState.valueOf(modifiedString));

		String deletedString = cursor.getString(cursor
				.getColumnIndex("deleted"));
		if (deletedString != null) {
			transaction.setDeleted(SyncState.valueOf(deletedString));
		}

		transaction.setComment(cursor.getString(cursor
				.getColumnIndex("comment")));
		transaction.setOwner(cursor.getString(cursor
				.getColumnIndex("owner")));
		transaction.setUUID(cursor.getString(cursor
				.getColumnIndex("server_uuid")));

		// The amount is read back as a string whatever column type the provider uses.
		transaction.setAmount(cursor.getString(cursor
				.getColumnIndex("amount")));
		transaction.setExpenseCategoryId(cursor.getInt(cursor
				.getColumnIndex("expense_category_id")));
		transaction.setIncomeCategoryId(cursor.getInt(cursor
				.getColumnIndex("income_category_id")));

		transaction.setExtra1(cursor.getString(cursor
				.getColumnIndex("extra_one")));
		transaction.setExtra2(cursor.getString(cursor
				.getColumnIndex("extra_two")));

		// the date is stored as milliseconds since the epoch
		String dateString = cursor.getString(cursor
				.getColumnIndex("date"));
		// A stored 1000 becomes a Date one second after the epoch; a value that does not parse, a
		// null column included, is printed and skipped, leaving the date the Transaction
		// constructor set.
		try {
			long dateLong = Long.parseLong(dateString);
			Date date = new Date();
			date.setTime(dateLong);
			transaction.setDate(date);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return transaction;
	}

	// --------------------------------------------------------
	// -------------------- RecurringTransaction Mapping ------
	// --------------------------------------------------------
	private ContentValues createRecurringTransactionContentValues(
			RecurringTransaction transaction) {
		ContentValues contentValues = new ContentValues();
		// Same columns as a transaction except date, which is replaced by six columns describing
		// the RecurringDate.
		if (transaction.isIdSet()) {
			contentValues.put("_id",
					transaction.getId());
		}
		if (transaction.getUUID() != null) {
			contentValues.put("server_uuid",
					transaction.getUUID());
		}

		if (transaction.getOwner() != null) {
			contentValues.put("owner",
					transaction.getOwner());
		}
		if (transaction.getModified() != null) {
			contentValues.put("modified",
					transaction.getModified().toString());
		}
		// A null deleted becomes STABLE on the caller's object as well.
		if (transaction.getDeleted() == null) {
			transaction.setDeleted(SyncState.STABLE);
		}
		contentValues.put("deleted",
				transaction.getDeleted().toString());

		contentValues.put(
				"expense_category_id",
				transaction.getExpenseCategoryId());
		contentValues.put(
				"income_category_id",
				transaction.getIncomeCategoryId());
		contentValues.put("amount",
				transaction.getAmount());
		if (transaction.getComment() != null) {
			contentValues.put("comment",
					transaction.getComment());
		}

		// The recurring date must be non-null; its base is written with toString and read back
		// with BASE.valueOf, so the two must give the same name.
		RecurringDate recurringDate = transaction.getRecurringDate();
		contentValues.put("datebase",
				recurringDate.getBase().toString());
		contentValues.put("datefactor",
				recurringDate.getFactor());
		contentValues.put(
				"dateinity",
				recurringDate.getInitYear());
		contentValues.put(
				"dateinitd",
				recurringDate.getInitDay());
		contentValues.put(
				"datewally",
				recurringDate.getLastExecutionWallYear());
		contentValues.put(
				"datewalld",
				recurringDate.getLastExecutionWallDay());
		if (transaction.getExtra1() != null) {
			contentValues.put("extra_one",
					transaction.getExtra1());
		}

		if (transaction.getExtra2() != null) {
			contentValues.put("extra_two",
					transaction.getExtra2());
		}

		return contentValues;
	}

	public RecurringTransaction createRecurringTransactionFromCursor(
			Cursor cursor, int position) {
		// The move result is not checked, so the caller must pass a position inside the cursor.
		cursor.moveToPosition(position);

		RecurringTransaction transaction = new RecurringTransaction();

		transaction.setId(cursor
				.getInt(cursor
						.getColumnIndex("_id")));

		String modifiedString = cursor
				.getString(cursor
						.getColumnIndex("modified"));
		// A null or unknown modified column makes SyncState.valueOf throw.
		transaction.setModified(SyncState.valueOf(modifiedString));

		String deletedString = cursor
				.getString(cursor
						.getColumnIndex("deleted"));
		if (deletedString != null) {
			transaction.setDeleted(SyncState.valueOf(deletedString));
		}

		transaction.setComment(cursor
				.getString(cursor
						.getColumnIndex("comment")));
		transaction.setOwner(cursor.getString(cursor
				.getColumnIndex("owner")));
		transaction
				.setUUID(cursor
						.getString(cursor
								.getColumnIndex("server_uuid")));

		transaction
				.setAmount(cursor
						.getString(cursor
								.getColumnIndex("amount")));
		transaction
				.setExpenseCategoryId(cursor
						.getInt(cursor
								.getColumnIndex("expense_category_id")));
		transaction
				.setIncomeCategoryId(cursor
						.getInt(cursor
								.getColumnIndex("income_category_id")));

		transaction
				.setExtra1(cursor
						.getString(cursor
								.getColumnIndex("extra_one")));
		transaction
				.setExtra2(cursor
						.getString(cursor
								.getColumnIndex("extra_two")));

		String baseString = cursor
				.getString(cursor
						.getColumnIndex("datebase"));
		// BASE.valueOf throws on a null or unknown datebase value, so a recurring row cannot be
		// read without one.
		RecurringDate.BASE base = RecurringDate.BASE.valueOf(baseString);
		int factor = cursor
				.getInt(cursor
						.getColumnIndex("datefactor"));
		int init_y = cursor
				.getInt(cursor
						.getColumnIndex("dateinity"));
		int init_d = cursor
				.getInt(cursor
						.getColumnIndex("dateinitd"));
		int wall_y = cursor
				.getInt(cursor
						.getColumnIndex("datewally"));
		int wall_d = cursor
				.getInt(cursor
						.getColumnIndex("datewalld"));
		// The six stored parts rebuild the RecurringDate in the constructor order base, factor,
		// init year, init day, wall year, wall day, matching the columns written above.
		RecurringDate recurringDate = new RecurringDate(base, factor, init_y,
				init_d, wall_y, wall_d);

		transaction.setRecurringDate(recurringDate);
		return transaction;
	}

	// --------------------------------------------------------
	// -------------------- TransactionTemplate Mapping -------
	// --------------------------------------------------------
	private ContentValues createTransactionTemplateContentValues(
			TransactionTemplate transactionTemplate) {
		ContentValues contentValues = new ContentValues();
		// Templates have no owner, server uuid or sync-state columns; _id is put only when set.
		if (transactionTemplate.isIdSet()) {
			contentValues.put("_id",
					transactionTemplate.getId());
		}

		// _slot is always written and is the key that the slot lookup, exists and delete methods
		// select on.
		contentValues.put("_slot",
				transactionTemplate.getSlot());

		contentValues.put("name",
				transactionTemplate.getName());
		contentValues.put(
				"expense_category_id",
				transactionTemplate.getExpenseCategoryId());
		contentValues.put(
				"income_category_id",
				transactionTemplate.getIncomeCategoryId());
		// Amount, comment and extras are left out when null, so an update keeps their stored
		// values, while name and both category ids are always written.
		if (transactionTemplate.getAmount() != null) {
			contentValues.put("amount",
					transactionTemplate.getAmount());
		}
		if (transactionTemplate.getComment() != null) {
			contentValues.put("comment",
					transactionTemplate.getComment());
		}

		if (transactionTemplate.getExtra1() != null) {
			contentValues.put("extra_one",
					transactionTemplate.getExtra1());
		}

		if (transactionTemplate.getExtra2() != null) {
			contentValues.put("extra_two",
					transactionTemplate.getExtra2());
		}

		return contentValues;
	}

	public TransactionTemplate createTransactionTemplateFromCursor(
			Cursor cursor, int position) {
		// The move result is not checked, so the caller must pass a position inside the cursor.
		cursor.moveToPosition(position);

		TransactionTemplate transactionTemplate = new TransactionTemplate();

		transactionTemplate
				.setId(cursor
						.getInt(cursor
								.getColumnIndex("_id")));

		transactionTemplate
				.setSlot(cursor
						.getInt(cursor
								.getColumnIndex("_slot")));

		transactionTemplate
				.setComment(cursor
						.getString(cursor
								.getColumnIndex("comment")));
		transactionTemplate
				.setName(cursor.getString(cursor
						.getColumnIndex("name")));

		transactionTemplate
				.setAmount(cursor
						.getString(cursor
								.getColumnIndex("amount")));
		transactionTemplate
				.setExpenseCategoryId(cursor
						.getInt(cursor
								.getColumnIndex("expense_category_id")));
		transactionTemplate
				.setIncomeCategoryId(cursor
						.getInt(cursor
								.getColumnIndex("income_category_id")));

		transactionTemplate
				.setExtra1(cursor
						.getString(cursor
								.getColumnIndex("extra_one")));
		transactionTemplate
				.setExtra2(cursor
						.getString(cursor
								.getColumnIndex("extra_two")));

		return transactionTemplate;
	}

	public void wipeDatabase(ContentResolver contentResolver) {
		// Deletes every row of all five tables with a null selection, flagged rows included,
		// without the flags or cascades the delete-by-id methods use.
		contentResolver.delete(AccountsContract.URI, null, null);
		contentResolver.delete(CategoriesContract.URI, null, null);
		contentResolver.delete(TransactionsContract.URI, null, null);
		contentResolver.delete(TransactionsTemplateContract.URI, null, null);
		contentResolver.delete(RecurringTransactionsContract.URI, null, null);
	}
}
