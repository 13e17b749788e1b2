/*
 * A removeAll predicate for PresentationCache.removeById; it matches models whose presentation id
 * equals the captured id.
 */
package app.language;

import com.welvonor.android.database.PresentationModel;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class PresentationIdPredicate extends Lambda<Boolean>
	implements Function1<PresentationModel, Boolean> {

	final String presentationId;

	PresentationIdPredicate(String presentationId) {
		super(1);
		this.presentationId = presentationId;
	}

	@Override
	public final Boolean invoke(PresentationModel it) {
		Intrinsics.checkNotNullParameter(it, "it");
		// removeById builds this only with a non-null id, so models whose presentation id is null
		// never match.
		return Intrinsics.areEqual(it.getPresentationID(), presentationId);
	}
}
