/*
 * Records microphone audio for the note editor as a series of raw PCM segment files, one per start
 * or resume, and merges them into one WAV file when a session ends. The UI thread steers
 * everything through mRecorderState. startRecording launches a thread running amrRecord, which
 * reads 16 kHz mono 16-bit samples until the state leaves RECORDING. Meanwhile a one-second Timer
 * and a self-reposting 100 ms handler message refresh the elapsed time, the notification and the
 * waveform. Stopping, saving or a kill merges the segments through PcmToWav and, via
 * MSG_RECORD_STOP, hands the WAV file to NotePadEditorActivity, while a phone call parks recording
 * in a CALLING state that resumes when the call ends.
 */
package cn.dradaria.notepad.view;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.dradaria.notepad.NotePadEditorActivity;
import cn.dradaria.notepad.SysApplication;
import cn.dradaria.notepad.engine.phonestatelistener.IPhoneStateListener;
import cn.dradaria.notepad.engine.phonestatelistener.NotePadPhoneStateListener;
import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.utils.Logs;
import cn.dradaria.notepad.utils.PcmToWav;
import cn.dradaria.notepad.utils.Util;
import cn.dradaria.soundrecorder.encode.AMRNBEncoder;

import com.talletia.mifavor.widget.AlertDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NotePadRecordViewLayout extends LinearLayout
        implements View.OnClickListener, IPhoneStateListener {
    private static final String TAG = "NotePadRecordViewLayout";
    /**
     * Message codes posted to mRecordHandler; RECORDING_NOTIFICATION travels as the message object
     * of MSG_UPDATE_NOTIFICATION rather than as a code of its own.
     */
    private final int MSG_UPDATE_TIME = 1;
    private final int MSG_ADD_AMP = 2;
    private final int MSG_UPDATE_NOTIFICATION = 3;
    private final int RECORDING_NOTIFICATION = 4;
    private final int MSG_RECORD_INIT_FAILED = 5;
    private final int MSG_RECORD_STOP = 6;
    private final int SAMPLE_RATE_IN_HZ = 16000;
    /**
     * Channel id registered with NotificationManager on Android O and above before the
     * notification builder is created.
     */
    private final String O_CHANNEL_ID = "notepad_record";
    private ImageView mRecordLeftButton = null;
    private ImageView mRecordRightButton = null;
    private VisualizerView mRecordWaveView = null;
    private WaveView mWaveView = null;
    private TextView mRecordTime = null;
    private Timer mTimer = null;
    /**
     * Also serves as the notification id, so each note posts, updates and cancels only its own
     * recording notification.
     */
    private int mNoteId = 0;
    private AudioRecord mRecorder = null;
    private int mBufferSizeInBytes;
    private static enum AMRMode {
        MR475, MR515, MR122
    };
    private File recordFileDir = null;
    private String filePath = null;
    /**
     * Counter embedded in each segment file name so segments started within the same second still
     * get distinct names; combineAllRecordFiles resets it to 1 after a successful merge.
     */
    private int mSeagments = 1;
    private Context mContext = null;
    /**
     * mLastIndex and mLastCursorPosition are only stored here and passed back unchanged to
     * changeToPlayerView.
     */
    private int mLastCursorPosition = 0;
    private int mLastIndex = 0;
    /**
     * Rolling window of the last 120 waveform values fed to the visualizer, oldest first.
     */
    private int[] mAmplitudeArray = null;
    /**
     * Shared between the record thread, which accumulates the peak into mMaxAmplitude while this
     * is true, and getMaxAmplitude on the UI thread, which takes the peak and turns tracking off.
     */
    private boolean mTrackMaxAmplitude = true;
    /**
     * The flags mIsFinish, mIsFromThird, isStoppedByDestroy and isStoppedAndSave are set by the
     * stop methods and read later by the MSG_RECORD_STOP case to choose what happens after the
     * merge.
     */
    private boolean mIsFinish = false;
    private boolean mIsFromThird = false;
    private boolean isStoppedByDestroy = false;
    private boolean isStoppedAndSave = false;
    /**
     * Set by onKilled so that the record thread, when it exits its loop, skips the merge that
     * onKilled already performed.
     */
    private boolean isKilled = false;
    private int mMaxAmplitude = 0;
    private File finalRecordFile = null;
    /**
     * Segment files in recording order; this order is the order in which they are concatenated
     * into the WAV file.
     */
    private ArrayList<File> mSoundRecorderFileList = null;
    private Thread mRecordThread = null;
    /**
     * Lock guarding mRecorder between the record thread's read loop and onKilled, which may
     * release the recorder from another thread.
     */
    private Object obj = new Object();
    private TelephonyManager mTelephonyManager;
    private NotePadPhoneStateListener mPhoneStateListener;

    private enum MediaRecorderState {
        STOPPED, RECORDING, PAUSED, CALLING
    };

    /**
     * RECORDING keeps the read loop in amrRecord running; any other value ends it, and only
     * STOPPED makes the record thread merge and post MSG_RECORD_STOP.
     */
    private MediaRecorderState mRecorderState = MediaRecorderState.STOPPED;
    private Notification.Builder mNotificationBuilder = null;
    private NotificationManager mNotificationManager = null;
    private NotePadEditorActivity mActivity;
    /**
     * degrees, count and value drive the sine shaping in getMaxAmplitude; count starts at
     * MAX_WAIT_COUNT.
     */
    private double degrees = 0;
    private int MAX_WAIT_COUNT = 18;
    private int count = 18;
    private int value = 0;
    private AMRNBEncoder mAmr = null;

    /**
     * Runs merges that are started while no record thread is active, keeping file work off the UI
     * thread.
     */
    protected ExecutorService mExecutor;

    /**
     * The inflated layout returned by initView, kept so it can be handed back to the activity on
     * stop, delete or kill.
     */
    private View mView;

    public File getFinalRecordFile() {
        return finalRecordFile;
    }

    /**
     * Runs on the thread that created this view, so every UI and notification update is funnelled
     * through it; the code sets it to null to mark a session as over.
     */
    @SuppressLint("HandlerLeak")
    Handler mRecordHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_TIME:
                    // The first field counts minutes and the second seconds, one per Timer tick;
                    // for example "03:59" becomes mm=0, hh=4 and shows "04:00".
                    String[] times = mRecordTime.getText().toString().split(":");
                    int hh = Integer.parseInt(times[0]);
                    int mm = Integer.parseInt(times[1]);
                    if (mm < 59) {
                        mm++;
                    } else if (mm == 59 && hh < 59) {
                        hh++;
                        mm = 0;
                    }
                    // Upper limit: "59:58" ticks to 59 and 59, which shows a toast, stops
                    // recording through the record thread and resets the display to "00:00".
                    if (mm == 59 && hh == 59) {
                        Toast.makeText(mContext, R.string.notepad_record_max_time, 0).show();
                        stopRecording(false, false);
                        mm = 0;
                        hh = 0;
                    }
                    times[0]="" + hh;
                    times[1]="" + mm;
                    if (mm < 10) {
                        times[1] = "0" + mm;
                    }
                    if (hh < 10) {
                        times[0] = "0" + hh;
                    }
                    mRecordTime.setText(times[0] + ":" + times[1]);
                    updateNotificationRecordingTime(times[0] + ":" + times[1]);
                    break;
                case MSG_ADD_AMP:
                    addAmplitudeAction();
                    break;
                case MSG_UPDATE_NOTIFICATION:
                    updateNotification((Integer)msg.obj);
                    break;
                case MSG_RECORD_INIT_FAILED:
                    // Recorder setup failed on the record thread; pause to reset buttons and
                    // timer, and show the dialog only while the activity is in the foreground.
                    pauseRecording();
                    if (!mActivity.mIsRunningCurrentActivity) {
                        return;
                    }
                    showAlertDialog((String) msg.obj);
                    mActivity.clearRecordSpan();
                    break;
                case MSG_RECORD_STOP:
                    // Nulled first so that no later timer tick or amplitude update is delivered
                    // for this finished session.
                    mRecordHandler = null;
                    if (!isStoppedByDestroy) {
                        mActivity.changeToPlayerView(
                                mView, finalRecordFile, mLastIndex, mLastCursorPosition);
                    } else if (isStoppedAndSave) {
                        mActivity.saveNote(finalRecordFile);
                    }
                    // mIsFromThird takes precedence: the whole application exits and mIsFinish is
                    // not consulted.
                    if (mIsFromThird) {
                        mIsFromThird = false;
                        SysApplication.getInstance().exit();
                        return;
                    }
                    if (mIsFinish) {
                        mActivity.finish();
                    }
                    break;
            }
        }
    };

    public NotePadRecordViewLayout(Context context) {
        super(context);
        mContext = context;
        // The context must be a NotePadEditorActivity, since it is cast here and its methods are
        // used throughout.
        mActivity = (NotePadEditorActivity)context;
        mSoundRecorderFileList = new ArrayList<File>();

    }

    /**
     * Inflates the recorder UI, registers for call-state changes and starts recording at once; the
     * returned view is also kept in mView for later hand-offs to the activity.
     */
    public View initView(int noteId, int lastIndex, int lastCursorPosition) {
        mNoteId = noteId;
        mLastIndex = lastIndex;
        mLastCursorPosition = lastCursorPosition;
        View convertView = null;
        convertView = View.inflate(mActivity, R.layout.notepad_editor_record_layout, null);
        mRecordTime = (TextView) convertView.findViewById(R.id.record_tv_time);
        mRecordRightButton = (ImageView) convertView.findViewById(R.id.record_right_button);
        mRecordLeftButton = (ImageView) convertView.findViewById(R.id.record_left_button);
        mRecordWaveView = (VisualizerView) convertView.findViewById(R.id.record_visualizer_view);
        mWaveView = (WaveView) convertView.findViewById(R.id.waveLineView);

        mRecordWaveView.setSoundEffectsEnabled(false);

        mRecordLeftButton.setOnClickListener(this);
        mRecordRightButton.setOnClickListener(this);
        // A failure to register the call-state listener is only logged, so recording proceeds
        // without call-triggered pausing.
        mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        mPhoneStateListener = new NotePadPhoneStateListener(this);
        try {
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {
            Logs.e(TAG, "set mTelephonyManager listen error", e);
            e.printStackTrace();
        }
        // Two worker threads, used by the merge paths in onClick and stopRecording.
        mExecutor = Executors.newFixedThreadPool(2);
        startRecording();
        mView = convertView;
        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.record_left_button:
                // Left button toggles: a paused or call-paused session resumes into a new segment,
                // and a running one pauses.
                if (mRecorderState == MediaRecorderState.PAUSED
                        || mRecorderState == MediaRecorderState.CALLING) {
                    Logs.i(TAG, "record_left_button-----RECORDING");
                    startRecording();
                } else if (mRecorderState == MediaRecorderState.RECORDING) {
                    Logs.i(TAG, "record_left_button------PAUSED");
                    pauseRecording();
                }
                break;

            case R.id.record_right_button:
                // While recording, only the state is switched here; the record thread notices
                // STOPPED, merges and posts MSG_RECORD_STOP itself.
                if (mRecorderState == MediaRecorderState.RECORDING) {
                    Logs.i(TAG, "record_right_button-----RECORDING");
                    stopRecording(false, false);
                } else if (mRecorderState == MediaRecorderState.PAUSED
                        || mRecorderState == MediaRecorderState.CALLING) {
                    Logs.i(TAG, "record_right_button------PAUSED");
                    cancleRecordNotification();
                    mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
                    // No record loop is reading, so the merge and the switch to the player view
                    // are done here instead of in amrRecord.
                    mRecorderState = MediaRecorderState.STOPPED;
                    mRecordHandler = null;
                    // The merge runs on the executor, while changeToPlayerView has to run back on
                    // the UI thread via runOnUiThread.
                    mExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            combineAllRecordFiles();
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mActivity.changeToPlayerView(
                                            mView, finalRecordFile, mLastIndex, mLastCursorPosition);
                                }
                            });
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void pausePlayingOrRecording() {
        if (mRecorderState == MediaRecorderState.RECORDING) {
            pauseRecording();
            Toast.makeText(mContext.getApplicationContext(),
                    R.string.notepad_record_status_paused, 0).show();
            // Overwrites the PAUSED set by pauseRecording so that callEndedRestoreRecord resumes
            // only sessions the call interrupted, not ones the user paused.
            mRecorderState = MediaRecorderState.CALLING;
        }
    }

    public void callEndedRestoreRecord() {
        // A session the user paused before or during the call stays paused.
        if (mRecorderState == MediaRecorderState.CALLING) {
            startRecording();
        }
    }

    /**
     * Non-cancellable dialog whose OK button abandons the session: it stops call listening, drops
     * the handler and removes the recorder view.
     */
    private void showAlertDialog(String string) {
        AlertDialog ad;
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setMessage(string);
        dialog.setPositiveButton(mContext.getString(R.string.notepad_alert_dialog_ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Logs.i(TAG, "showAlertDialog-------------->");
                        dialog.dismiss();
                        mRecorderState = MediaRecorderState.STOPPED;
                        cancleRecordNotification();
                        mTelephonyManager.listen(mPhoneStateListener,
                                PhoneStateListener.LISTEN_NONE);
                        mRecordHandler = null;
                        mActivity.removeRecordView(mView);
                        mActivity.adjInputHintVisibility();
                    }
                });
        dialog.setCancelable(false);
        ad = dialog.create();
        ad.setCanceledOnTouchOutside(false);
        ad.show();
    }

    protected void updateNotification(int state) {
        // Any other state value is ignored.
        if (state == RECORDING_NOTIFICATION) {
            showNotification(state, mActivity.getString(R.string.notepad_app_name));
        }

    }

    protected void updateNotificationRecordingTime(String time) {
        // mNotificationManager is set only by showNotification, so time updates are skipped until
        // the first notification has been posted.
        if (mNotificationManager != null) {
            mNotificationBuilder.setContentText(mContext.getText(R.string.notepad_recording) + time);
            mNotificationBuilder.build().flags = Notification.FLAG_NO_CLEAR;
            mNotificationManager.notify(Integer.valueOf(mNoteId), mNotificationBuilder.build());
        }
    }

    protected void updateNotificationRecordingState() {
        if (mNotificationManager != null) {
            // The title changes only for paused or call-paused states; otherwise the notification
            // is just reposted.
            if (mRecorderState == MediaRecorderState.PAUSED
                    || mRecorderState == MediaRecorderState.CALLING) {
                mNotificationBuilder.setContentTitle(mContext.getResources().getString(
                        R.string.notepad_record_status_paused));
            }
            mNotificationBuilder.build().flags = Notification.FLAG_NO_CLEAR;
            mNotificationManager.notify(Integer.valueOf(mNoteId), mNotificationBuilder.build());
        }
    }

    /**
     * Builds the notification once and reuses the builder across resumes, creating the
     * low-importance silent channel first on Android O and above.
     */
    private void showNotification(int state, String text) {
        mNotificationManager = (NotificationManager) mContext.getSystemService
            (Context.NOTIFICATION_SERVICE);
        // Drops any queued notification request, since this call already posts the current one.
        mRecordHandler.removeMessages(MSG_UPDATE_NOTIFICATION);
        if (mNotificationBuilder == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(O_CHANNEL_ID,
                        text, NotificationManager.IMPORTANCE_LOW);
                notificationChannel.setSound(null, null);
                if (mNotificationManager != null) {
                    mNotificationManager.createNotificationChannel(notificationChannel);
                }
                mNotificationBuilder = new Notification.Builder(mContext, O_CHANNEL_ID);
            } else {
                mNotificationBuilder = new Notification.Builder(mContext);
            }
        }

        // Android 7.0 and below get a large icon and group; if the generated small icon resource
        // is missing, the app icon is used instead.
        if (Build.VERSION.SDK_INT <= 24) { // Android 7.0 and below
            mNotificationBuilder.setGroup("Running")
            .setSortKey("60")
            .setLargeIcon(getLargerBitmap(mContext))
            .setTicker(text)
            .setWhen(0)
            .setContentTitle(text)
            .setContentText("00:00");
            try {
                mNotificationBuilder.setSmallIcon(Util.createIconNotification(mContext));
            } catch (Resources.NotFoundException e) {
                mNotificationBuilder.setSmallIcon(this.mContext.getApplicationInfo().icon);
            }
        } else { // Android 7.1 and above
            Bundle bundle = new Bundle();
            bundle.putString("nubiaSort", "Running");
            mNotificationBuilder.setExtras(bundle)
            .setSortKey("70")
            .setSmallIcon(Util.createIconNotification(mContext))
            .setTicker(text)
            .setWhen(0)
            .setShowWhen(true)
            .setContentTitle(text)
            .setContentText("00:00")
            .setSound(null);
        }


        if (state == RECORDING_NOTIFICATION) {
            mNotificationBuilder.build().flags = Notification.FLAG_ONGOING_EVENT;
        }
        // Tapping the notification brings the editor activity back to the front through a
        // launcher-style intent.
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.setClass(mContext, NotePadEditorActivity.class);
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent,
                PendingIntent.FLAG_MUTABLE);
        mNotificationBuilder.setContentIntent(pendingIntent);
        // Posted under mNoteId, the same id that the update and cancel methods use.
        mNotificationManager.notify(Integer.valueOf(mNoteId), mNotificationBuilder.build());
    }

    /**
     * Decodes the notification large icon from a raw resource; returns null if the resource is not
     * found and always closes the stream.
     */
    private Bitmap getLargerBitmap(Context context) {
        Resources res = context.getResources();
        InputStream is = null;
        Bitmap notificationLargerIcon = null;
        try {
            is = res.openRawResource(R.drawable.ic_notification_soundrecorder);
            notificationLargerIcon = BitmapFactory.decodeStream(is);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return notificationLargerIcon;
    }

    /**
     * Formats the current time as hours and minutes in the default locale.
     */
    private String getCurrentDate() {
        Date date = new Date();
        java.text.DateFormat d1 = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return d1.format(date);
    }

    public void cancleRecordNotification() {
        if (mNotificationManager != null) {
            // Only this note's recording notification; reminders of other notes stay.
            mNotificationManager.cancel(Integer.valueOf(mNoteId));
        }
    }

    /**
     * Runs on the UI thread every 100 ms while recording: shifts the window left by one, appends a
     * new shaped amplitude and redraws the visualizer.
     */
    private void addAmplitudeAction() {
        if (null == mAmplitudeArray) {
            mAmplitudeArray = new int[120];
        }
        // Element 0 is dropped and element 119 is freed for the newest value.
        for (int i = 1; i < 120; i++) {
            mAmplitudeArray[i-1] = mAmplitudeArray[i];
        }
        mAmplitudeArray[119] = getMaxAmplitude();
        // Reposts itself; pause, stop and a null handler all break this chain.
        if (mRecordHandler != null) {
            mRecordHandler.sendEmptyMessageDelayed(MSG_ADD_AMP, 100);
        }
        mRecordWaveView.updateVisualizerData(mAmplitudeArray, 200);
        mRecordWaveView.updateVisualizer();
    }

    // Samples the tracked peak periodically and shapes it with a sine for the wave animation.
    public int getMaxAmplitude() {
        // A new peak is taken only when tracking has been re-enabled; the record thread then
        // starts a fresh peak from 0.
        if (mTrackMaxAmplitude) {
            mTrackMaxAmplitude = false;
            value = mMaxAmplitude;
            mMaxAmplitude = 0;
        }
        // Each held peak serves 19 calls, about 1.9 s at 100 ms per call: 18 calls advance the
        // phase by 10 degrees, a half sine wave, and the 19th re-enables tracking without
        // advancing.
        if (--count >= 0) {
            degrees += 10;
        } else {
            count = MAX_WAIT_COUNT;
            mTrackMaxAmplitude = true;
        }
        double radian = Math.toRadians(degrees);
        // The peak is scaled with integer arithmetic before the sine; for example, value 10000
        // gives 95000000/25000 = 3800, and at 90 degrees the result is 3800.
        return (int) ((value * 9500 / 25000) * Math.sin(radian));
    }

    /**
     * Body of the record thread for one segment. It opens a new PCM file, starts an AudioRecord,
     * streams samples to the file while the state is RECORDING, then closes the file and releases
     * the recorder.
     */
    protected void amrRecord() {
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
                .format(new Date(System.currentTimeMillis()));
        // The name is the timestamp followed by the segment counter, so the second segment started
        // in a given second ends in "2record.pcm".
        String filename = timeStamp + mSeagments + "record.pcm";
        mSeagments++;
        recordFileDir = mActivity.mContentsData.mAppFilesRecordDir;
        filePath = recordFileDir.getPath() + File.separator + filename;
        Logs.i(TAG, "amrRecord: filePath= " + filePath);
        File file = new File(filePath);
        // The file joins the merge list before recording starts, so a segment that fails to start
        // is still passed to the merge.
        mSoundRecorderFileList.add(file);
        if (file.exists()) {
            if (!file.delete()) {
                try {
                    file.createNewFile();
                } catch (IOException e1) {
                    e1.printStackTrace();
                    Logs.e(TAG, "file2  error : ", e1);
                }
            } else {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    Logs.e(TAG, "file1  error : ", e);
                }
            }
        }
        // 16 kHz, mono, 16-bit PCM, with the platform's minimum buffer size as the read size.
        mBufferSizeInBytes = AudioRecord.getMinBufferSize(16000,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        try {
            mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, mBufferSizeInBytes);
        } catch (Exception e) {
            Message msg = mRecordHandler.obtainMessage(MSG_RECORD_INIT_FAILED);
            msg.obj = mContext.getString(R.string.notepad_audio_record_exception);
            mRecordHandler.sendMessage(msg);
            e.printStackTrace();
            Logs.e(TAG, "mRecorder  error : ", e);
            return;
        }

        if (TextUtils.isEmpty(file.getAbsolutePath())) {
            Logs.w(TAG, "mRecorder file path not correct or file not exists !!!");
            return;
        }
        // Two bytes per 16-bit sample, so the short buffer holds half the byte size.
        short[] buffer = new short[mBufferSizeInBytes / 2];
        int r = 0;
        // If the file cannot be opened, the recorder is released under the lock and the UI is told
        // to show the failure dialog.
        try {
            mFileOutputStream = new FileOutputStream(file);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            synchronized (obj) {
                if (mRecorder != null) {
                    mRecorder.release();
                    mRecorder = null;
                }
            }
            Message msg = mRecordHandler.obtainMessage(MSG_RECORD_INIT_FAILED);
            msg.obj = mContext.getString(R.string.notepad_record_init_fail_alert);
            mRecordHandler.sendMessage(msg);
            return;
        }
        try {
            Logs.i(TAG, "mRecorder begin");
            mRecorder.startRecording();
            Logs.i(TAG, "mRecorder end  ");
        } catch (IllegalStateException e) {
            Message msg = mRecordHandler.obtainMessage(MSG_RECORD_INIT_FAILED);
            msg.obj = mContext.getString(R.string.notepad_record_init_fail_alert);
            mRecordHandler.sendMessage(msg);
            e.printStackTrace();
            return;
        } catch (Exception e2) {
            e2.printStackTrace();
            Logs.e(TAG, "mRecorder error : ", e2);
            return;
        }
        // startRecording can return without error and still not be recording, so the state is
        // checked explicitly.
        if (mRecorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            Message msg = mRecordHandler.obtainMessage(MSG_RECORD_INIT_FAILED);
            msg.obj = mContext.getString(R.string.notepad_record_init_fail_alert);
            mRecordHandler.sendMessage(msg);
            return;
        }

        // Ends when the UI thread changes mRecorderState, or when onKilled has released the
        // recorder under the lock.
        while (mRecorderState == MediaRecorderState.RECORDING) {
            synchronized (obj) {
                if (mRecorder == null) {
                    break;
                }
                r = mRecorder.read(buffer, 0, mBufferSizeInBytes / 2);
                if (r >= 0) {
                    if (mTrackMaxAmplitude) {
                        trackMaxAmplitude(buffer, r);
                    }
                    try {
                        // Only the r samples just read; the rest of the buffer is from earlier reads.
                        mFileOutputStream.write(Shorts2Bytes(buffer), 0, r * 2);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // The segment file is closed whether the session was paused or stopped, so the next
        // segment or the merge sees complete data.
        try {
            if (null != mFileOutputStream) {
                mFileOutputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // onKilled may already have released the recorder, hence the null check under the same
        // lock.
        synchronized (obj) {
            if (mRecorder != null && (mRecorder.getState() == AudioRecord.STATE_INITIALIZED)) {
                mRecorder.stop();
                mRecorder.release();
                mRecorder = null;
            }
        }
        // Pausing leaves the segments in place for the next resume; only a stop merges them and
        // tells the UI thread.
        if (mRecorderState == MediaRecorderState.STOPPED) {
            if (mRecordHandler == null) {
                return;
            }
            mRecordHandler.removeMessages(MSG_ADD_AMP);
            cancleRecordNotification();
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
            // After a kill, onKilled has already merged, so the merge is not repeated here.
            if (!isKilled) {
                combineAllRecordFiles();
                isKilled = false;
            }
            Message msg = mRecordHandler.obtainMessage(MSG_RECORD_STOP);
            mRecordHandler.sendMessage(msg);
        }
    }

    /**
     * Raises mMaxAmplitude to the largest of the first r samples; only positive sample values can
     * raise it above 0.
     */
    private void trackMaxAmplitude(short[] dataBuffer, int r) {
        for (int s = 0; s < r; s++) {
            if (mMaxAmplitude < dataBuffer[s]) {
                mMaxAmplitude = dataBuffer[s];
            }
        }
    }

    /**
     * Converts every short in the array to two bytes in native byte order, so a buffer of n
     * samples yields 2n bytes.
     */
    public byte[] Shorts2Bytes(short[] s) {
        byte[] buffers = new byte[s.length * 2];
        for (int i = 0; i < s.length; i++) {
            byte[] buffer = getBytes(s[i]);
            for (int j = 0; j < 2; j++) {
                buffers[i * 2 + j] = buffer[j];
            }
        }
        return buffers;
    }

    /**
     * Splits a short into two bytes; for 0x1234, big-endian order gives {0x12, 0x34} and
     * little-endian gives {0x34, 0x12}.
     */
    public byte[] getBytes(short s, boolean bBigEnding) {
        byte[] buf = new byte[2];
        if (bBigEnding) {
            for (int i = buf.length - 1; i >= 0; i--) {
                buf[i] = (byte) (s & 0x00ff);
                s >>= 8;
            }
        } else {
            for (int i = 0; i < buf.length; i++) {
                buf[i] = (byte) (s & 0x00ff);
                s >>= 8;
            }
        }
        return buf;
    }

    /**
     * Uses the platform's native byte order to choose the layout.
     */
    public byte[] getBytes(short s) {
        byte[] buf = new byte[2];
        buf = getBytes(s, testCPU());
        return buf;
    }

    /**
     * True only when the native byte order is big-endian.
     */
    public boolean testCPU() {
        boolean b;
        ByteOrder order = ByteOrder.nativeOrder();
        if (order == ByteOrder.BIG_ENDIAN) {
            b = true;
        } else {
            b = false;
        }
        return b;
    }

    /**
     * Starts or resumes recording: each call begins a new segment on a new thread and restarts the
     * one-second timer and the amplitude updates.
     */
    private void startRecording() {
        // Blocks the calling thread until the previous segment's thread has finished and closed
        // its file, so two read loops never run together.
        if (mRecordThread != null) {
            try {
                mRecordThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        mIsFinish = false;
        mIsFromThird = false;
        isStoppedByDestroy = false;
        mRecordRightButton.setImageResource(com.talletia.extres.R.drawable.check);
        mRecordLeftButton.setImageResource(com.talletia.extres.R.drawable.pause);
        mRecordLeftButton.setImageTintList(ContextCompat.getColorStateList(mContext,
                com.talletia.extres.R.color.mfvc_primary_foreground_color_transp_70));
        mRecordRightButton.setImageTintList(ContextCompat.getColorStateList(mContext,
                com.talletia.extres.R.color.mfvc_primary_foreground_color_transp_70));
        mTimer = new Timer();
        // The elapsed time resets only for a fresh session; a resume continues counting from the
        // displayed value.
        if (mRecorderState == MediaRecorderState.STOPPED) {
            mRecordTime.setText("00:00");
        }
        // Must be RECORDING before the thread starts, or amrRecord's loop would exit at once.
        mRecorderState = MediaRecorderState.RECORDING;
        mRecordWaveView.setEnabled(true);
        Logs.i(TAG, "startRecording ");

        mRecordThread = new Thread(mRecordRunnable);
        mRecordThread.start();
        // Starts the 100 ms amplitude chain that addAmplitudeAction keeps reposting.
        mRecordHandler.sendMessage(mRecordHandler.obtainMessage(MSG_ADD_AMP));

        // The first tick arrives one second after the start, and each tick posts MSG_UPDATE_TIME
        // to the UI thread.
        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {

                Message message = new Message();
                message.what = MSG_UPDATE_TIME;
                mRecordHandler.sendMessage(message);
            }
        }, 1000, 1000);
        // Posts or refreshes the ongoing recording notification through the handler.
        mRecordHandler.sendMessage(mRecordHandler.obtainMessage(MSG_UPDATE_NOTIFICATION,
                RECORDING_NOTIFICATION));
    }

    /**
     * Ends the current segment: the PAUSED state stops the read loop, and the timer and amplitude
     * updates stop as well.
     */
    private void pauseRecording() {
        mRecordLeftButton.setImageResource(com.talletia.extres.R.drawable.mic);
        mRecordLeftButton.setImageTintList(ContextCompat.getColorStateList(mContext,
                com.talletia.extres.R.color.mfvc_primary_foreground_color_transp_70));
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // Not STOPPED, so the record thread will close its segment without merging.
        mRecorderState = MediaRecorderState.PAUSED;
        if (mRecordHandler != null) {
            mRecordHandler.removeMessages(MSG_ADD_AMP);
        }
        updateNotificationRecordingState();
    }

    /**
     * Ends the session; the flags are stored for the MSG_RECORD_STOP case to decide on finishing
     * the activity or exiting the application.
     */
    public void stopRecording(boolean isFinish, boolean isFromThird) {
        if (mRecordHandler != null) {
            mRecordHandler.removeMessages(MSG_ADD_AMP);
        }
        this.mIsFinish = isFinish;
        this.mIsFromThird = isFromThird;
        isStoppedByDestroy = false;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // When paused, no read loop remains to merge, so with isFinish set the executor merges and
        // posts MSG_RECORD_STOP; without isFinish, a paused session is only marked STOPPED.
        if (isFinish) {
            if (mRecorderState == MediaRecorderState.PAUSED
                    || mRecorderState == MediaRecorderState.CALLING) {
                cancleRecordNotification();
                mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
                mExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        combineAllRecordFiles();
                        Message msg = mRecordHandler.obtainMessage(MSG_RECORD_STOP);
                        mRecordHandler.sendMessage(msg);
                    }
                });
            }
        }
        // When recording, this is what makes the record thread leave its loop, merge and post
        // MSG_RECORD_STOP.
        mRecorderState = MediaRecorderState.STOPPED;
    }

    /**
     * Like stopRecording, but a paused session is merged on the calling thread before
     * MSG_RECORD_STOP is posted.
     */
    public void saveRecord() {
        if (mRecordHandler != null) {
            mRecordHandler.removeMessages(MSG_ADD_AMP);
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mRecorderState == MediaRecorderState.PAUSED
                || mRecorderState == MediaRecorderState.CALLING) {
            cancleRecordNotification();
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
            combineAllRecordFiles();
            Message msg = mRecordHandler.obtainMessage(MSG_RECORD_STOP);
            mRecordHandler.sendMessage(msg);
        }
        mRecorderState = MediaRecorderState.STOPPED;
    }

    /**
     * Marks the stop as coming from destruction so MSG_RECORD_STOP skips the player view and saves
     * the note only if isStoppedAndSave is true.
     */
    public void stopRecordingByDestroy(boolean isStoppedAndSave) {
        if (mRecordHandler != null) {
            mRecordHandler.removeMessages(MSG_ADD_AMP);
        }
        isStoppedByDestroy = true;
        this.isStoppedAndSave = isStoppedAndSave;

        cancleRecordNotification();
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mRecorderState = MediaRecorderState.STOPPED;
    }

    /**
     * Releases the recorder under the lock so the read loop breaks, clears every pending handler
     * message, and merges here on the calling thread before the view is destroyed.
     */
    public void onKilled() {
        synchronized (obj) {
            if (mRecorder != null && (mRecorder.getState() == AudioRecord.STATE_INITIALIZED)) {
                mRecorder.stop();
                mRecorder.release();
                mRecorder = null;
            }
        }
        // This clears queued timer ticks, amplitude updates and notification requests.
        if (mRecordHandler != null) {
            mRecordHandler.removeCallbacksAndMessages(null);
        }
        // Set before the merge so that the record thread, if it reaches its STOPPED branch, does
        // not merge again.
        isKilled = true;
        combineAllRecordFiles();
        mActivity.destroyPlayerView(mView);
    }

    /**
     * Discards the session: with the handler nulled, the record thread's STOPPED branch returns
     * early, and all segment files are deleted without a merge.
     */
    public View delRecording() {
        if (mRecordHandler != null) {
            mRecordHandler.removeMessages(MSG_ADD_AMP);
        }
        cancleRecordNotification();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        // With the handler nulled, neither the record thread nor addAmplitudeAction posts messages
        // for this session.
        mRecordHandler = null;
        mRecorderState = MediaRecorderState.STOPPED;
        for (File soundRecorderFile : mSoundRecorderFileList) {
            soundRecorderFile.delete();
        }
        mSoundRecorderFileList.clear();
        return mView;
    }

    /**
     * Builds a new timestamped WAV path, records it in finalRecordFile and concatenates the
     * segment files into it in list order.
     */
    private void combineAllRecordFiles() {
        Logs.i(TAG, "--------------combineAllRecordFiles");
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
                .format(new Date(System.currentTimeMillis()));
        String filename = timeStamp + "record.wav";
        String filePathDir = mActivity.mContentsData.mAppFilesRecordDir.getPath();
        String wavFilePath = filePathDir + File.separator + filename;
        finalRecordFile = new File(wavFilePath);
        // The target file is created up front; a failure is only printed, and the merge is still
        // attempted.
        if (!finalRecordFile.exists()) {
            try {
                finalRecordFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        List<String> recordFileList = new ArrayList<String>();
        for (int i = 0; i < mSoundRecorderFileList.size(); i++) {
            recordFileList.add(mSoundRecorderFileList.get(i).getPath());
        }
        // On a failed merge, the segments and the counter are kept, while finalRecordFile still
        // names the new path.
        if (!PcmToWav.mergePCMFilesToWAVFile(recordFileList, wavFilePath)) {
            return;
        }
        for (File soundRecorderFile : mSoundRecorderFileList) {
            soundRecorderFile.delete();
        }
        mSoundRecorderFileList.clear();
        // Segment names restart at 1 for the next session.
        mSeagments = 1;
    }

    /**
     * Output stream of the segment being recorded, opened and closed by the record thread in
     * amrRecord.
     */
    FileOutputStream mFileOutputStream;

    /**
     * Started by startRecording on a new thread for each segment.
     */
    private Runnable mRecordRunnable = new Runnable() {

        @Override
        public void run() {
            Logs.i(TAG, "mRecordRunnable amrRecord ");
            amrRecord();
        }
    };

    /**
     * True for every state except STOPPED, including PAUSED and CALLING.
     */
    public boolean getRecorderState() {
        if (mRecorderState == MediaRecorderState.STOPPED) {
            return false;
        } else {
            return true;
        }
    }
}
