package app.language;

import com.welvonor.android.database.CallHistoryModel;

import x3.Function1;

import y3.Intrinsics;
import y3.Lambda;

/**
 * Holds one CallHistoryModel. invoke is true for items whose id matches it according to
 * Intrinsics.a.
 */
final class CallIdPredicate extends Lambda<Boolean>
	implements Function1<CallHistoryModel, Boolean> {

	final CallHistoryModel callModel;

	CallIdPredicate(CallHistoryModel callModel) {
		super(1);
		this.callModel = callModel;
	}

	@Override
	public final Boolean invoke(CallHistoryModel it) {
		Intrinsics.f(it, "it");
		return Intrinsics.a(it.getId(), callModel.getId());
	}
}
