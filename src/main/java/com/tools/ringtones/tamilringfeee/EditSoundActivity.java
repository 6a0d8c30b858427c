package com.tools.ringtones.tamilringfeee;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tools.ringtones.tamilringfeee.a.RingtoneHelper;
import com.tools.ringtones.tamilringfeee.a.Toaster;
import com.tools.ringtones.tamilringfeee.component.MarkerView;
import com.tools.ringtones.tamilringfeee.config.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Cuts a part of an MP3 file into a new ringtone. Two markers on a strip choose the start and the
 * end; the frames between them are played or saved as they are. Started by MainActivity with
 * ACTION_EDIT, the file's path as data and the extras FILETITLE and was_get_content_intent.
 */
public class EditSoundActivity extends AppCompatActivity implements MarkerView.Listener {

    /**
     * Kbit/s, indexed by the header's 4-bit bitrate index. BITRATES_V2 serves MPEG 2 and 2.5.
     * frameLength rejects indexes 0 and 15, so a used entry is never 0.
     */
    private static final int[] BITRATES_V1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] BITRATES_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    /**
     * Hz, indexed by the header's 2-bit rate index. Index 3 is rejected before any lookup.
     */
    private static final int[] SAMPLE_RATES_V1 = {44100, 48000, 32000};

    private String filePath;
    private String title;
    private boolean wasGetContentIntent;
    /**
     * The whole file; frameOffsets index into it and saveRingtone copies straight from it.
     */
    private byte[] data;
    /**
     * Start offset of each MPEG audio frame in data, and the time in ms at which it starts; one
     * more entry than there are frames marks the end of the last whole frame.
     */
    private List<Integer> frameOffsets = new ArrayList<>();
    private List<Long> frameTimes = new ArrayList<>();

    private RelativeLayout strip;
    private MarkerView startMarker;
    private MarkerView endMarker;
    private TextView startText;
    private TextView endText;
    private ImageButton playButton;
    /**
     * Marker positions in pixels along the strip, from 0 to maxPos.
     */
    private int startPos;
    private int endPos;
    /**
     * Stays 0 until the strip is laid out. posToMs and getEndMs test for 0 so that nothing divides
     * by it.
     */
    private int maxPos;
    /**
     * Finger x and marker position at touch down. Each move is applied to these, not to the last
     * position, so a marker clamped at an edge does not lag the finger afterwards.
     */
    private float touchStart;
    private int touchInitialPos;

    private MediaPlayer player;
    private int playEndMs;
    private Handler handler = new Handler();
    private Runnable playbackChecker = new Runnable() {
        @Override
        public void run() {
            // Polls every 50 ms and stops at the end marker's time. Once player is null it is no
            // longer rescheduled.
            if (player != null && player.getCurrentPosition() >= playEndMs) {
                stopPlaying();
            } else if (player != null) {
                handler.postDelayed(this, 50);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The data is the plain path, whole: getPath() would cut it at '#' and decode '%'.
        filePath = intent.getData().toString();
        title = intent.getStringExtra("FILETITLE");
        wasGetContentIntent = intent.getBooleanExtra("was_get_content_intent", false);
        if (!readFrames()) {
            Toaster.getInstance(this).show(getString(R.string.not_mp3));
            finish();
            return;
        }
        setContentView(R.layout.activity_edit_sound);
        ((TextView) findViewById(R.id.edit_title)).setText(title);
        strip = (RelativeLayout) findViewById(R.id.edit_strip);
        startMarker = (MarkerView) findViewById(R.id.edit_start_marker);
        endMarker = (MarkerView) findViewById(R.id.edit_end_marker);
        startMarker.setListener(this);
        endMarker.setListener(this);
        startText = (TextView) findViewById(R.id.edit_start_time);
        endText = (TextView) findViewById(R.id.edit_end_time);
        playButton = (ImageButton) findViewById(R.id.edit_play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (player != null) {
                    stopPlaying();
                } else {
                    startPlaying();
                }
            }
        });
        findViewById(R.id.edit_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveRingtone();
            }
        });
        // The strip's width is known only once it is laid out; the end marker then starts at the
        // end of the song.
        strip.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The marker's own width is taken off so that the end marker at maxPos still fits
                // inside the strip.
                int width = strip.getWidth() - endMarker.getWidth();
                // The listener runs on every layout pass. Only the first pass with a positive
                // width sets the range, so later passes do not move the end marker back.
                if (width > 0 && maxPos == 0) {
                    maxPos = width;
                    endPos = maxPos;
                    updateDisplay();
                }
            }
        });
        // Before layout this shows 00:00 and the song's full length.
        updateDisplay();
    }

    /**
     * Reads the file, skips an ID3v2 tag and walks the run of MPEG Layer III frames, leaving out
     * LAME's header frame. Returns false when the file cannot be read or holds no run of frames.
     */
    private boolean readFrames() {
        try {
            File file = new File(filePath);
            data = new byte[(int) file.length()];
            InputStream in = new FileInputStream(file);
            int read = 0;
            // A read may return fewer bytes than asked, so this loops until the buffer is full or
            // the stream ends.
            while (read < data.length) {
                int count = in.read(data, read, data.length - read);
                if (count < 0) {
                    break;
                }
                read += count;
            }
            in.close();
        } catch (IOException e) {
            return false;
        }
        int offset = 0;
        if (data.length > 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            // The tag size is four 7-bit bytes; a footer adds 10 more.
            offset = 10 + ((data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14 | (data[8] & 0x7f) << 7 | (data[9] & 0x7f));
            // Bit 4 of the flags byte marks a footer.
            if ((data[5] & 0x10) != 0) {
                offset += 10;
            }
        }
        // The first header whose frame is followed by another header starts the run of frames;
        // from there each frame's length leads to the next header, and the walk ends where they
        // stop, at the end of the last whole frame.
        while (offset + 4 <= data.length && (frameLength(offset) == 0 || frameLength(offset + frameLength(offset)) == 0)) {
            offset++;
        }
        int first = offset;
        long timeUs = 0;
        int length;
        // A last frame cut short by the end of the file is left out.
        while ((length = frameLength(offset)) > 0 && offset + length <= data.length) {
            // LAME's first frame ("Info" or "Xing") states the song's frame count and size and
            // holds no audio.
            if (offset != first || !isInfoFrame(offset)) {
                int header = headerAt(offset);
                frameOffsets.add(offset);
                frameTimes.add(timeUs / 1000);
                // MPEG 1 Layer III frames hold 1152 samples; MPEG 2 and 2.5 frames hold 576. At
                // 44100 Hz a frame lasts 1152 × 1000000 / 44100 = 26122 µs. Summing in µs and
                // dividing only on storage keeps the rounding from adding up.
                timeUs += (((header >> 19) & 3) == 3 ? 1152 : 576) * 1000000L / sampleRate(header);
            }
            offset += length;
        }
        frameOffsets.add(offset);
        frameTimes.add(timeUs / 1000);
        // Needs at least one audio frame besides the end entry, so a file with only a header frame
        // fails too.
        return frameOffsets.size() > 1;
    }

    /**
     * The four bytes at offset as a frame header; 0 past the end of the data.
     */
    private int headerAt(int offset) {
        if (offset + 4 > data.length) {
            return 0;
        }
        // The masks undo the sign extension of Java's signed bytes.
        return (data[offset] & 0xff) << 24 | (data[offset + 1] & 0xff) << 16
                | (data[offset + 2] & 0xff) << 8 | (data[offset + 3] & 0xff);
    }

    /**
     * MPEG 2 halves the MPEG 1 sample rates, MPEG 2.5 quarters them.
     */
    private static int sampleRate(int header) {
        int version = (header >> 19) & 3;
        // Version bits 3, 2 and 0 are MPEG 1, 2 and 2.5. Version 1 is reserved and is rejected by
        // frameLength before any call here. E.g. rate index 0 on MPEG 2 gives 44100 / 2 = 22050.
        return SAMPLE_RATES_V1[(header >> 10) & 3] / (version == 3 ? 1 : version == 2 ? 2 : 4);
    }

    /**
     * The length in bytes of the MPEG Layer III frame whose header stands at offset; 0 where no
     * such header stands.
     */
    private int frameLength(int offset) {
        int header = headerAt(offset);
        int version = (header >> 19) & 3;
        int layer = (header >> 17) & 3;
        int bitrateIndex = (header >> 12) & 15;
        int rateIndex = (header >> 10) & 3;
        // Sync bits, Layer III, a known version, bitrate and sample rate.
        if ((header & 0xffe00000) != 0xffe00000 || layer != 1 || version == 1
                || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
            return 0;
        }
        boolean mpeg1 = version == 3;
        int bitrate = (mpeg1 ? BITRATES_V1 : BITRATES_V2)[bitrateIndex] * 1000;
        int padding = (header >> 9) & 1;
        // E.g. MPEG 1 at 128 kbit/s and 44100 Hz: 144 × 128000 / 44100 = 417 bytes, or 418 with
        // padding. MPEG 2 uses 72 because its frames hold half the samples.
        return (mpeg1 ? 144 : 72) * bitrate / sampleRate(header) + padding;
    }

    /**
     * Whether the frame at offset is a header frame: "Info" or "Xing" right after its side
     * information (and the CRC, where there is one).
     */
    private boolean isInfoFrame(int offset) {
        int header = headerAt(offset);
        // Channel mode 3 is a single channel.
        boolean mono = ((header >> 6) & 3) == 3;
        int sideInfo = ((header >> 19) & 3) == 3 ? (mono ? 17 : 32) : (mono ? 9 : 17);
        // Protection bit 0 means a 2-byte CRC follows the header. E.g. for MPEG 1 stereo without a
        // CRC, the tag starts 4 + 32 = 36 bytes into the frame.
        int tag = offset + 4 + ((header >> 16) & 1 ^ 1) * 2 + sideInfo;
        String name = new String(data, tag, 4);
        return name.equals("Info") || name.equals("Xing");
    }

    private long getDurationMs() {
        return frameTimes.get(frameTimes.size() - 1);
    }

    private long posToMs(int pos) {
        // Scales pixels to time using long arithmetic. With 30000 ms and maxPos 600, pos 150 gives
        // 7500 ms.
        return maxPos == 0 ? 0 : getDurationMs() * pos / maxPos;
    }

    /**
     * The end marker's time; the song's end until the strip is laid out.
     */
    private long getEndMs() {
        return maxPos == 0 ? getDurationMs() : posToMs(endPos);
    }

    /**
     * The index of the first frame that starts at or after the time; the frame count at the end.
     */
    private int frameAt(long ms) {
        int frame = 0;
        // A time inside a frame rounds up to the next frame start. The last list entry, the end
        // offset, bounds the scan.
        while (frame < frameTimes.size() - 1 && frameTimes.get(frame) < ms) {
            frame++;
        }
        return frame;
    }

    private String formatTime(long ms) {
        long seconds = ms / 1000;
        // Minutes do not wrap: 3725000 ms shows as "62:05".
        return String.format("%02d", seconds / 60) + ":" + String.format("%02d", seconds % 60);
    }

    private void updateDisplay() {
        ((RelativeLayout.LayoutParams) startMarker.getLayoutParams()).leftMargin = startPos;
        ((RelativeLayout.LayoutParams) endMarker.getLayoutParams()).leftMargin = endPos;
        startMarker.requestLayout();
        endMarker.requestLayout();
        startText.setText(formatTime(posToMs(startPos)));
        endText.setText(formatTime(getEndMs()));
    }

    /**
     * Moves a marker to a position, keeping the start at or before the end.
     */
    private void setMarkerPos(MarkerView marker, int pos) {
        if (marker == startMarker) {
            // Start stays in [0, endPos] and end stays in [startPos, maxPos], so the markers never
            // cross.
            startPos = Math.max(0, Math.min(pos, endPos));
        } else {
            endPos = Math.min(maxPos, Math.max(pos, startPos));
        }
        updateDisplay();
    }

    private int getMarkerPos(MarkerView marker) {
        return marker == startMarker ? startPos : endPos;
    }

    private void startPlaying() {
        try {
            player = new MediaPlayer();
            player.setDataSource(filePath);
            player.prepare();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    stopPlaying();
                }
            });
            // Read once at start, so moving a marker during playback does not change where
            // playback stops.
            playEndMs = (int) getEndMs();
            player.seekTo((int) posToMs(startPos));
            player.start();
            playButton.setImageResource(R.drawable.ic_stop_grey600_36dp);
            handler.postDelayed(playbackChecker, 50);
        } catch (IOException e) {
            player = null;
            Toaster.getInstance(this).show(getString(R.string.play_error));
        }
    }

    private void stopPlaying() {
        // Also called when nothing plays, from saveRingtone and onPause; then it only resets the
        // button.
        handler.removeCallbacks(playbackChecker);
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        playButton.setImageResource(R.drawable.ic_play_grey600_36dp);
    }

    /**
     * Writes the frames between the markers into a new file in the app's music folder and
     * registers it as a ringtone.
     */
    private void saveRingtone() {
        stopPlaying();
        // Both ends snap to frame starts, so the file holds only whole frames and needs no
        // re-encoding. The ID3 tag and the header frame are not copied.
        int startFrame = frameAt(posToMs(startPos));
        int endFrame = frameAt(getEndMs());
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                + Environment.DIRECTORY_MUSIC + "/" + AppConfig.ringMePath);
        dir.mkdirs();
        // Characters other than ASCII letters and digits are dropped: "Hello World!" gives
        // "HelloWorldRingtone.mp3", then "HelloWorldRingtone2.mp3" and so on while names are
        // taken.
        String baseName = title.replaceAll("[^a-zA-Z0-9]+", "") + "Ringtone";
        File file = new File(dir, baseName + ".mp3");
        for (int i = 2; file.exists(); i++) {
            file = new File(dir, baseName + i + ".mp3");
        }
        Uri uri = null;
        try {
            OutputStream out = new FileOutputStream(file);
            int start = frameOffsets.get(startFrame);
            out.write(data, start, frameOffsets.get(endFrame) - start);
            out.close();
            uri = RingtoneHelper.registerMedia(this, file, title + " Ringtone", MediaStore.Audio.Media.IS_RINGTONE);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // uri stays null when writing throws or registerMedia returns null.
        if (uri == null) {
            Toaster.getInstance(this).show(getString(R.string.fail_save_ringtone));
            return;
        }
        Toaster.getInstance(this).show(getString(R.string.success_save_ringtone));
        // When started to pick content, the new row's address goes back to the caller.
        if (wasGetContentIntent) {
            setResult(RESULT_OK, new Intent().setData(uri));
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops whenever the screen leaves the foreground.
        stopPlaying();
    }

    @Override
    public void onTouchDown(MarkerView v, float fx) {
        touchStart = fx;
        touchInitialPos = getMarkerPos(v);
    }

    @Override
    public void onTouchMove(MarkerView v, float fx) {
        // The marker moves one pixel for each pixel the finger has travelled since touch down.
        setMarkerPos(v, (int) (touchInitialPos + fx - touchStart));
    }

    @Override
    public void onTouchUp(MarkerView v) {
        updateDisplay();
    }

    @Override
    public void onFocus(MarkerView v) {
    }

    @Override
    public void moveLeft(MarkerView v, int warp) {
        setMarkerPos(v, getMarkerPos(v) - warp);
    }

    @Override
    public void moveRight(MarkerView v, int warp) {
        setMarkerPos(v, getMarkerPos(v) + warp);
    }

    @Override
    public void onCenterPress(MarkerView v) {
    }

    @Override
    public void onKeyReleased() {
    }

    @Override
    public void onDrawn() {
    }
}
