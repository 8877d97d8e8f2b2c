/*
 * Describes one video of an album: its ids, name, position, duration, subtitle paths, fee flags,
 * category and playlist ids, and a set of stream URLs at several quality levels. It is identified
 * by the pair of videoID and albumID and can be sent through a Parcel, with writeToParcel and the
 * Parcel constructor mirroring each other field by field.
 */
package com.google.android.exoplayer2.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class HttpVideo implements Parcelable {
    public int albumID;
    public int videoID;
    public String name;
    public int index;
    public String subtitleEng;
    public String subtitleChsEng;
    public String subtitleChs;
    public int duration;

    public String urlBlue;
    public String urlHigh;
    public String urlHighNS;
    public String urlNor;
    public String urlNorNS;
    public String urlOrig;
    public String urlOrigNS;
    public String urlSuper;
    public String urlSuperNS;
    public String urlHighNSFianl;
    public String urlNorNSFianl;
    public String urlOrigNSFianl;
    public String urlSuperNSFianl;
    public String urlVR;
    public int needFee;

    public int tvOttIsFee;
    public int tvSetIsFee;
    public int categoryCode;
    public int playlistID;
    public int categoryID;

    public HttpVideo() {
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        HttpVideo httpVideo = (HttpVideo) obj;

        // Both ids must match; the same videoID under a different albumID is a different video.
        // Other fields, including URLs and fee flags, are ignored.
        if (videoID != httpVideo.videoID) return false;
        return albumID == httpVideo.albumID;
    }

    @Override
    public int hashCode() {
        // Combines the same two ids that equals compares, so equal videos hash equally. Example:
        // videoID 2 and albumID 5 give 31 * 2 + 5 = 67; large ids simply wrap in int arithmetic.
        int result = videoID;
        result = 31 * result + albumID;
        return result;
    }

    @Override
    public String toString() {
        // The category, playlist and TV fee fields are not included in this text.
        return "HttpVideo{" +
                "albumID=" + albumID +
                ", videoID=" + videoID +
                ", name='" + name + '\'' +
                ", index=" + index +
                ", subtitleEng='" + subtitleEng + '\'' +
                ", subtitleChsEng='" + subtitleChsEng + '\'' +
                ", subtitleChs='" + subtitleChs + '\'' +
                ", duration=" + duration +
                ", urlBlue='" + urlBlue + '\'' +
                ", urlHigh='" + urlHigh + '\'' +
                ", urlHighNS='" + urlHighNS + '\'' +
                ", urlNor='" + urlNor + '\'' +
                ", urlNorNS='" + urlNorNS + '\'' +
                ", urlOrig='" + urlOrig + '\'' +
                ", urlOrigNS='" + urlOrigNS + '\'' +
                ", urlSuper='" + urlSuper + '\'' +
                ", urlSuperNS='" + urlSuperNS + '\'' +
                ", urlHighNSFianl='" + urlHighNSFianl + '\'' +
                ", urlNorNSFianl='" + urlNorNSFianl + '\'' +
                ", urlOrigNSFianl='" + urlOrigNSFianl + '\'' +
                ", urlSuperNSFianl='" + urlSuperNSFianl + '\'' +
                ", urlVR='" + urlVR + '\'' +
                ", needFee=" + needFee +
                '}';
    }

    /**
     * 内容接口描述.
     *
     * @return 0
     */
    public int describeContents() {
        return 0;
    }

    /**
     * 保存类中的对象到Parcel中.
     *
     * @param dest  Parcel
     * @param flags flags
     */
    public void writeToParcel(Parcel dest, int flags) {
        // The sequence here, not the declaration order, defines the Parcel layout: videoID comes
        // first and albumID thirteenth. The Parcel constructor must read the same types in the
        // same order, because a Parcel carries no field names and a shift would misassign every
        // later value.
        dest.writeInt(videoID);
        dest.writeInt(playlistID);
        dest.writeInt(tvOttIsFee);
        dest.writeInt(tvSetIsFee);
        dest.writeInt(categoryCode);
        dest.writeInt(categoryID);
        dest.writeString(name);
        dest.writeInt(index);
        dest.writeString(subtitleEng);
        dest.writeString(subtitleChsEng);
        dest.writeString(subtitleChs);
        dest.writeInt(duration);
        dest.writeInt(albumID);
        // The fourteen URL strings follow in a fixed order that the reader repeats one for one; a
        // null URL is written and read back as null.
        dest.writeString(urlBlue);
        dest.writeString(urlHigh);
        dest.writeString(urlHighNS);
        dest.writeString(urlNor);
        dest.writeString(urlNorNS);
        dest.writeString(urlOrig);
        dest.writeString(urlOrigNS);
        dest.writeString(urlSuper);
        dest.writeString(urlSuperNS);
        dest.writeString(urlHighNSFianl);
        dest.writeString(urlNorNSFianl);
        dest.writeString(urlOrigNSFianl);
        dest.writeString(urlSuperNSFianl);
        dest.writeString(urlVR);
        dest.writeInt(needFee);
    }

    /**
     * 从Parcel中读出对象.
     */
    public static final Creator<HttpVideo> CREATOR = new Creator<HttpVideo>() {
        // Unparcelling goes through the public Parcel constructor below, which must stay in step
        // with writeToParcel.
        public HttpVideo createFromParcel(Parcel in) {
            return new HttpVideo(in);
        }

        public HttpVideo[] newArray(int size) {
            return new HttpVideo[size];
        }
    };

    // constructor
    public HttpVideo(Parcel in) {
        // Reads back in exactly writeToParcel's order, ints with readInt and strings with
        // readString, so types must also match position by position.
        videoID = in.readInt();
        playlistID = in.readInt();
        tvOttIsFee = in.readInt();
        tvSetIsFee = in.readInt();
        categoryCode = in.readInt();
        categoryID = in.readInt();
        name = in.readString();
        index = in.readInt();
        subtitleEng = in.readString();
        subtitleChsEng = in.readString();
        subtitleChs = in.readString();
        duration = in.readInt();
        albumID = in.readInt();
        urlBlue = in.readString();
        urlHigh = in.readString();
        urlHighNS = in.readString();
        urlNor = in.readString();
        urlNorNS = in.readString();
        urlOrig = in.readString();
        urlOrigNS = in.readString();
        urlSuper = in.readString();
        urlSuperNS = in.readString();
        urlHighNSFianl = in.readString();
        urlNorNSFianl = in.readString();
        urlOrigNSFianl = in.readString();
        urlSuperNSFianl = in.readString();
        urlVR = in.readString();
        needFee = in.readInt();
    }
}
