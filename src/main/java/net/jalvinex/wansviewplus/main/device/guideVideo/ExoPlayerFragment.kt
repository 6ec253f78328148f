/*
 * Plays the bundled guide video from a raw resource in an ExoPlayer, adds one SRT subtitle track
 * chosen from the current language, and shows a cover image until playback starts. onCreate reads
 * the fullscreen flag from the arguments. onCreateView inflates the layout and finds the cover and
 * fullscreen button inside the player view. onViewCreated then builds the player if it does not
 * exist yet, attaches it, and sets the media item. Pausing or calling stopVideo stops and rewinds
 * playback, while the player is released only in onDestroy. The fullscreen button only swaps its
 * icon and calls callbacks that the host assigns, so the host decides what fullscreen means.
 */
package net.jalvinex.wansviewplus.main.device.guideVideo

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.google.android.exoplayer2.C.SELECTION_FLAG_DEFAULT
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import com.google.android.exoplayer2.util.MimeTypes
import net.jalvinex.septekon.R
import net.jalvinex.wansviewplus.databinding.FragmentExoPlayerBinding
import net.jalvinex.wansviewplus.main.application.WVFragment
import net.jalvinex.wansviewplus.support.tools.Logger
import net.jalvinex.wansviewplus.support.utils.LocaleUtils

class ExoPlayerFragment : WVFragment(), Player.Listener {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun newInstance(enableFullscreen: Boolean = false) = ExoPlayerFragment().also {
            it.arguments = Bundle().also {
                it.putBoolean("enableFullscreen", enableFullscreen)
            }
        }
    }

    private lateinit var mBinding: FragmentExoPlayerBinding

    /**
     * Both views sit inside the player view's own layout, so they stay null until onCreateView
     * looks them up; every use goes through a safe call.
     */
    private var coverImage: ImageView? = null

    private var fullscreenButton: ImageView? = null

    /**
     * Created lazily in onViewCreated and reused while it is non-null; onDestroy releases it and
     * sets it back to null.
     */
    private var player: SimpleExoPlayer? = null

    private var fullscreenEnabled = false

    /**
     * Starts false, so the first click on the fullscreen button enters fullscreen and the next
     * click leaves it.
     */
    private var isFullscreen = false

    /**
     * Set by the host before the button is clicked; if either is null, a click still flips the
     * icon and the state but notifies no one.
     */
    var fullscreenCallback: (() -> Unit)? = null

    var exitFullscreenCallback: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.also {
            fullscreenEnabled = it.getBoolean("enableFullscreen")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mBinding = FragmentExoPlayerBinding.inflate(
            inflater,
            container,
            false
        )
        coverImage = mBinding.playerView.findViewById<ImageView>(R.id.image_cover)
        fullscreenButton = mBinding.playerView.findViewById(R.id.exo_fullscreen)
        mBinding.lifecycleOwner = this
        return mBinding.root
    }

    override fun onPause() {
        super.onPause()
        Logger.log("ExoPlayerFragment", "onPause---stop")
        // Stopping and then seeking to the default position means the next playback starts from
        // the beginning, not from where the user paused.
        player?.stop()
        player?.seekToDefaultPosition();
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.log("ExoPlayerFragment", "onDestroy---release")
        player?.release()
        player = null
    }

    override fun onResume() {
        super.onResume()
        // The cover goes back on screen on every resume and stays there until onIsPlayingChanged
        // reports that playback has started.
        coverImage?.visibility = View.VISIBLE
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        // Only the change to playing hides the cover; a change to not playing leaves it as it is.
        if (isPlaying) {
            coverImage?.visibility = View.GONE
        }
    }

    private fun buildSubtitles(): List<MediaItem.Subtitle> {
        val subtitle: MediaItem.Subtitle
        // "zh" and "zh_HK" both map to the Chinese file, and any code not listed, including
        // unknown ones, falls back to English. For example, "ko" loads subtitle_guide_en.srt, so
        // the returned list always holds exactly one subtitle.
        when(LocaleUtils.getLanguage3()) {
            "zh", "zh_HK" -> {
                subtitle = MediaItem.Subtitle(
                    Uri.parse("asset:///subtitle/subtitle_guide_zh.srt"),
                    MimeTypes.APPLICATION_SUBRIP,
                    "zh",
                    SELECTION_FLAG_DEFAULT
                )
            }
            "ja" -> {
                subtitle = MediaItem.Subtitle(
                    Uri.parse("asset:///subtitle/subtitle_guide_ja.srt"),
                    MimeTypes.APPLICATION_SUBRIP,
                    "ja",
                    SELECTION_FLAG_DEFAULT
                )
            }
            "de" -> {
                subtitle = MediaItem.Subtitle(
                    Uri.parse("asset:///subtitle/subtitle_guide_de.srt"),
                    MimeTypes.APPLICATION_SUBRIP,
                    "de",
                    SELECTION_FLAG_DEFAULT
                )
            }
            "fr" -> {
                subtitle = MediaItem.Subtitle(
                    Uri.parse("asset:///subtitle/subtitle_guide_fr.srt"),
                    MimeTypes.APPLICATION_SUBRIP,
                    "fr",
                    SELECTION_FLAG_DEFAULT
                )
            }
            "es" -> {
                subtitle = MediaItem.Subtitle(
                    Uri.parse("asset:///subtitle/subtitle_guide_es.srt"),
                    MimeTypes.APPLICATION_SUBRIP,
                    "es",
                    SELECTION_FLAG_DEFAULT
                )
            }
            "vi" -> {
                subtitle = MediaItem.Subtitle(
                    Uri.parse("asset:///subtitle/subtitle_guide_vi.srt"),
                    MimeTypes.APPLICATION_SUBRIP,
                    "vi",
                    SELECTION_FLAG_DEFAULT
                )
            }
            "it" -> {
                subtitle = MediaItem.Subtitle(
                    Uri.parse("asset:///subtitle/subtitle_guide_it.srt"),
                    MimeTypes.APPLICATION_SUBRIP,
                    "it",
                    SELECTION_FLAG_DEFAULT
                )
            }
            else -> {
                subtitle = MediaItem.Subtitle(
                    Uri.parse("asset:///subtitle/subtitle_guide_en.srt"),
                    MimeTypes.APPLICATION_SUBRIP,
                    "en",
                    SELECTION_FLAG_DEFAULT
                )
            }

        }

        return listOf(subtitle)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (player == null) {
            player = SimpleExoPlayer.Builder(requireContext())
                .build()
            player!!.addListener(this)
        }
        mBinding.playerView.player = player

        coverImage?.setImageResource(R.mipmap.ic_guide_video_img)

        // The raw resource is opened and closed here only to read the data source's URI string for
        // the media item. A failed open or close is printed to the stack trace, and execution
        // continues.
        val uri = RawResourceDataSource.buildRawResourceUri(R.raw.guide_video)
        val dataSpec = DataSpec(uri)
        val rawResourceDataSource = RawResourceDataSource(requireContext())
        try {
            rawResourceDataSource.open(dataSpec);
        } catch (e: RawResourceDataSource.RawResourceDataSourceException) {
            e.printStackTrace();
        }
        val urlS: String = rawResourceDataSource.uri.toString()
        try {
            rawResourceDataSource.close()
        } catch (e: RawResourceDataSource.RawResourceDataSourceException) {
            e.printStackTrace()
        }

        val subtitles: List<MediaItem.Subtitle> = buildSubtitles()

        val builder = MediaItem.Builder().setUri(urlS)
        if (subtitles.isNotEmpty()) {
            builder.setSubtitles(subtitles)
        }
        player!!.setMediaItem(builder.build())

        // The button is shown and wired to the toggle only when the fragment was created with
        // fullscreen enabled.
        if (fullscreenEnabled) {
            fullscreenButton?.visibility = View.VISIBLE
            fullscreenButton?.setOnClickListener(::onFullscreenButtonClick)
        } else {
            fullscreenButton?.visibility = View.GONE
        }
    }

    /**
     * Each click flips the state. From windowed, the state becomes true, the icon switches to
     * small-screen and fullscreenCallback runs; the next click reverses all three and runs
     * exitFullscreenCallback.
     */
    private fun onFullscreenButtonClick(view: View) {
        if (isFullscreen) {
            isFullscreen = false
            fullscreenButton?.setImageResource(R.mipmap.ic_full_screen_white)
            exitFullscreenCallback?.invoke()
        } else {
            isFullscreen = true
            fullscreenButton?.setImageResource(R.mipmap.ic_small_screen_white)
            fullscreenCallback?.invoke()
        }
    }

    /**
     * Does the same as onPause, but it also shows the cover right away, because no onResume
     * follows to do that.
     */
    fun stopVideo() {
        Logger.log("ExoPlayerFragment", "stopVideo---stop")
        coverImage?.visibility = View.VISIBLE
        player?.stop()
        player?.seekToDefaultPosition();
    }


}
