package app.language;

import com.welvonor.android.database.Contacts;

import x3.Function1;

import y3.Intrinsics;
import y3.Lambda;

/**
 * Holds one contact. invoke is true for items whose email matches it according to Intrinsics.a.
 */
final class ContactEmailPredicate extends Lambda<Boolean>
	implements Function1<Contacts, Boolean> {

	final Contacts contact;

	ContactEmailPredicate(Contacts contact) {
		super(1);
		this.contact = contact;
	}

	@Override
	public final Boolean invoke(Contacts it) {
		Intrinsics.f(it, "it");
		return Intrinsics.a(it.getEmail(), contact.getEmail());
	}
}
