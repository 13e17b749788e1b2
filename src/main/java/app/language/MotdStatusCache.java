/*
 * Keeps a process-wide list of MOTDStatus entries behind a single instance whose methods
 * synchronize on it. upsertStatus is the only writer, so each id is stored at most once.
 * findByIdAndStatus reports whether a given id currently holds a given status.
 */
package app.language;

import com.welvonor.android.database.MOTDStatus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class MotdStatusCache {

	public static final MotdStatusCache instance = new MotdStatusCache();

	private MotdStatusCache() {
	}

	/**
	 * Both id and status must match, so an id stored with a different status returns null.
	 * Example: with (m1, A) stored, the query (m1, A) returns it and (m1, B) returns null.
	 */
	public final synchronized MOTDStatus findByIdAndStatus(String id, String status) {
		Object matched = null;
		Iterator iterator = ((Iterable) motdStatuses).iterator();

		while (iterator.hasNext()) {
			Object item = iterator.next();
			MOTDStatus motdStatus = (MOTDStatus) item;
			if (Intrinsics.areEqual(motdStatus.getId(), id) && Intrinsics.areEqual(motdStatus.getStatus(), status)) {
				matched = item;
				break;
			}
		}

		return (MOTDStatus) matched;
	}

	public final synchronized void upsertStatus(MOTDStatus motdModel) {
		Intrinsics.checkNotNullParameter(motdModel, "motdModel");
		int indexToUpsert = -1;

		Iterator iterator = motdStatuses.iterator();
		int index = 0;
		while (iterator.hasNext()) {
			MOTDStatus item = (MOTDStatus) iterator.next();
			// Matching only on id means a new status for the same id overwrites the old entry in
			// place rather than adding a second one.
			if (Intrinsics.areEqual(item.getId(), motdModel.getId())) {
				indexToUpsert = index;
				break;
			}
			++index;
		}

		if (indexToUpsert >= 0) {
			motdStatuses.set(indexToUpsert, motdModel);
		} else {
			motdStatuses.add(motdModel);
		}
	}

	private static List<MOTDStatus> motdStatuses = (List<MOTDStatus>) new ArrayList<MOTDStatus>();
}
