package com.google.android.exoplayer2.demo.parcel;

import android.os.Parcel;

import com.google.android.exoplayer2.bean.HttpVideoAlbum;
import com.google.android.exoplayer2.util.Base64;

/**
 * Stores an album as the Base64 text of its marshalled parcel (column ha_data) and reads it back.
 */
public final class AlbumParcelConverter {

    /** A parcel positioned at the start of the stored album, for HttpVideoAlbum.CREATOR. */
    public static Parcel toParcel(String data) {
        byte[] bytes = Base64.decode(data.getBytes());
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        // unmarshall leaves the position at the end, so it is reset for reading. The caller owns
        // the parcel and recycles it.
        parcel.setDataPosition(0);
        return parcel;
    }

    public static String toBytes(HttpVideoAlbum album) {
        Parcel parcel = Parcel.obtain();
        try {
            album.writeToParcel(parcel, 0);
            return Base64.encode(parcel.marshall(), "utf-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            // The text is built before this runs, so nothing reads the parcel after recycling.
            parcel.recycle();
        }
    }
}
