/*
 * Keeps a process-wide list of PresentationModel entries keyed by presentation id, behind one
 * instance whose synchronized methods guard the static list. Writes go through upsertPresentation,
 * called directly, through addPresentation, or for each element in upsertAll; it replaces a
 * matching entry in place or appends. removeById and clear delete entries. markEnded changes the
 * stored model's state without replacing it.
 */
package app.language;

import com.welvonor.android.database.PresentationModel;
import com.welvonor.android.models.enums.PresentationStatus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

public final class PresentationCache {

	public static final PresentationCache instance = new PresentationCache();

	private PresentationCache() {
	}

	/**
	 * A null id does nothing. Otherwise every entry with that id is removed, not just the first.
	 */
	public final synchronized void removeById(String presentationId) {
		if (presentationId != null) {
			CollectionsKt.removeAll(presentations,
					new PresentationIdPredicate(presentationId));
		}
	}

	public final synchronized void clear() {
		presentations = (List<PresentationModel>) new ArrayList<PresentationModel>();
	}

	public final synchronized void upsertAll(List<PresentationModel> presentationList) {
		Intrinsics.checkNotNullParameter(presentationList, "presentationList");
		// Each element goes through upsertPresentation, which re-enters the lock already held. A
		// list with two models sharing an id therefore stores only the later one.
		Iterator iterator = presentationList.iterator();
		while (iterator.hasNext()) {
			PresentationModel model = (PresentationModel) iterator.next();
			upsertPresentation(model);
		}
	}

	/**
	 * Returns the first entry with this id, or null. The result is the stored object itself, so
	 * changes to it show in the cache.
	 */
	public final synchronized PresentationModel findById(String presentationID) {
		Intrinsics.checkNotNullParameter(presentationID, "presentationID");
		Object matched = null;

		Iterator iterator = ((Iterable) presentations).iterator();
		while (iterator.hasNext()) {
			Object item = iterator.next();
			PresentationModel model = (PresentationModel) item;
			if (Intrinsics.areEqual(model.getPresentationID(), presentationID)) {
				matched = item;
				break;
			}
		}

		return (PresentationModel) matched;
	}

	/**
	 * Not synchronized itself; the lock is taken inside upsertPresentation.
	 */
	public final void addPresentation(PresentationModel presentation) {
		Intrinsics.checkNotNullParameter(presentation, "presentation");
		upsertPresentation(presentation);
	}

	public final synchronized void markEnded(String presentationID) {
		Intrinsics.checkNotNullParameter(presentationID, "presentationID");
		Iterator iterator = ((Iterable) presentations).iterator();
		Object matched = null;

		while (iterator.hasNext()) {
			Object item = iterator.next();
			PresentationModel presentation = (PresentationModel) item;
			if (Intrinsics.areEqual(presentation.getPresentationID(), presentationID)) {
				matched = item;
				break;
			}
		}

		// An unknown id is ignored. A found model is changed in place, and its state is set to the
		// ENDED constant's string form.
		PresentationModel target = (PresentationModel) matched;
		if (target != null) {
			target.setPresentationState(PresentationStatus.ENDED.toString());
		}
	}

	public final synchronized void upsertPresentation(PresentationModel presentation) {
		Intrinsics.checkNotNullParameter(presentation, "presentation");
		int indexToUpsert = -1;

		Iterator iterator = presentations.iterator();
		int index = 0;
		while (iterator.hasNext()) {
			PresentationModel item = (PresentationModel) iterator.next();
			// Example: [P1, P2] upserting P2' gives [P1, P2'], while upserting P3 gives [P1, P2,
			// P3].
			if (Intrinsics.areEqual(item.getPresentationID(), presentation.getPresentationID())) {
				indexToUpsert = index;
				break;
			}
			++index;
		}

		if (indexToUpsert >= 0) {
			presentations.set(indexToUpsert, presentation);
		} else {
			presentations.add(presentation);
		}
	}

	private static List<PresentationModel> presentations = (List<PresentationModel>) new ArrayList<PresentationModel>();
}
