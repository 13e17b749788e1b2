/*
 * A removeAll predicate that matches call history entries whose id equals the captured model's id.
 */
package app.language;

import com.welvonor.android.database.CallHistoryModel;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class CallIdPredicate extends Lambda<Boolean>
	implements Function1<CallHistoryModel, Boolean> {

	final CallHistoryModel callModel;

	CallIdPredicate(CallHistoryModel callModel) {
		// Arity 1 tells the Kotlin Lambda base that this function takes one argument.
		super(1);
		this.callModel = callModel;
	}

	@Override
	public final Boolean invoke(CallHistoryModel it) {
		Intrinsics.checkNotNullParameter(it, "it");
		// areEqual counts two null ids as a match.
		return Intrinsics.areEqual(it.getId(), callModel.getId());
	}
}
