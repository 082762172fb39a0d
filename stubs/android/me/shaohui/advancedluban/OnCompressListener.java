// Stand-in for Advanced Luban's OnCompressListener: told on the main thread when a compression
// starts, and then of its output file or its error.
package me.shaohui.advancedluban;

import java.io.File;

public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
