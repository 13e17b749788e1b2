/*
 * Keeps a process-wide glossary list. The setter puts an extra entry titled None, with an empty
 * id, at the front of the given glossaries. findById scans that list linearly by id.
 */
package app.language;

import com.welvonor.android.database.Glossary;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

public final class GlossaryCache {

	public static final GlossaryCache instance = new GlossaryCache();

	private GlossaryCache() {
	}

	/**
	 * Resets to an empty list with no None entry; only setGlossaries adds that entry.
	 */
	public static void clear() {
		glossaries = CollectionsKt.<Glossary>emptyList();
	}

	public static List<Glossary> getGlossaries() {
		return glossaries;
	}

	/**
	 * A null or empty id returns null without scanning, so the None entry, whose id is empty, is
	 * never returned from here.
	 */
	public static Glossary findById(String id) {
		Object matched = null;
		if (id == null || id.length() == 0) {
			return (Glossary) matched;
		}

		Iterator iterator = ((Iterable) glossaries).iterator();
		while (iterator.hasNext()) {
			Object item = iterator.next();
			Glossary glossary = (Glossary) item;
			if (Intrinsics.areEqual(((Glossary) glossary).getId(), id)) {
				matched = item;
				break;
			}
		}

		return (Glossary) matched;
	}

	public static void setGlossaries(List<Glossary> glossaryList) {
		Intrinsics.checkNotNullParameter(glossaryList, "glossaryList");
		// Copies the input before inserting, so the caller's list is left unchanged and a
		// read-only input is accepted.
		List mutable = CollectionsKt.toMutableList((Collection) glossaryList);

		Glossary noneGlossary = new Glossary();
		noneGlossary.setTitle("None");
		noneGlossary.setId("");

		// Inserted at index 0, so for an input of n glossaries the stored list has n+1 entries,
		// with None first.
		mutable.add(0, (Object) noneGlossary);
		glossaries = mutable;
	}

	public static List<Glossary> glossaries = CollectionsKt.<Glossary>emptyList();
}
