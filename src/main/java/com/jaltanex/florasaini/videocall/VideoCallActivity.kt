/*
 * Runs a one-to-one video call on the Agora RTC engine. onCreate reads the call details from the
 * launch Intent, then asks for audio, camera and storage permissions one at a time. Once all four
 * are granted, it creates the engine, configures and attaches local video, and joins the channel.
 * Engine callbacks post their work to the main thread: the first decoded remote frame attaches the
 * remote surface, a remote join starts a countdown sized from the call's duration, and a remote
 * leave ends the call. Every end path goes through finishVideoCall, which tears the engine down
 * once, opens the feedback screen and closes this activity.
 */
package com.jaltanex.florasaini.videocall

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.jaltanex.florasaini.R
import com.jaltanex.florasaini.commonclasses.SingletonUserInfo
import com.jaltanex.florasaini.models.ContentDetailsPojo

import io.agora.rtc.Constants
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import io.agora.rtc.video.VideoCanvas
import io.agora.rtc.video.VideoEncoderConfiguration

class VideoCallActivity : AppCompatActivity(), View.OnClickListener {

    lateinit var mContext: Context
    /**
     * Null until initializeAgoraEngine runs, and set back to null by finishVideoCall; that null
     * check is what makes ending the call a one-time action.
     */
    var mRtcEngine: RtcEngine? = null

    lateinit var privateCallObj: ContentDetailsPojo
    var agoraAppId = ""
    var agoraToken = ""
    var channelName = ""
    var optionalInfo = ""
    /**
     * Filled by parsing the string extra "customerUid"; it is used both as the uid for joinChannel
     * and for the local VideoCanvas.
     */
    var customerUid = 0

    companion object {
        private val LOG_TAG = VideoCallActivity::class.java.simpleName

        /**
         * The four request codes are consecutive and distinct, so onRequestPermissionsResult can
         * tell which step of the permission chain an answer belongs to.
         */
        private const val PERMISSION_REQ_ID_RECORD_AUDIO = 22
        private const val PERMISSION_REQ_ID_CAMERA = PERMISSION_REQ_ID_RECORD_AUDIO + 1
        private const val PERMISSION_REQ_ID_READ = PERMISSION_REQ_ID_RECORD_AUDIO + 2
        private const val PERMISSION_REQ_ID_WRITE = PERMISSION_REQ_ID_RECORD_AUDIO + 3

        /**
         * Passes customerUid as a String; onCreate parses it back with toInt(), so it must hold a
         * decimal integer.
         */
        @JvmStatic
        fun launch(
            mContext: Context,
            agoraAppId: String,
            agoraToken: String,
            channelName: String,
            customerUid: String,
            privateCall: ContentDetailsPojo
        ) {
            val intent = Intent(mContext, VideoCallActivity::class.java)
            intent.putExtra("agoraAppId", agoraAppId)
            intent.putExtra("agoraToken", agoraToken)
            intent.putExtra("channelName", channelName)
            intent.putExtra("customerUid", customerUid)
            intent.putExtra("privateCallObj", privateCall)
            mContext.startActivity(intent)
        }
    }

    private lateinit var tvCoins: TextView
    private lateinit var tvArtistName: TextView
    private lateinit var remoteView: FrameLayout
    private lateinit var localView: FrameLayout
    private lateinit var txtTimer: TextView

    private lateinit var llyFeature: LinearLayout

    private lateinit var btnVoice: ImageView
    private lateinit var btnMute: ImageView
    private lateinit var btnSwitchCamera: ImageView
    private lateinit var btnEndCall: ImageView

    /**
     * Assigned only when a remote user joins, so code that runs before then must check
     * ::countDownTimer.isInitialized.
     */
    private lateinit var countDownTimer: CountDownTimer

    private val REQUESTED_PERMISSIONS = arrayOf(
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * The engine calls these methods off the main thread, so each callback that touches views
     * wraps its work in runOnUiThread.
     */
    private val mRtcEventHandler = object : IRtcEngineEventHandler() {

        override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
            runOnUiThread(object : Runnable {
                override fun run() {
                }
            })
        }

        // Each join builds and starts a fresh VideoCallTimer and stores it in countDownTimer.
        override fun onUserJoined(uid: Int, elapsed: Int) {
            runOnUiThread(object : Runnable {
                override fun run() {
                    startCountDownTimer()
                }
            })
        }

        // Any remote user going offline clears the remote container and ends the whole call.
        override fun onUserOffline(uid: Int, reason: Int) {
            runOnUiThread(object : Runnable {
                override fun run() {
                    onRemoteUserLeft()
                }
            })
        }

        override fun onLeaveChannel(stats: IRtcEngineEventHandler.RtcStats?) {
            runOnUiThread(object : Runnable {
                override fun run() {
                }
            })
        }

        override fun onConnectionStateChanged(state: Int, reason: Int) {
            super.onConnectionStateChanged(state, reason)
        }

        override fun onNetworkQuality(uid: Int, txQuality: Int, rxQuality: Int) {
            super.onNetworkQuality(uid, txQuality, rxQuality)
        }

        override fun onNetworkTypeChanged(type: Int) {
            super.onNetworkTypeChanged(type)
        }

        override fun onRemoteVideoStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int) {
            super.onRemoteVideoStateChanged(uid, state, reason, elapsed)
        }

        // The remote surface is created only once frames from that uid can be decoded;
        // setupRemoteVideo skips this when a surface is already in place.
        override fun onFirstRemoteVideoDecoded(uid: Int, width: Int, height: Int, elapsed: Int) {
            runOnUiThread {
                setupRemoteVideo(uid)
            }
        }
    }


    /**
     * FLAG_KEEP_SCREEN_ON stops the display from sleeping during the call, and FLAG_SECURE blocks
     * screenshots and screen capture of this window.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        setContentView(R.layout.activity_video_call)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )

        // The extras are read before initViews and the permission checks, because every later
        // engine call uses these fields. Without extras, privateCallObj stays uninitialised.
        intent?.let {
            if (it.extras != null) {
                agoraAppId = it.extras!!.getString("agoraAppId", "0")
                agoraToken = it.extras!!.getString("agoraToken", "")
                channelName = it.extras!!.getString("channelName", "")
                // toInt() throws NumberFormatException for a non-numeric value; the default "0"
                // yields uid 0.
                customerUid = (it.extras!!.getString("customerUid", "0")).toInt()
                privateCallObj = it.extras!!.getParcelable("privateCallObj")!!
            }
        }

        initViews()

        // With &&, the first permission not yet granted triggers its own request and returns
        // false, so no later check runs. onRequestPermissionsResult then continues the chain from
        // that code.
        if (checkSelfPermission(
                Manifest.permission.RECORD_AUDIO,
                PERMISSION_REQ_ID_RECORD_AUDIO
            ) &&
            checkSelfPermission(Manifest.permission.CAMERA, PERMISSION_REQ_ID_CAMERA) &&
            checkSelfPermission(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                PERMISSION_REQ_ID_READ
            ) &&
            checkSelfPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                PERMISSION_REQ_ID_WRITE
            )
        ) {
            // Initialize Agora RTC engine, join channel, etc.
            initAgoraEngineAndJoinChannel()
            setListeners()
        } else {
            // Shown whenever any request was sent; the call itself starts later, from the
            // PERMISSION_REQ_ID_WRITE result.
            Toast.makeText(mContext, "Check Permissions", Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * The order matters: the engine must exist before it is configured, and local video is
     * attached before joinChannel so the preview is ready when the channel connects.
     */
    private fun initAgoraEngineAndJoinChannel() {
        initializeAgoraEngine()
        setupVideoProfile()
        setupLocalVideo()
        joinChannel()
    }

    /**
     * A failed create is rethrown as a RuntimeException that carries the full stack trace, so the
     * activity crashes instead of running without an engine.
     */
    private fun initializeAgoraEngine() {
        try {
            mRtcEngine = RtcEngine.create(mContext, agoraAppId, mRtcEventHandler)
        } catch (e: Exception) {
            throw RuntimeException(
                "NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(
                    e
                )
            )
        }
    }

    /**
     * Communication profile with the broadcaster role lets both sides send and receive. Video is
     * encoded at 640x360 and 15 fps, fixed to portrait.
     */
    private fun setupVideoProfile() {
        mRtcEngine!!.enableVideo()
        mRtcEngine!!.setChannelProfile(Constants.CHANNEL_PROFILE_COMMUNICATION)
        mRtcEngine!!.setClientRole(IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_BROADCASTER)
        mRtcEngine!!.setVideoEncoderConfiguration(
            VideoEncoderConfiguration(
                VideoEncoderConfiguration.VD_640x360,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                0,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT
            )
        )
    }

    private fun joinChannel() {
        mRtcEngine!!.joinChannel(agoraToken, channelName, optionalInfo, customerUid)
    }

    /**
     * Attaches a surface only when the container is empty or still shows an AppCompatTextView
     * placeholder. Later decode events for a container that already holds a surface are ignored.
     */
    private fun setupRemoteVideo(uid: Int) {
        if (checkRemoteViewIsEmpty() || remoteView.getChildAt(0) is AppCompatTextView) {

            val surfaceView = RtcEngine.CreateRendererView(mContext)
            addRemoteView(surfaceView)

            mRtcEngine!!.setupRemoteVideo(
                VideoCanvas(
                    surfaceView,
                    VideoCanvas.RENDER_MODE_HIDDEN,
                    uid
                )
            )
        }
    }

    fun onSwitchCameraClicked() {
        mRtcEngine!!.switchCamera()
    }

    fun onMuteAudio(isMute: Boolean) {
        mRtcEngine!!.muteLocalAudioStream(isMute)
    }

    fun onStopLocalVideo(isStop: Boolean) {
        mRtcEngine!!.muteLocalVideoStream(isStop)
    }

    /**
     * The duration is read as whole minutes. For example, "5" gives 5 * 60 * 1000 = 300000 ms. An
     * empty duration falls back to 1 minute (60000 ms), and a non-numeric one makes toLong()
     * throw.
     */
    private fun startCountDownTimer() {
        val time: Long = if (!TextUtils.isEmpty(privateCallObj.duration)) {
            privateCallObj.duration.toLong()
        } else {
            1
        }
        initCountDownTimer(time * 60 * 1000)
    }

    fun finishCall() {
        finishVideoCall()
    }

    /**
     * A countdown that updates txtTimer every tick and calls finishVideoCall when time runs out.
     */
    class VideoCallTimer(
        var mContext: Context,
        var txtTimer: TextView,
        millisInFuture: Long,
        countDownInterval: Long,
        var finishVideoCall: () -> Unit
    ) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() {
            finishVideoCall.invoke()
        }

        /**
         * For example, 95000 ms gives seconds 95 and minutes 1, so the text reads "1:35
         * s\nremaining". The seconds are not zero-padded, so 65000 ms reads "1:5".
         */
        override fun onTick(millisUntilFinished: Long) {
            if (millisUntilFinished <= 0) {
                txtTimer.visibility = View.INVISIBLE
            } else {
                if (txtTimer.visibility != View.VISIBLE) {
                    txtTimer.visibility = View.VISIBLE
                }

                val seconds = millisUntilFinished / 1000
                val minutes = seconds / 60
                txtTimer.text = "$minutes:${seconds % 60} s\nremaining"
                // In the last 30 seconds the text turns colorPrimaryLightExtra; before that it
                // stays white.
                if (seconds <= 30) {
                    txtTimer.setTextColor(
                        ContextCompat.getColor(
                            mContext,
                            R.color.colorPrimaryLightExtra
                        )
                    )
                } else {
                    txtTimer.setTextColor(ContextCompat.getColor(mContext, R.color.white))
                }
            }
        }
    }

    /**
     * Ticks every 1000 ms. The finishCall reference gives the timer a way back into this activity
     * to end the call.
     */
    private fun initCountDownTimer(time: Long) {
        countDownTimer = VideoCallTimer(
            mContext,
            txtTimer, time, 1000,
            ::finishCall
        )
        countDownTimer.start()
    }

    /**
     * setZOrderMediaOverlay(true) draws the local preview above the remote SurfaceView, which
     * shares the screen with it.
     */
    private fun setupLocalVideo() {
        mRtcEngine!!.enableVideo()

        val surfaceView = RtcEngine.CreateRendererView(mContext)
        surfaceView.setZOrderMediaOverlay(true)
        addLocalView(surfaceView)
        mRtcEngine!!.setupLocalVideo(
            VideoCanvas(
                surfaceView,
                VideoCanvas.RENDER_MODE_HIDDEN,
                customerUid
            )
        )
    }

    private fun initViews() {

        tvCoins = findViewById(R.id.tvCoins)
        tvArtistName = findViewById(R.id.tvArtistName)
        remoteView = findViewById(R.id.remoteView)
        localView = findViewById(R.id.localView)
        txtTimer = findViewById(R.id.txtTimer)

        btnVoice = findViewById(R.id.btnVoice)
        btnMute = findViewById(R.id.btnMute)
        btnSwitchCamera = findViewById(R.id.btnSwitchCamera)
        btnEndCall = findViewById(R.id.btnEndCall)

        // getInstance() is forced non-null, so SingletonUserInfo must already hold an instance
        // when this screen opens.
        tvCoins.text = SingletonUserInfo.getInstance()!!.walletBalance
    }

    /**
     * Only wired after the engine exists, because the button handlers call mRtcEngine!!.
     */
    private fun setListeners() {
        btnEndCall.setOnClickListener(this)
        btnMute.setOnClickListener(this)
        btnSwitchCamera.setOnClickListener(this)
        btnVoice.setOnClickListener(this)
    }

    /**
     * Returns true only if the permission is already granted. Otherwise it starts a request and
     * returns false, and the answer arrives later through onRequestPermissionsResult.
     */
    private fun checkSelfPermission(permission: String, requestCode: Int): Boolean {
        Log.i("Log", "checkSelfPermission $permission $requestCode")
        if (ContextCompat.checkSelfPermission(
                this,
                permission
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Only this permission is requested under its code, so grantResults[0], the one the
            // result handler reads, is its answer.
            ActivityCompat.requestPermissions(this, arrayOf(permission), requestCode)
            return false
        }
        return true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // getOrNull is used because an interrupted request delivers an empty grantResults.
        Log.i(LOG_TAG, "onRequestPermissionsResult " + grantResults.getOrNull(0) + " " + requestCode)

        when (requestCode) {
            // A step whose permission was granted before goes on to the next step at once.
            PERMISSION_REQ_ID_RECORD_AUDIO -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Example: audio and camera are granted but read storage is not. onCreate then
                    // requests READ with code 24. A grant there checks WRITE, and if WRITE is
                    // already held, this method calls itself with code 25 and a granted result,
                    // which starts the call.
                    if (checkSelfPermission(
                        Manifest.permission.CAMERA,
                        PERMISSION_REQ_ID_CAMERA
                    )) onRequestPermissionsResult(PERMISSION_REQ_ID_CAMERA, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
                } else {
                    showLongToast("No permission for " + Manifest.permission.RECORD_AUDIO)
                    finish()
                }
            }
            PERMISSION_REQ_ID_CAMERA -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (checkSelfPermission(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        PERMISSION_REQ_ID_READ
                    )) onRequestPermissionsResult(PERMISSION_REQ_ID_READ, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_GRANTED))
                } else {
                    showLongToast("No permission for " + Manifest.permission.CAMERA)
                    finish()
                }
            }
            PERMISSION_REQ_ID_READ -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (checkSelfPermission(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        PERMISSION_REQ_ID_WRITE
                    )) onRequestPermissionsResult(PERMISSION_REQ_ID_WRITE, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_GRANTED))
                } else {
                    showLongToast("No permission for " + Manifest.permission.READ_EXTERNAL_STORAGE)
                    finish()
                }
            }
            // Last link of the permission chain. Only here, once every step is granted, are the
            // engine started and the buttons wired.
            PERMISSION_REQ_ID_WRITE -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The same start sequence as the all-granted path in onCreate.
                    initAgoraEngineAndJoinChannel()
                    setListeners()
                } else {
                    showLongToast("No permission for " + Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    finish()
                }
            }
        }
    }

    /**
     * Uses the application context, because each caller calls finish() right after showing the
     * toast.
     */
    private fun showLongToast(message: String) {
        runOnUiThread(object : Runnable {
            override fun run() {
                Toast.makeText(applicationContext, message, Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Views are removed before finishVideoCall, which does nothing further if the engine is
     * already gone.
     */
    fun onRemoteUserLeft() {
        remoteView.removeAllViews()
        finishVideoCall()
    }

    /**
     * True when remoteView has no children at all.
     */
    fun checkRemoteViewIsEmpty(): Boolean {
        return remoteView.childCount < 1
    }

    /**
     * A placeholder still in the container is removed before the surface goes in (see
     * setupRemoteVideo).
     */
    fun addRemoteView(surfaceView: SurfaceView) {
        if (!checkRemoteViewIsEmpty()) {
            remoteView.removeAllViews()
        }
        remoteView.addView(surfaceView)
    }

    /**
     * Nothing is removed first, so onLocalVideoMuteClicked relies on the local surface being child
     * 0.
     */
    fun addLocalView(surfaceView: SurfaceView) {
        localView.addView(surfaceView)
    }

    /**
     * Consumes down and double-tap events and declines single taps.
     */
    class RemoteViewGestureDetector(var context: Context) :
        GestureDetector.SimpleOnGestureListener() {

        override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
            return false
        }

        override fun onSingleTapUp(e: MotionEvent?): Boolean {
            return false
        }

        /**
         * Returning true from onDown lets the detector keep receiving the events that follow, so
         * double taps can be recognised.
         */
        override fun onDown(e: MotionEvent?): Boolean {
            return true
        }

        override fun onDoubleTap(e: MotionEvent?): Boolean {
            return true
        }

        override fun onDoubleTapEvent(e: MotionEvent?): Boolean {
            return true
        }

    }

    /**
     * Buttons are matched by id against the bound views. Any other view is ignored.
     */
    override fun onClick(view: View) {
        val viewId = view.id
        if (viewId == btnEndCall.id) {
            finishVideoCall()
        } else if (viewId == btnMute.id) {
            onLocalAudioMuteClicked(view)
        } else if (viewId == btnSwitchCamera.id) {
            onSwitchCameraClicked()
        } else if (viewId == btnVoice.id) {
            onLocalVideoMuteClicked(view)
        }
    }

    /**
     * The selected state doubles as the "video off" flag. Selecting tints the icon with
     * disable_red and stops sending local video.
     */
    fun onLocalVideoMuteClicked(view: View) {
        val iv = view as ImageView
        if (iv.isSelected) {
            iv.isSelected = false
            iv.clearColorFilter()
        } else {
            iv.isSelected = true
            iv.setColorFilter(
                resources.getColor(R.color.disable_red),
                PorterDuff.Mode.MULTIPLY
            )
        }
        onStopLocalVideo(iv.isSelected)
        // Hiding the preview and dropping it from the overlay layer leaves the remote video fully
        // visible while the camera is off.
        val surfaceView = localView.getChildAt(0) as SurfaceView

        surfaceView.setZOrderMediaOverlay(!iv.isSelected)
        surfaceView.visibility = if (iv.isSelected) View.GONE else View.VISIBLE
    }

    /**
     * Same toggle as the video button, with selected meaning the microphone is muted.
     */
    fun onLocalAudioMuteClicked(view: View) {
        val iv = view as ImageView
        if (iv.isSelected) {
            iv.isSelected = false
            iv.clearColorFilter()
        } else {
            iv.isSelected = true
            iv.setColorFilter(
                resources.getColor(R.color.disable_red),
                PorterDuff.Mode.MULTIPLY
            )
        }
        onMuteAudio(iv.isSelected)
    }

    /**
     * Does nothing when the engine was never created or was already torn down, so the timer, the
     * remote-leave callback, the button and the back dialog can all reach it without repeating
     * teardown.
     */
    private fun finishVideoCall() {
        if (mRtcEngine != null) {
            // The channel is left before destroy, and mRtcEngine is cleared so that later calls
            // skip this block.
            mRtcEngine!!.leaveChannel();
            RtcEngine.destroy();
            mRtcEngine = null
            // A call ended early stops its countdown too.
            if (::countDownTimer.isInitialized) countDownTimer.cancel()

            // Feedback opens for the same privateCallObj, and finish() then removes the call
            // screen from the back stack.
            VcFeedbackActivity.Launch(mContext, privateCallObj)
            finish()
        }
    }

    /**
     * Back never leaves directly: only "Yes" ends the call, and the non-cancelable dialog forces a
     * choice.
     */
    override fun onBackPressed() {
        AlertDialog.Builder(mContext)
            .setMessage("Are you sure you want to exit from call?")
            .setCancelable(false)
            .setPositiveButton(
                "Yes",
                DialogInterface.OnClickListener { di, i ->
                    finishVideoCall()
                })
            .setNegativeButton("CANCEL", null)
            .show();
    }
}
