/*
 * Binds a play/pause Button to one remote audio file, cached at a local path built from the url's
 * last segment. A click plays, pauses or resumes that local file, downloading it first when it is
 * missing. While the button is attached, it is registered on the default EventBus, and its
 * selected state follows AudioPlayer notifications. Detaching the button unregisters it and stops
 * playback.
 */
package com.zalletra.content;

import android.os.Build;
import android.view.View;
import android.widget.Button;

import com.renleren.common.utils.AudioPlayer;
import com.renleren.common.utils.CodeUtils;
import com.renleren.common.utils.FileDownloader;
import com.renleren.common.utils.UrlUtils;

import de.greenrobot.event.EventBus;

import java.io.File;

import pt.beware.RouteCore.Utils;

public class AudioButton implements View.OnAttachStateChangeListener, View.OnClickListener {
	private Button button;
	private File audioFile;
	private String audioUrl;

	public AudioButton(Button playPauseButton, String audioUrl) {
		button = playPauseButton;
		String lastSegmentOfURL = UrlUtils.getLastSegmentOfURL(audioUrl);
		audioFile = Utils.getFullPath(lastSegmentOfURL);
		this.audioUrl = audioUrl;

		File file = AudioPlayer.getCurrentFile();
		// The initial selected state is true only when the player is already playing this same
		// file.
		if (AudioPlayer.isPlaying() && CodeUtils.equals(file, audioFile)) button.setSelected(true);

		// When the button is already attached, the attach callback will not fire for it, so
		// registration happens here. Checking attachment needs KitKat; on older versions
		// registration waits for the next attach.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && playPauseButton.isAttachedToWindow()) {
			onViewAttachedToWindow(playPauseButton);
		}
		playPauseButton.addOnAttachStateChangeListener(this);

		this.button.setOnClickListener(this);
	}

	@Override
	public void onViewAttachedToWindow(View v) {
		EventBus.getDefault().register(this);
	}

	@Override
	public void onViewDetachedFromWindow(View v) {
		EventBus.getDefault().unregister(this);
		AudioPlayer.stop();
	}

	public void onEventMainThread(AudioPlayer.AudioPlayerNotification n) {
		// Selected only for a PLAY notification about this file; a pause, a stop, or any other
		// file deselects it.
		button.setSelected(CodeUtils.equals(n.file, audioFile) && n.status == AudioPlayer.AudioPlayerNotification.Status.PLAY);
	}


	@Override public void onClick(View v) {
		if (audioFile.exists()) {
			AudioPlayer.playOrPauseOrResumeFile(audioFile);
		} else {
			// If the file is missing, it is downloaded to the cache path first. A failure shows
			// its message as a toast; a success starts playback.
			FileDownloader.downloadTask(new FileDownloader.Download(audioUrl, audioFile)).continueWith(task -> {
				if (task.isFaulted()) {
					CodeUtils.toast(task.getError().getMessage());
				} else {
					AudioPlayer.playOrPauseOrResumeFile(audioFile);
				}
				return null;
			});
		}
	}
}
