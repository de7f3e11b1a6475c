/*
 * Defines a Binder IPC contract with a single call, computeCapacity, which takes two ints and
 * returns one. Stub is the receiving side: a service subclasses it, implements computeCapacity and
 * hands the stub out as its IBinder. onTransact then unpacks each incoming parcel and invokes that
 * method.
 */
package capacity;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface CapacityInterface extends IInterface {

    abstract class Stub extends Binder implements CapacityInterface {
        private static final String DESCRIPTOR = "com.cydelor.slideplayersdk.aidl.ICapacityInterface";
        static final int TRANSACTION_computeCapacity = 1;

        public Stub() {
            // Registering the descriptor lets queryLocalInterface hand this object straight back
            // to callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_computeCapacity:
                    // A caller that wrote a different interface token gets a SecurityException
                    // instead of a result.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    // Arguments are read width first, then height, so the sending side must write
                    // them in that same order.
                    _arg0 = data.readInt();
                    int _arg1;
                    _arg1 = data.readInt();
                    int _result = computeCapacity(_arg0, _arg1);
                    // The no-exception header must come before the result so the caller's
                    // readException passes before it reads the int.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
            }
            // Unknown codes go to Binder, which handles its own system codes and otherwise returns
            // false.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    int computeCapacity(int width, int height) throws RemoteException;
}
