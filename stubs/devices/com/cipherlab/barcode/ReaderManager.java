// Stand-in for the CipherLab barcode SDK's ReaderManager: no CipherLab reader service here.
package com.cipherlab.barcode;

import android.content.Context;

public class ReaderManager {
    private static ReaderManager sInstance;

    public static ReaderManager InitInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ReaderManager();
        }
        return sInstance;
    }
}
