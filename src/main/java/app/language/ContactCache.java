/*
 * Keeps a process-wide contact list, compared by email, behind a single instance whose methods all
 * synchronize on it. addContact deletes every contact with the same email and then appends, so the
 * contact moves to the end. upsertContact replaces only the first match, in place. setContacts and
 * getContacts work on copies, so callers never hold the stored list.
 */
package app.language;

import com.welvonor.android.database.Contacts;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

public final class ContactCache {

	public static final ContactCache instance = new ContactCache();

	private ContactCache() {
	}

	public final synchronized void addContact(Contacts contact) {
		Intrinsics.checkNotNullParameter(contact, "contact");
		// Removes every existing contact with this email, not just the first, then appends.
		// Example: [a, b, a] adding a' gives [b, a'].
		CollectionsKt.removeAll(contacts,
			new ContactEmailPredicate(contact));
		contacts.add(contact);
	}

	public final synchronized void clearContacts() {
		contacts = (List<Contacts>) new ArrayList<Contacts>();
	}

	public final synchronized List<Contacts> getContacts() {
		// Returns a snapshot copy; later cache changes do not show in it, and changing it does not
		// touch the cache.
		return CollectionsKt.toList((Iterable) contacts);
	}

	/**
	 * Unlike addContact, this keeps the position. Only the first email match is replaced, so
	 * duplicates already in the list stay.
	 */
	public final synchronized void upsertContact(Contacts contact) {
		Intrinsics.checkNotNullParameter(contact, "contact");
		int indexToUpsert = -1;

		Iterator iterator = contacts.iterator();
		int index = 0;
		while (iterator.hasNext()) {
			Contacts item = (Contacts) iterator.next();
			if (Intrinsics.areEqual(item.getEmail(), contact.getEmail())) {
				indexToUpsert = index;
				break;
			}
			++index;
		}

		if (indexToUpsert >= 0) {
			contacts.set(indexToUpsert, contact);
		} else {
			contacts.add(contact);
		}
	}

	public final synchronized void setContacts(List<Contacts> contactList) {
		Intrinsics.checkNotNullParameter(contactList, "contactList");
		// Copies into a new mutable list, so the later add and set calls work even when the caller
		// passed a read-only list.
		contacts = CollectionsKt.toMutableList((Collection) contactList);
	}

	private static List<Contacts> contacts = (List<Contacts>) new ArrayList<Contacts>();
}
