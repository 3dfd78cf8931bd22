/*
 * Writes an object into a Parcel after casting it to MediaMetadata, so any other type throws
 * ClassCastException.
 */
package app.core;

import android.media.MediaMetadata;
import android.os.Parcel;

public class MediaMetadataWriter {
    public static void writeMediaMetadata(Object metaData, Parcel dest, int which) {
        ((MediaMetadata) metaData).writeToParcel(dest, which);
    }
}
