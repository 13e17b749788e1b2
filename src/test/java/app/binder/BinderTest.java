/*
 * Tests BinderStub and BinderBase under Robolectric with an echo stub that answers call code 1 by
 * doubling the int it reads. The first test sends a call through a proxy and checks the answer,
 * that unknown codes return false, and that the interface transaction reports the descriptor. The
 * second checks that a call carrying another interface token is refused with a SecurityException.
 */
package app.binder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.IBinder;
import android.os.Parcel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BinderTest {
    private static final String DESCRIPTOR = "app.binder.IEcho";

    /** Answers code 1 with the doubled int it is sent. */
    static final class EchoStub extends BinderStub {
        EchoStub() {
            super(DESCRIPTOR);
        }

        @Override
        protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
            // Other codes go to the base class, which the tests expect to decline them or to
            // answer INTERFACE_TRANSACTION.
            if (code != 1) {
                return super.dispatchTransaction(code, data, reply, flags);
            }
            // For example, 21 read gives 42 written back.
            reply.writeInt(data.readInt() * 2);
            return true;
        }
    }

    @Test
    public void proxyTransactionIsAnsweredByTheStub() throws Exception {
        EchoStub stub = new EchoStub();
        // An anonymous subclass wrapping the stub, whose asBinder must return that same stub.
        BinderBase proxy = new BinderBase(stub, DESCRIPTOR) {};
        assertSame(stub, proxy.asBinder());
        assertSame(stub, stub.queryLocalInterface(DESCRIPTOR));

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // The token must match the descriptor; a different one is refused, as the second test
        // shows.
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeInt(21);
        assertTrue(proxy.asBinder().transact(1, data, reply, 0));
        assertEquals(42, reply.readInt());

        // an unknown call code is declined, not thrown
        Parcel other = Parcel.obtain();
        other.writeInterfaceToken(DESCRIPTOR);
        // Both code 2 and a code past LAST_CALL_TRANSACTION must return false rather than throw.
        assertFalse(stub.transact(2, other, Parcel.obtain(), 0));
        assertFalse(stub.transact(IBinder.LAST_CALL_TRANSACTION + 1, Parcel.obtain(), Parcel.obtain(), 0));

        // the system INTERFACE_TRANSACTION is answered by Binder with the descriptor
        Parcel descriptorReply = Parcel.obtain();
        assertTrue(stub.transact(IBinder.INTERFACE_TRANSACTION, Parcel.obtain(), descriptorReply, 0));
        assertEquals(DESCRIPTOR, descriptorReply.readString());
    }

    @Test
    public void callWithAnotherDescriptorIsRefused() throws Exception {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("app.binder.IOther");
        data.writeInt(1);
        Parcel reply = Parcel.obtain();
        // The refusal may surface as a thrown SecurityException or inside the reply; either
        // passes.
        try {
            new EchoStub().transact(1, data, reply, 0);
        } catch (SecurityException e) {
            return;
        }
        // Robolectric's Binder hands the exception back in the reply, as IPC does
        assertThrows(SecurityException.class, reply::readException);
    }
}
