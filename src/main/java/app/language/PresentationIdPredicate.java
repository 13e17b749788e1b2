package app.language;

import com.welvonor.android.database.PresentationModel;

import x3.Function1;

import y3.Intrinsics;
import y3.Lambda;

/**
 * Holds one id. invoke is true for presentations whose presentationID matches it according to
 * Intrinsics.a.
 */
final class PresentationIdPredicate extends Lambda<Boolean>
	implements Function1<PresentationModel, Boolean> {

	final String presentationId;

	PresentationIdPredicate(String presentationId) {
		super(1);
		this.presentationId = presentationId;
	}

	@Override
	public final Boolean invoke(PresentationModel it) {
		Intrinsics.f(it, "it");
		return Intrinsics.a(it.getPresentationID(), presentationId);
	}
}
