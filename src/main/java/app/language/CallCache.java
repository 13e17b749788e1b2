/*
 * Holds two process-wide lists: call statuses keyed by call id, and call history keyed by id.
 * Every method is static synchronized, so all reads and writes share the class lock, and nested
 * calls such as addAllCallHistory into upsertCallHistory re-enter it. Entries are upserted: an
 * existing entry is replaced at its position, keeping list order, and a new one is appended. The
 * clear methods swap in fresh empty lists rather than emptying the old ones.
 */
package app.language;

import com.welvonor.android.database.CallHistoryModel;
import com.welvonor.android.database.CallStatusModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

public final class CallCache {

	public static final CallCache instance = new CallCache();

	private CallCache() {
	}

	public static synchronized void clearCallHistory() {
		callHistoryList = (List<CallHistoryModel>) new ArrayList<CallHistoryModel>();
	}

	public static synchronized void clearCallStatuses() {
		callStatusList = (List<CallStatusModel>) new ArrayList<CallStatusModel>();
	}

	public static synchronized void addCallHistory(CallHistoryModel callModel) {
		Intrinsics.checkNotNullParameter(callModel, "callModel");
		CallHistoryModel model = callModel;
		CollectionsKt.removeAll(callHistoryList, new CallIdPredicate(model));
	}

	/**
	 * The parameter shadows the static history list of the same name. Each item is upserted into
	 * the static list, so an item whose id is already stored replaces that entry, and two items
	 * sharing an id leave only the later one.
	 */
	public static synchronized void addAllCallHistory(List<CallHistoryModel> callHistoryList) {
		Intrinsics.checkNotNullParameter(callHistoryList, "callHistoryList");
		for (CallHistoryModel item : callHistoryList) {
			upsertCallHistory(item);
		}
	}

	public static synchronized void upsertCallStatus(CallStatusModel callModel) {
		Intrinsics.checkNotNullParameter(callModel, "callModel");
		int indexToUpsert = -1;

		// Finds the index of the first status with the same call id. Example: [A(c1), B(c2)]
		// upserting B'(c2) gives [A, B'], while upserting C(c3) gives [A, B, C].
		Iterator iterator = callStatusList.iterator();
		int index = 0;
		while (iterator.hasNext()) {
			CallStatusModel item = (CallStatusModel) iterator.next();
			if (Intrinsics.areEqual(item.getCallId(), callModel.getCallId())) {
				indexToUpsert = index;
				break;
			}
			++index;
		}

		if (indexToUpsert >= 0) {
			callStatusList.set(indexToUpsert, callModel);
		} else {
			callStatusList.add(callModel);
		}
	}

	public static synchronized void upsertCallHistory(CallHistoryModel callModel) {
		Intrinsics.checkNotNullParameter(callModel, "callModel");
		int indexToUpsert = -1;

		Iterator iterator = callHistoryList.iterator();
		int index = 0;
		while (iterator.hasNext()) {
			CallHistoryModel item = (CallHistoryModel) iterator.next();
			// Ids are compared with areEqual, so a null id matches a stored entry whose id is also
			// null.
			if (Intrinsics.areEqual(item.getId(), callModel.getId())) {
				indexToUpsert = index;
				break;
			}
			++index;
		}

		if (indexToUpsert >= 0) {
			callHistoryList.set(indexToUpsert, callModel);
		} else {
			callHistoryList.add(callModel);
		}
	}

	/**
	 * Kept as ArrayLists so the set and add calls in the upserts work. The fields are private and
	 * reachable only through the synchronized methods.
	 */
	private static List<CallStatusModel> callStatusList = (List<CallStatusModel>) new ArrayList<CallStatusModel>();
	private static List<CallHistoryModel> callHistoryList = (List<CallHistoryModel>) new ArrayList<CallHistoryModel>();
}
