// Stands in for MediaTek's NvRAM agent binder interface (com.android.nvram.agent.NvRamAgent), which only that
// platform has: this device stores nothing in NvRAM, so every file reads back empty ("no serial stored").
package com.android.nvram.agent;

import android.os.IBinder;
import android.os.RemoteException;

public interface NvRamAgent {

    byte[] readFile(int fileLid) throws RemoteException;

    class Stub {

        /**
         * Any binder, even null, gives an agent here, while AIDL's asInterface returns null for a
         * null binder.
         */
        public static NvRamAgent asInterface(IBinder binder) {
            return new NvRamAgent() {
                @Override
                public byte[] readFile(int fileLid) {
                    return new byte[0];
                }
            };
        }
    }
}
