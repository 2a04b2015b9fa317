// Stand-in for the CipherLab barcode SDK's ReaderManager: no CipherLab reader service here; it keeps the context it is given.
package com.cipherlab.barcode;

import android.content.Context;

public class ReaderManager {
    private static ReaderManager sInstance;
    private final Context mContext;

    private ReaderManager(Context context) {
        mContext = context;
    }

    public static ReaderManager InitInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ReaderManager(context);
        }
        return sInstance;
    }
}
