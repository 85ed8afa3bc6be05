/*
 * Records microphone audio for a note as a series of AMR segment files and joins them into one
 * file when recording ends. A background thread runs amrRecord, which reads 8 kHz mono PCM and
 * feeds it to the encoder while the volatile state stays RECORDING. Pausing ends that thread;
 * resuming starts a new thread and a new segment. The main-thread handler drives the
 * once-per-second clock, the 100 ms waveform refresh, the status-bar notification and the hand-off
 * to the player view. initView must run first, since it looks up the views and the telephony
 * service and starts recording; a ringing or active call pauses recording.
 */
package cn.dradaria.notepad;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.commonui.app.AlertDialog;
import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.view.VisualizerView;
import cn.dradaria.soundrecorder.encode.AMRNBEncoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The recording panel shown inside NotePadEditorActivity. The activity calls stopRecording,
 * stopRecordingByDestroy or delRecording, and gets the view back through changeToPlayerView or
 * removeRecordView.
 */
public class NotePadRecordViewLayout extends LinearLayout{
    public static final int MSG_UPDATE_TIME                             = 1;
    public static final int MSG_ADD_AMP                                 = 2;
    public static final int MSG_UPDATE_NOTIFICATION                     = 3;
    /**
     * RECORDING_NOTIFICATION is not a message code. It is a notice id carried as the obj of
     * MSG_UPDATE_NOTIFICATION and selected in updateNotification.
     */
    public static final int RECORDING_NOTIFICATION                      = 4;
    public static final int MSG_RECORD_INIT_FAILED                      = 5;
    private static final int MSG_RECORD_STOP                            = 6;
    
    private MyPhoneStateListener mPhoneStateListener;
    private int mNoteId;
    
    private View mView;
    private VisualizerView mRecordWaveView;
    private TextView  tv_recordTime;
    private ImageButton record_right_button;
    private ImageButton record_left_button;
    private Timer mTimer;
    private NotePadEditorActivity mActivity;
    private AudioRecord              mRecorder = null;
    private String filePath = null;
    private int mBufferSizeInBytes = 0;
	private static final int SAMPLE_RATE_IN_HZ = 8000;
	/**
	 * Segment counter appended to each segment file name. It starts at 1, grows on every amrRecord
	 * call and returns to 1 after combineAllRecordFiles.
	 */
	private int mSeagments = 1;
    private File recordFileDir = null;
    // record the amplitude in interval time
    private int []mAmplitudeArray = null;
    /**
     * Set by the first getMaxAmplitude call. Until then the recording thread skips the per-sample
     * peak scan.
     */
    private boolean mTrackMaxAmplitude = false;
    /**
     * When true, the MSG_RECORD_STOP handler also finishes the activity after switching to the
     * player view.
     */
    private boolean mIsFinish = false;
    private TelephonyManager tm;
    /**
     * Written on the main thread and read by the recording thread after its loop. When true, the
     * thread releases the recorder but neither combines segments nor posts MSG_RECORD_STOP.
     */
    private volatile boolean isStoppedByDestroy = false;
    /**
     * Every segment file amrRecord has created since the last combine, in recording order.
     * combineAllRecordFiles and delRecording both empty it.
     */
    private ArrayList<File> mSoundRecorderFileList;
    
    /**
     * Highest sample value seen since the last getMaxAmplitude call, written by the recording
     * thread.
     */
    private int mMaxAmplitude = 0;
    private File finalRecordFile = null;
    private Context mContext;
    private Thread mRecordThread = null;
	/**
	 * PAUSED and STOPPED both end the recording thread. They differ in whether the segments are
	 * kept for a resume or combined.
	 */
	private enum MediaRecorderState
    {
           STOPPED, /* stopped */
           RECORDING, /* recording */
           PAUSED /* pause */
    };
    /**
     * Volatile because the recording thread polls it in its read loop; any value other than
     * RECORDING ends that loop.
     */
    private volatile MediaRecorderState mRecorderState = MediaRecorderState.STOPPED;
    private Notification                mNotification = null;
    
    private NotificationManager         mNotificationManager = null;
    
    /**
     * Only MR122 is used, passed to the encoder as its ordinal.
     */
    public enum AMRMode
    {
            MR475, MR515, MR122
    };
    
    /**
     * The context must be a NotePadEditorActivity; otherwise the cast throws ClassCastException.
     */
    public NotePadRecordViewLayout(Context context)
    {
        super(context);
        mContext = context;
        mActivity = (NotePadEditorActivity)context;
        mSoundRecorderFileList = new ArrayList<File>();
    }
    
    /**
     * Inflates the panel, gives both buttons a ClickEvent, registers for call-state changes and
     * starts recording at once. The noteId also serves as the notification id.
     */
    public View initView(int noteId)
    {
        mNoteId = noteId;
        View view = inflate(mActivity, R.layout.notepad_editor_record_layout, null);
        tv_recordTime = (TextView) view.findViewById(R.id.record_tv_time);
        record_right_button = (ImageButton) view.findViewById(R.id.record_right_button);
        record_left_button = (ImageButton) view.findViewById(R.id.record_left_button);
        mRecordWaveView = (VisualizerView)view.findViewById(R.id.record_visualizer_view);
        mRecordWaveView.setSoundEffectsEnabled(false);
        
        record_left_button.setOnClickListener(new ClickEvent());
        record_right_button.setOnClickListener(new ClickEvent());
        tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        mPhoneStateListener = new MyPhoneStateListener();
        tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        startRecording();
        mView = view;
        return view;
    }
    /**
     * Shown after MSG_RECORD_INIT_FAILED and not cancelable, so the OK button is the only way out.
     * It marks the recorder stopped, drops the notification and call listener, and asks the
     * activity to remove this panel.
     */
    private void showAlertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(R.string.notepad_record_init_fail_alert);
		builder.setPositiveButton(
				mContext.getString(R.string.notepad_alert_dialog_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					    dialog.dismiss();
					    mRecorderState = MediaRecorderState.STOPPED;
					    cancleRecordNotification();
					    tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
					    mRecordHandler = null;
						mActivity.removeRecordView(mView);
					}
				});
		builder.setCancelable(false);
		AlertDialog alertDialog = (AlertDialog)builder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}
    protected void updateNotification(int noticeId)
    {
        switch (noticeId)
        {
            case RECORDING_NOTIFICATION:
            {
                final String msg = mActivity.getString(R.string.notepad_recording);
                showNotification(noticeId, msg);
            }
                break;
            
            default:
                break;
        }
    }
    
    /**
     * Does nothing once cancleRecordNotification has cleared the manager. Assigning flags replaces
     * the FLAG_ONGOING_EVENT set in showNotification with FLAG_NO_CLEAR.
     */
    protected void updateNotificationRecordingTime(String time)
    {
        if(mNotificationManager != null){
            mNotification.contentView.setTextViewText(R.id.record_time, time);
            mNotification.flags = Notification.FLAG_NO_CLEAR;
        	mNotificationManager.notify(Integer.valueOf(mNoteId), mNotification);
        }
    }
    
    /**
     * Only the PAUSED state changes the message text; showNotification puts the recording text
     * back on resume.
     */
    protected void updateNotificationRecordingState()
    {
        if(mNotificationManager != null){
            if (mRecorderState == MediaRecorderState.PAUSED)
            {
                mNotification.contentView.setTextViewText(R.id.record_msg, mContext.getResources().getString(R.string.notepad_record_status_paused));
            }
            mNotification.flags = Notification.FLAG_NO_CLEAR;
        	mNotificationManager.notify(Integer.valueOf(mNoteId), mNotification);
        }
    }
    
    /**
     * Builds the notification once, then reuses it and refreshes its RemoteViews on each call. The
     * elapsed time is reset to "00:00" here, so after a resume the notification shows 00:00 until
     * the next clock tick rewrites it.
     */
    private void showNotification(int noticeId, String msg)
    {
        mNotificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Discards any other queued notification refresh before this one is applied.
        mRecordHandler.removeMessages(MSG_UPDATE_NOTIFICATION);
        final int icon = R.drawable.ic_notification_soundrecorder;
        if (mNotification == null)
        {

            RemoteViews contentView = new RemoteViews(mActivity.getPackageName(),
                            R.layout.statusbar_layout); 
            Notification.Builder builder = new Notification.Builder(mContext);
            builder.setGroup("Running").setSortKey("60");
            mNotification = builder.build();
            
            mNotification.contentView = contentView;
            mNotification.icon = R.drawable.icon_menu_note;
        }
        RemoteViews contentView = mNotification.contentView;
        contentView.setImageViewResource(R.id.recorder_icon, icon);
        contentView.setTextViewText(R.id.record_msg, msg);
		contentView.setTextViewText(R.id.record_statusbar_time_msg, getCurrentDate());
		contentView.setTextViewText(R.id.record_time, "00:00");
        mNotification.tickerText = msg;
        mNotification.when = System.currentTimeMillis();
        switch (noticeId)
        {
            case RECORDING_NOTIFICATION:
                mNotification.flags = Notification.FLAG_ONGOING_EVENT;
                break;
            default:
                break;
        }
        
        // Tapping the notification launches NotePadEditorActivity with a new-task intent.
        Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
        notificationIntent.setClass(mContext, NotePadEditorActivity.class);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, 0);
        mNotification.contentIntent = contentIntent;
        mNotificationManager.notify(Integer.valueOf(mNoteId), mNotification);
    }
    
    @SuppressLint("SimpleDateFormat")
	private String getCurrentDate() {
    	Date nowDate = new Date();
    	SimpleDateFormat format = new SimpleDateFormat("HH:mm");
    	String date = format.format(nowDate);
    	return date;
    }
    
    /**
     * Clearing the manager makes both update methods skip until showNotification looks it up
     * again.
     */
    public void cancleRecordNotification()
    {
    	if(mNotificationManager != null){
    		mNotificationManager.cancel(Integer.valueOf(mNoteId));
    		mNotificationManager = null;
    	}
    }
    @SuppressLint("HandlerLeak")
	Handler mRecordHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_UPDATE_TIME:
            {
                // Advances the mm:ss text in tv_recordTime by one second; for example "05:59"
                // becomes "06:00". Reaching 59:59 from "59:58" resets the display to "00:00",
                // shows the max-time toast and stops recording.
                String []time = tv_recordTime.getText().toString().split(":");
                int minute = Integer.parseInt(time[0]);
                int second = Integer.parseInt(time[1]);
                if (second < 59)
                {
                    second++;
                }
                else
                {
                    if (second == 59 && minute < 59)
                    {
                        minute++;
                        second = 0;
                    }
                }
                if (second == 59 && minute == 59)
                {
                    minute = 0;
                    second = 0;
                    Toast.makeText(mContext, R.string.notepad_record_max_time, Toast.LENGTH_SHORT).show();
                    stopRecording(false);
                }
                time[0] = minute + "";
                time[1] = second + "";
                // Pads single digits, so minute 6 and second 0 give "06:00".
                if (second < 10)
                {
                    time[1] = 0 + "" + second;
                }
                if (minute < 10)
                {
                    time[0] = 0 + "" + minute;
                }
                tv_recordTime.setText(time[0] + ":" + time[1]);
                
                updateNotificationRecordingTime(time[0] + ":" + time[1]);
            }
                break;
            case MSG_ADD_AMP:
                addAmplitudeAction();
                break;
            
            case MSG_UPDATE_NOTIFICATION:
                // msg.obj must hold a boxed Integer notice id, as startRecording supplies.
                updateNotification((Integer)msg.obj);
                break;
            
            // Posted by the recording thread when AudioRecord cannot start. Pausing first cancels
            // the clock and the waveform messages.
            case MSG_RECORD_INIT_FAILED:
            {
            	pauseRecording();
            	showAlertDialog();
            }
                break;
            // Runs after the recording thread has combined the segments. mIsFinish decides whether
            // the activity closes too.
            case MSG_RECORD_STOP:
                mRecordHandler = null;
                mActivity.changeToPlayerView(mView, finalRecordFile);
                if(mIsFinish){
                    mActivity.finish();
                }
                break;
            }
        }
    };

    /**
     * Keeps a sliding window of 120 peaks. Each call shifts every entry left by one, appends the
     * newest peak and reposts itself 100 ms later, so the window spans about 12 seconds. Pause and
     * stop remove the pending repost.
     */
    private void addAmplitudeAction()
    {
        if (mAmplitudeArray == null)
        {
            mAmplitudeArray = new int[120];
        }
        
        for (int i = 1; i < mAmplitudeArray.length; ++i)
        {
        	mAmplitudeArray[i - 1] = mAmplitudeArray[i];
        }
        
        mAmplitudeArray[mAmplitudeArray.length - 1] = getMaxAmplitude();
        mRecordHandler.sendEmptyMessageDelayed(MSG_ADD_AMP, 100);
        
        int scale = 200;
        mRecordWaveView.updateVisualizerData(mAmplitudeArray, scale);
        mRecordWaveView.updateVisualizer();
    }
    
    /**
     * Returns the max amplitude recorded since the last call and resets it;
     * the first call turns amplitude tracking on.
     */
    public int getMaxAmplitude()
    {
        if (!mTrackMaxAmplitude)
        {
            mTrackMaxAmplitude = true;
        }
        int maxAmplitude = mMaxAmplitude;
        mMaxAmplitude = 0;
        return maxAmplitude;
    }
    
    /**
     * Runs on mRecordThread and records one segment, from start until pause or stop. The file name
     * is a 14-digit timestamp followed by the segment number; segment 2 gives
     * "<timestamp>2record.amr", so two segments started in the same second still differ. The file
     * joins mSoundRecorderFileList before any encoding, so later combine or delete calls cover it.
     */
    @SuppressLint("SimpleDateFormat")
	protected void amrRecord()
    {
    	SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
    	String fileName = format.format(curDate);
        fileName = fileName + mSeagments + "record.amr";
		mSeagments++;
		recordFileDir = mActivity.mContentsData.mAppFilesRecordDir;
        filePath = recordFileDir.getPath() + File.separator + fileName;
    	File file = new File(filePath);
    	mSoundRecorderFileList.add(file);
        if (file.exists())
		{
			if (file.delete())
            {
				try
                {
					file.createNewFile();
				}
				catch (IOException e)
                {
					e.printStackTrace();
				}
			}
            else
            {
				try
                {
					file.createNewFile();
				}
				catch (IOException e)
                {
					e.printStackTrace();
				}
			}
		}
        
        // The buffer size is in bytes. With 16-bit samples the short buffer below holds half as
        // many entries, and read returns a count of shorts.
        mBufferSizeInBytes = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
				SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, mBufferSizeInBytes);
        if (mRecorder != null) {
			short[] amrTempBuffer = new short[mBufferSizeInBytes / 2];
			AMRNBEncoder amrEncoder = new AMRNBEncoder();
			// Passes mono, 8000 Hz, 16-bit samples and the MR122 ordinal, which is 2.
			amrEncoder.init(1, SAMPLE_RATE_IN_HZ, 16, AMRMode.MR122.ordinal(),
					file.getAbsolutePath());
			// A start failure is reported to the main thread through the handler, which pauses and
			// shows the alert.
			try {
				mRecorder.startRecording();
			} catch (IllegalStateException e) {
                Message msg = mRecordHandler.obtainMessage(MSG_RECORD_INIT_FAILED);
                mRecordHandler.sendMessage(msg);
            	return ;
            }
            
			if (mRecorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING){
				Message msg = mRecordHandler.obtainMessage(MSG_RECORD_INIT_FAILED);
			    mRecordHandler.sendMessage(msg);
			}
            else{
				// Loops until pause or stop changes the state; each read waits for samples from
				// the microphone.
				while (mRecorderState == MediaRecorderState.RECORDING)
                {
					int bufferRead = mRecorder.read(amrTempBuffer, 0, mBufferSizeInBytes / 2);
					if(bufferRead != AudioRecord.ERROR_INVALID_OPERATION
							&& bufferRead != AudioRecord.ERROR_BAD_VALUE && amrTempBuffer != null){
								if (mTrackMaxAmplitude){
									trackMaxAmplitude(amrTempBuffer, bufferRead);
								}
								amrEncoder.encodeShort(amrTempBuffer, bufferRead); 
					}
				}
             
				// The recorder and encoder are released on every exit from the loop, pause
				// included, so each resume opens a fresh recorder.
				if(mRecorder != null){
                    mRecorder.stop();
                    mRecorder.release();
                    mRecorder = null;
					amrEncoder.exit();
				}
            
				// Only a normal stop from RECORDING gets past this check. A pause leaves the state
				// PAUSED and keeps the segments, and destroy or delete set isStoppedByDestroy.
				// Combining runs on this thread before the handler switches views.
				if(mRecorderState == MediaRecorderState.STOPPED && !isStoppedByDestroy){
					mRecordHandler.removeMessages(MSG_ADD_AMP);
					cancleRecordNotification();
					tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
					combineAllRecordFiles();
					Message msg = mRecordHandler.obtainMessage(MSG_RECORD_STOP);
			        mRecordHandler.sendMessage(msg);
				}
			}
		}
    }
    
    /**
     * A value counts only if it is above the current peak, so negative samples never raise it;
     * from 0, samples -900 and 300 leave a peak of 300.
     */
    private void trackMaxAmplitude(short[] samples, int bufferReadResult)
    {
        for(int i= 0; i < bufferReadResult; ++i){
			if(mMaxAmplitude < samples[i]){
				mMaxAmplitude = samples[i];
			}
		}
    }
    
    private Runnable mRecordRunnable = new Runnable()
    {
        public void run()
        {
        	amrRecord();
        }
    };
    /**
     * Starts a new segment from either STOPPED or PAUSED. Joining the previous thread first
     * ensures the last segment's recorder and encoder are released before a new AudioRecord opens.
     * The clock text resets only from STOPPED, so a resumed recording keeps counting from where it
     * paused.
     */
    @SuppressLint("SimpleDateFormat")
	private void startRecording(){
    	mIsFinish = false;
    	isStoppedByDestroy = false;
    	record_right_button.setImageDrawable(getResources().getDrawable(R.drawable.notepad_record_finish));
    	record_left_button.setImageDrawable(getResources().getDrawable(R.drawable.notepad_record_pause));
    	
    	mTimer = new Timer();
    	if(mRecorderState == MediaRecorderState.STOPPED){
    		tv_recordTime.setText("00:00");
    	}
    	
    	if(mRecordThread != null){
    		try {
    			mRecordThread.join();
    		} catch (InterruptedException e) {
    			e.printStackTrace();
    		}
    	}
    	mRecorderState = MediaRecorderState.RECORDING;
    	mRecordWaveView.setEnabled(true);
    	mRecordThread = new Thread(mRecordRunnable);
    	mRecordThread.start();
    	mRecordHandler.sendMessage(mRecordHandler
    			.obtainMessage(MSG_ADD_AMP));
    	// Ticks every second after a one-second delay; each tick posts MSG_UPDATE_TIME to the main
    	// thread.
    	mTimer.schedule(new TimerTask() {
            public void run() {
                Message msg = new Message();
                msg.what = MSG_UPDATE_TIME;
                mRecordHandler.sendMessage(msg);
            }
         }, 1000, 1000);
    	mRecordHandler.sendMessage(mRecordHandler
                .obtainMessage(MSG_UPDATE_NOTIFICATION, Integer
                                .valueOf(RECORDING_NOTIFICATION)));
    }
    
    /**
     * Setting PAUSED ends the recording thread's loop and closes the current segment. The timer is
     * cancelled rather than suspended, and startRecording creates a new one.
     */
    private void pauseRecording(){
    	record_left_button.setImageDrawable(getResources().getDrawable(R.drawable.notepad_record_continue));
    	if(mTimer != null){
    		mTimer.cancel();
    		mTimer = null;
    	}
    	
    	mRecorderState = MediaRecorderState.PAUSED;
    	mRecordHandler.removeMessages(MSG_ADD_AMP);
    	updateNotificationRecordingState();
    }
    /**
     * From RECORDING, setting STOPPED lets the recording thread combine the segments and post
     * MSG_RECORD_STOP. From PAUSED that thread has already ended, so with isFinish true the same
     * steps run here; with isFinish false nothing is combined.
     */
    public void stopRecording(boolean isFinish){
    	if(mRecordHandler != null){
    		mRecordHandler.removeMessages(MSG_ADD_AMP);
    	}
    	
    	mIsFinish = isFinish;
    	isStoppedByDestroy = false;
    	if(mTimer != null){
    		mTimer.cancel();
    		mTimer = null;  		
    	}
    	
    	if(isFinish && mRecorderState == MediaRecorderState.PAUSED){
    		cancleRecordNotification();
    		tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
    		combineAllRecordFiles();
    		Message msg = mRecordHandler.obtainMessage(MSG_RECORD_STOP);
    		mRecordHandler.sendMessage(msg);
        }
    	
    	mRecorderState = MediaRecorderState.STOPPED;
    }
    
    /**
     * Ends recording without combining. The flag makes the recording thread skip its stop steps,
     * and the segment files and list are left as they are.
     */
    public void stopRecordingByDestroy(){
        if(mRecordHandler != null){
            mRecordHandler.removeMessages(MSG_ADD_AMP);
        }
        
        isStoppedByDestroy = true;
        cancleRecordNotification();
        tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        if(mTimer != null){
            mTimer.cancel();
            mTimer = null;			
        }
        
        mRecorderState = MediaRecorderState.STOPPED;
    }
    
    /**
     * Like stopRecordingByDestroy, but it also deletes every segment file and returns the panel
     * view.
     */
    public View delRecording(){
        isStoppedByDestroy = true;
        if(mRecordHandler != null){
            mRecordHandler.removeMessages(MSG_ADD_AMP);
        }
        
        cancleRecordNotification();
        if(mTimer != null){
            mTimer.cancel();
            mTimer = null;			
        }
        
        mRecorderState = MediaRecorderState.STOPPED;
        
        for(File file : mSoundRecorderFileList){
            file.delete();
        }
        
        mSoundRecorderFileList.clear();
        
        return mView;
    }
    
    /**
     * The left button toggles pause and resume. The right button finishes: from RECORDING it stops
     * and leaves the combine and view switch to the recording thread; from PAUSED it does that
     * work directly on the main thread and does not finish the activity.
     */
    class ClickEvent implements View.OnClickListener{
    	@Override
        public void onClick(View v) {
        	switch (v.getId()) {
				case R.id.record_left_button:{
					if(mRecorderState == MediaRecorderState.PAUSED) {
						startRecording();
					}else if(mRecorderState == MediaRecorderState.RECORDING) {
						pauseRecording();
					}		
				}
					break;
				case R.id.record_right_button:{
					if(mRecorderState == MediaRecorderState.RECORDING) {
						stopRecording(false);
					}else if(mRecorderState == MediaRecorderState.PAUSED) {
						cancleRecordNotification();
						tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
						mRecordHandler = null;  				
						combineAllRecordFiles();
						mActivity.changeToPlayerView(mView, finalRecordFile);
					}
				}
					break;

				default:
					break;
			}
        	
        }
    }
    /**
     * Concatenates the segments, in recording order, into a new file named by the current 14-digit
     * timestamp plus "record.amr". That file becomes finalRecordFile for the player view.
     * Afterwards the segments are deleted, the list is emptied and the counter returns to 1.
     */
    @SuppressLint("SimpleDateFormat")
	private void combineAllRecordFiles(){
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
    	String finalRecordFileName = format.format(curDate);
    	finalRecordFileName += "record.amr";
    	String finalRecordFilePath = mActivity.mContentsData.mAppFilesRecordDir
                .getPath()
                + File.separator
                + finalRecordFileName;
    	finalRecordFile = new File(finalRecordFilePath);
    	if(!finalRecordFile.exists()){
    		try {
				finalRecordFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
    	
    	FileOutputStream fos = null;  
    	try {
    		fos = new FileOutputStream(finalRecordFile);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
    	
    	// segments after the first skip their 6-byte AMR header
    	for(int i = 0 ; i < mSoundRecorderFileList.size(); i++){
			File tempFile = mSoundRecorderFileList.get(i);
				FileInputStream fis;
				try {
					fis = new FileInputStream(tempFile);
					try {
						
						// The buffer for each segment is sized from the byte count available()
						// reports.
						byte[] tempBytes = new byte[fis.available()];
						int length = tempBytes.length;
						if(i == 0){
							while(fis.read(tempBytes) != (-1)){
							      fos.write(tempBytes, 0, length);
							}
						}else{
							while(fis.read(tempBytes) != (-1)){
			                	  fos.write(tempBytes, 6, length-6);
							}
						}
                        fos.flush();
						fis.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				} 
    	}
        
    	if(fos != null){
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
        
        for(File file:mSoundRecorderFileList){
    		file.delete();
    	}
        
    	mSoundRecorderFileList.clear();
        mSeagments = 1;
    }
    /**
     * A ringing or answered call pauses an active recording and shows a toast. Returning to idle
     * does not resume it, so the user must resume with the left button.
     */
    class MyPhoneStateListener extends PhoneStateListener {
    	@Override
    	public void onCallStateChanged(int state, String incomingNumber) {
    		switch (state) {
    		case TelephonyManager.CALL_STATE_IDLE: 
    			break;
    		case TelephonyManager.CALL_STATE_OFFHOOK:
    			if(mRecorderState == MediaRecorderState.RECORDING){
    				pauseRecording();
    				Toast.makeText(mContext, R.string.notepad_record_status_paused, Toast.LENGTH_SHORT).show();
    			}
    			break;
    		case TelephonyManager.CALL_STATE_RINGING:
    			if(mRecorderState == MediaRecorderState.RECORDING){
        			pauseRecording();
    				Toast.makeText(mContext, R.string.notepad_record_status_paused, Toast.LENGTH_SHORT).show();
    			}
    			break;
    		}
    		super.onCallStateChanged(state, incomingNumber);
    	}
    }
}
