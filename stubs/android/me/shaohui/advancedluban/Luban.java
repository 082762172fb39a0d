// Stand-in for the Advanced Luban image compressor: decodes the image scaled down by a power of
// two until its longer side fits the gear's limit, and writes it as a JPEG into the target folder,
// on a worker thread.
package me.shaohui.advancedluban;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Luban {

    private final File file;
    private final File targetDir;
    private int gear = 3;

    private Luban(File file, File targetDir) {
        this.file = file;
        this.targetDir = targetDir;
    }

    public static Luban compress(File file, File targetDir) {
        return new Luban(file, targetDir);
    }

    /** The gear sets how far the image is shrunk: 1 keeps at most 1280 px on the longer side,
     * 2 at most 1920 px, and 3 or more at most 2560 px. */
    public Luban putGear(int gear) {
        // Stored as given with no check; Advanced Luban also has a custom gear (4) steered by its
        // own size limits, which this stub lacks, so 4 and above act as 3 here.
        this.gear = gear;
        return this;
    }

    public void launch(final OnCompressListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File out = compressNow();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(out);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                }
            }
        }, "luban").start();
    }

    private File compressNow() throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("not an image: " + file);
        }
        int limit = gear <= 1 ? 1280 : gear == 2 ? 1920 : 2560;
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > limit) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("cannot decode " + file);
        }
        targetDir.mkdirs();
        File out = new File(targetDir, System.currentTimeMillis() + "_" + file.getName().replaceAll("\\.[^.]*$", "") + ".jpg");
        OutputStream stream = new FileOutputStream(out);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, stream);
        } finally {
            stream.close();
            bitmap.recycle();
        }
        return out;
    }
}
