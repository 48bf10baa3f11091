/*
 * Plays a video full screen with a player that lives only between onStart and onStop. onCreate
 * reads the intent extras and loads the cover. onStart builds a fresh player and, when a URL was
 * given, picks a media source by the URL's extension and starts playing. onStop releases the
 * player. Because each start prepares a new player, coming back to the screen plays the video from
 * the beginning.
 */
package com.jaltanex.florasaini.activity

import android.net.Uri
import android.os.Bundle
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.jaltanex.florasaini.R
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

/**
 * Plays the extra VIDEO_URL full screen over its cover image (COVER_IMG), titled VIDEO_NAME. The
 * player is built on start and released on stop.
 */
class ExoplayerView : RazrActivity() {

    private lateinit var playerView: PlayerView
    private var exoPlayer: SimpleExoPlayer? = null
    /**
     * This stays empty when the intent has no VIDEO_URL; a player is still built on start, but
     * nothing is prepared.
     */
    private var videoUrl = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The flag is set before setContentView, so the screen opens without the status bar.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_exoplayer_view)
        playerView = findViewById(R.id.playerView)
        videoUrl = intent.getStringExtra("VIDEO_URL") ?: ""
        findViewById<TextView>(R.id.tv_video_name).text = intent.getStringExtra("VIDEO_NAME")
        val cover = intent.getStringExtra("COVER_IMG")
        // A null or empty cover skips the load and leaves iv_cover as the layout draws it.
        if (!cover.isNullOrEmpty())
            Glide.with(applicationContext).load(cover).placeholder(R.drawable.wardrobe_placeholder)
                .into(findViewById<ImageView>(R.id.iv_cover))
    }

    override fun onStart() {
        super.onStart()
        exoPlayer = ExoPlayerFactory.newSimpleInstance(this, DefaultRenderersFactory(this),
            DefaultTrackSelector(), DefaultLoadControl())
        playerView.player = exoPlayer
        if (videoUrl.isNotEmpty()) play(videoUrl)
    }

    private fun play(url: String) {
        // play relies on onStart having just set exoPlayer; with no player the !! calls below
        // would throw.
        val dataSourceFactory = DefaultDataSourceFactory(this,
            Util.getUserAgent(this, getString(R.string.app_name)), DefaultBandwidthMeter())
        // "…/video.m3u8" is HLS; any other extension goes to the extractor path.
        val mediaSource = if (url.substringAfterLast('.', "") == "m3u8") {
            HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url))
        } else {
            ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url))
        }
        exoPlayer!!.prepare(mediaSource)
        exoPlayer!!.playWhenReady = true
    }

    override fun onStop() {
        super.onStop()
        releasePlayer()
    }

    private fun releasePlayer() {
        exoPlayer?.release()
        // Nulling the field after release means every onStart works on a new player and never on a
        // released one.
        exoPlayer = null
    }
}
