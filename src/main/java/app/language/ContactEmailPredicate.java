/*
 * A removeAll predicate used by ContactCache.addContact; it matches every stored contact whose
 * email equals the captured contact's email.
 */
package app.language;

import com.welvonor.android.database.Contacts;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ContactEmailPredicate extends Lambda<Boolean>
	implements Function1<Contacts, Boolean> {

	final Contacts contact;

	ContactEmailPredicate(Contacts contact) {
		super(1);
		this.contact = contact;
	}

	@Override
	public final Boolean invoke(Contacts it) {
		Intrinsics.checkNotNullParameter(it, "it");
		// areEqual treats two null emails as equal, so adding a contact without an email also
		// removes the other stored contacts without one.
		return Intrinsics.areEqual(it.getEmail(), contact.getEmail());
	}
}
