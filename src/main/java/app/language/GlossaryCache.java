package app.language;

import com.welvonor.android.database.Glossary;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import m3.k_2;

import y3.Intrinsics;

public final class GlossaryCache {

	public static final GlossaryCache instance = new GlossaryCache();

	private GlossaryCache() {
	}

	public final void clear() {
		// Also drops the "None" entry that setGlossaries adds.
		glossaries = (List<Glossary>) k_2.e();
	}

	public final List<Glossary> getGlossaries() {
		return glossaries;
	}

	public final Glossary findById(String id) {
		Object matched = null;
		// The "None" placeholder has an empty id, so this lookup never returns it.
		if (id == null || id.length() == 0) {
			return (Glossary) matched;
		}

		Iterator iterator = ((Iterable) glossaries).iterator();
		while (iterator.hasNext()) {
			Object item = iterator.next();
			Glossary glossary = (Glossary) item;
			if (Intrinsics.a(((Glossary) glossary).getId(), id)) {
				matched = item;
				break;
			}
		}

		return (Glossary) matched;
	}

	public final void setGlossaries(List<Glossary> glossaryList) {
		Intrinsics.f(glossaryList, "glossaryList");
		List mutable = k_2.O((Collection) glossaryList);

		Glossary noneGlossary = new Glossary();
		noneGlossary.setTitle("None");
		noneGlossary.setId("");

		// The placeholder always sits at index 0. For example, three glossaries become four
		// entries with "None" first.
		mutable.add(0, (Object) noneGlossary);
		glossaries = mutable;
	}

	private static List<Glossary> glossaries = (List<Glossary>) k_2.e();
}
