/*
 * Describes one album: cover, name, description, video count, fee flag and, when loaded, its list
 * of HttpVideo entries. Albums are identified by id alone, and the whole object, including the
 * nested videos, can travel through a Parcel.
 */
package com.google.android.exoplayer2.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class HttpVideoAlbum implements Parcelable {
    public String cover;
    public int id;
    public String name;
    public int videoCount;
    public boolean needFee;
    public String desc;
    public ArrayList<HttpVideo> videos;

    public HttpVideoAlbum() {
    }

    /**
     * videos stays null here, and videoCount is stored as given rather than derived from any list.
     */
    public HttpVideoAlbum(String cover, String desc, int id, String name, boolean needFee, int videoCount) {
        this.cover = cover;
        this.desc = desc;
        this.id = id;
        this.name = name;
        this.needFee = needFee;
        this.videoCount = videoCount;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        HttpVideoAlbum that = (HttpVideoAlbum) obj;

        // Only id counts, so two copies of album 3 with different names or video lists are equal
        // and both hash to 3.
        return id == that.id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return "HttpVideoAlbum{" +
                "cover='" + cover + '\'' +
                ", id=" + id +
                ", name='" + name + '\'' +
                ", videoCount=" + videoCount +
                ", needFee=" + needFee +
                ", desc='" + desc + '\'' +
                ", videos=" + videos +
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
        // The reader below repeats this order; the fee flag goes out as a 1 or 0 byte.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(cover);
        dest.writeInt(videoCount);
        dest.writeByte((byte) (needFee ? 1 : 0));
        dest.writeString(desc);
        // writeTypedList writes each HttpVideo through its own writeToParcel, so changes to
        // HttpVideo's layout carry into this one; a null list is read back as null by
        // createTypedArrayList.
        dest.writeTypedList(videos);
    }

    /**
     * 从Parcel中读出对象.
     */
    public static final Creator<HttpVideoAlbum> CREATOR = new Creator<HttpVideoAlbum>() {
        public HttpVideoAlbum createFromParcel(Parcel in) {
            return new HttpVideoAlbum(in);
        }

        public HttpVideoAlbum[] newArray(int size) {
            return new HttpVideoAlbum[size];
        }
    };

    // constructor
    protected HttpVideoAlbum(Parcel in) {
        id = in.readInt();
        name = in.readString();
        cover = in.readString();
        videoCount = in.readInt();
        needFee = in.readByte() != 0;
        desc = in.readString();
        videos = in.createTypedArrayList(HttpVideo.CREATOR);
    }
}
