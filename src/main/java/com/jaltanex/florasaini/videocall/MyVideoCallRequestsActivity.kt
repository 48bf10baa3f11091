/*
 * Runs the screen listing the user's video call requests. onCreate inflates the layout, hooks the
 * back arrow, puts FragmentVcRequestList into the contentFragment container and then observes
 * VcRequestVm's reschedule network state. A successful reschedule closes the reschedule dialog and
 * has the fragment reload its list. A failure shows an alert with the server's message, or a
 * generic one. The dialog is shown and looked up under the same tag, the activity's simple class
 * name, so it can still be found after the activity is recreated.
 */
package com.jaltanex.florasaini.videocall

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.jaltanex.florasaini.R
import com.jaltanex.florasaini.models.ContentDetailsPojo
import com.jaltanex.florasaini.utils.NetworkState
import com.jaltanex.florasaini.utils.Status
import com.jaltanex.florasaini.utils.Utils

class MyVideoCallRequestsActivity : AppCompatActivity() {

    /**
     * Created with the activity and kept in a field so the SUCCESS branch can call updateList on
     * the same instance that was added to the container.
     */
    var fragmentVcRequest: FragmentVcRequestList = FragmentVcRequestList()
    /**
     * Set only by showRescheduleDialog; after recreation it is null until dismissRescheduleDialog
     * finds the restored dialog by tag.
     */
    private var dialogRescheduleVc: DialogRescheduleVc? = null
    private lateinit var ivBackArrow: ImageView
    private lateinit var vcRequestVm: VcRequestVm

    companion object {
        @JvmStatic
        fun launch(callingActivity: Activity) {

            // No extras are added, because the screen needs no arguments.
            val intent = Intent(callingActivity, MyVideoCallRequestsActivity::class.java)

            callingActivity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_video_call_requests)
        initViews()
        // Begin the transaction
        val transaction = supportFragmentManager.beginTransaction()
        // This runs on every onCreate, including recreation, and replace removes whatever fragment
        // is already in the container, so the container ends up holding the instance this field
        // points to.
        transaction.replace(R.id.contentFragment, fragmentVcRequest, fragmentVcRequest.javaClass.simpleName).commit()

        // The ViewModel is scoped to this activity, so it survives configuration changes, and
        // anything that asks this activity for VcRequestVm gets the same instance.
        vcRequestVm = ViewModelProviders.of(this@MyVideoCallRequestsActivity).get(VcRequestVm::class.java)

        // Tied to this activity's lifecycle, so callbacks arrive only while it is started and the
        // observer is removed when it is destroyed.
        vcRequestVm.resheduleNetworkState.observe(this, object : Observer<NetworkState> {
            override fun onChanged(networkState: NetworkState) {
                // RUNNING is deliberately ignored, so no progress is shown here.
                if (networkState.status == Status.RUNNING) {

                } else if (networkState.status == Status.FAILED) {

                    val tag = "info_message"
                    val message: String
                    // A null or empty detailMsg falls back to the generic string.
                    message = if (TextUtils.isEmpty(networkState.detailMsg)) {
                        getString(R.string.str_something_wrong)
                    } else {
                        networkState.detailMsg
                    }
                    Utils.showMessageInAlertDialog(tag, this@MyVideoCallRequestsActivity, "", message, false, true)

                } else if (networkState.status == Status.SUCCESS) {
                    // The dialog is dismissed before the list is refreshed, so the rescheduled
                    // request appears once the dialog is gone.
                    dismissRescheduleDialog()
                    fragmentVcRequest.updateList()
                }
            }
        })

    }

    private fun initViews() {

        ivBackArrow = findViewById(com.florasaini.R.id.iv_back_arrow)

        // The back arrow acts the same as the system back button.
        ivBackArrow.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })


    }

    /**
     * Returns true only when camera and both storage permissions are granted, plus the microphone
     * when requestCode is 1564. Otherwise it requests the missing ones with requestCode and
     * returns false, and the answer comes back through onRequestPermissionsResult. Example: camera
     * granted, storage and microphone denied, requestCode 1564, so it requests WRITE, READ and
     * RECORD_AUDIO and returns false.
     */
    fun checkAndRequestPermissions(requestCode: Int): Boolean {
        val permissionCamera = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
        val writeStoragePermission = ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val readStoragePermission = ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.READ_EXTERNAL_STORAGE)

        val micPermission = ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.RECORD_AUDIO)


        val listPermissionsNeeded = ArrayList<String>()


        if (permissionCamera != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.CAMERA)
        }
        if (writeStoragePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if (readStoragePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        // The microphone is checked only for requestCode 1564; other codes skip it.
        if (requestCode == 1564 && micPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.RECORD_AUDIO)
        }


        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toTypedArray(), requestCode)
            return false
        }
        return true
    }


    /**
     * Each call makes a new dialog and overwrites the field, and it uses the tag that
     * dismissRescheduleDialog searches for.
     */
    fun showRescheduleDialog(bucketInnerContent: ContentDetailsPojo) {
        dialogRescheduleVc = DialogRescheduleVc(bucketInnerContent)
        dialogRescheduleVc!!.show(supportFragmentManager, MyVideoCallRequestsActivity::class.java.simpleName)
    }


    /**
     * Does nothing when no dialog has been shown yet. A dialog the system restored after a
     * rotation is found by its tag.
     */
    private fun dismissRescheduleDialog() {
        if (dialogRescheduleVc == null) {
            dialogRescheduleVc = supportFragmentManager.findFragmentByTag(MyVideoCallRequestsActivity::class.java.simpleName) as DialogRescheduleVc?
        }
        if (dialogRescheduleVc != null) {
            dialogRescheduleVc!!.dismiss()
        }
    }

}
