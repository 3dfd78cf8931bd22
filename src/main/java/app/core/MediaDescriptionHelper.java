/*
 * Static helpers take untyped Object arguments and cast them to MediaDescription.Builder or
 * MediaDescription to set or read the media URI; any other argument type throws
 * ClassCastException.
 */
package app.core;

import android.media.MediaDescription;
import android.net.Uri;

public class MediaDescriptionHelper {

    public static class BuilderHelper {
        public static void setMediaUri(Object builder, Uri mediaUri) {
            ((MediaDescription.Builder) builder).setMediaUri(mediaUri);
        }
    }

    public static Uri getMediaUri(Object mediaDescription) {
        return ((MediaDescription) mediaDescription).getMediaUri();
    }
}
