// This TextCodec decodes nothing: decodeText hands its bytes back as text unchanged. The app's
// hidden strings stay hidden; the backend address comes from the raw resource in plain text.
package com.tools.ringtones.tamilringfeee.a;

import android.content.Context;

import com.tools.ringtones.tamilringfeee.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TextCodec {

    public static String decodeText(byte[] bytes) {
        // Uses the platform default charset, which is UTF-8 on Android.
        return new String(bytes);
    }

    /**
     * The bytes of the app's raw resource that holds the backend address.
     */
    public static byte[] readRawResource(Context context) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = context.getResources().openRawResource(R.raw.server);
        try {
            byte[] buffer = new byte[1024];
            int length;
            // Reads until -1, so the whole resource is read. On IOException, the bytes read before
            // the failure are returned.
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }
}
