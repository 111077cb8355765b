package pt.beware.RouteCore;

import bolts.Task;

/**
 * Content with multimedia (gallery images, audios) whose Multimedia object may need loading.
 */
public interface ContentMultimedia extends Content, Multimedia.Contains {

    /** Completes with the loaded Multimedia; may load it off the calling thread. */
    Task<Multimedia> getMultimediaTask();

    /** The first gallery image url, or null when there is none. */
    String getFirstGalleryUrl();
}
