/*
 * Keeps a process-wide list of Accounts behind a single instance. The list is replaced wholesale
 * through setAccounts and searched linearly by id in findById.
 */
package app.language;

import com.welvonor.android.database.Accounts;

import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

public final class AccountCache {

	public static final AccountCache instance = new AccountCache();

	private AccountCache() {
	}

	/**
	 * Returns null for a null or empty id without scanning. Otherwise it returns the first account
	 * whose getId equals id, or null if none does.
	 */
	public final Accounts findById(String id) {
		Object matched = null;
		if (id == null || id.length() == 0) {
			return (Accounts) matched;
		}

		Iterator iterator = ((Iterable) accounts).iterator();
		while (iterator.hasNext()) {
			Object item = iterator.next();
			Accounts accounts = (Accounts) item;
			if (Intrinsics.areEqual(((Accounts) accounts).getId(), id)) {
				matched = item;
				break;
			}
		}

		return (Accounts) matched;
	}

	public final List<Accounts> getAccounts() {
		return accounts;
	}

	public final void setAccounts(List<Accounts> accountList) {
		Intrinsics.checkNotNullParameter(accountList, "accountList");
		// Stores the caller's list reference rather than a copy, so later changes to that list
		// show through getAccounts and findById.
		accounts = accountList;
	}

	/**
	 * Starts empty so findById and getAccounts work before any setAccounts call.
	 */
	private static List<Accounts> accounts = CollectionsKt.<Accounts>emptyList();
}
