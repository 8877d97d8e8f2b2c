/*
 * Holds one translation lookup: the query text, its language pair, the raw response in retAll and,
 * once a subclass has parsed it, the display text in showText, plus the ids of the file, sentence
 * and database row it belongs to. getInstance picks the parser subclass for a language pair, a
 * caller fills retAll and calls parse, and the object can then be passed through a Parcel or
 * compared by query and languages.
 */
package com.google.android.exoplayer2.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.exoplayer2.util.Logger;

public class FanyiResult implements Parcelable {
    public String query;
    public String from;
    public String toLang;
    public String retAll;

    public int hostFileID;
    public int hostFileType;
    public int dbID;
    public int belongSentencesID;
    public boolean isWord = true;

    public boolean stared = true;
    public String showText;
    public String videoCapturePath;
    public String time;

    public FanyiResult() {
    }

    /**
     * Only the exact pair "en" to "zh" is supported; any other pair, including null arguments,
     * returns null, so callers must check the result before calling parse.
     */
    public static FanyiResult getInstance(String from, String to) {
        if ("en".equals(from) && "zh".equals(to)) {
            return new FanyiResultFromEnToZh();
        }

        return null;
    }

    /**
     * The base type cannot interpret retAll and reports failure; subclasses override this to fill
     * showText and return true only when a usable translation was found.
     */
    public boolean parse() {
        return false;
    }

    @Override
    public String toString() {
        return "FanyiResult{" +
                "query='" + query + '\'' +
                ", from='" + from + '\'' +
                ", toLang='" + toLang + '\'' +
                ", retAll='" + retAll + '\'' +
                ", hostFileID=" + hostFileID +
                ", hostFileType=" + hostFileType +
                ", dbID=" + dbID +
                ", belongSentencesID=" + belongSentencesID +
                ", isWord=" + isWord +
                ", stared=" + stared +
                ", showText='" + showText + '\'' +
                ", videoCapturePath='" + videoCapturePath + '\'' +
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
        // Write order is the wire format: the Parcel constructor reads the same four strings, four
        // ints, two flag bytes and three strings in the same sequence, so adding or moving a field
        // means changing both places together.
        dest.writeString(query);
        dest.writeString(from);
        dest.writeString(toLang);
        dest.writeString(retAll);

        dest.writeInt(hostFileID);
        dest.writeInt(hostFileType);
        dest.writeInt(dbID);
        dest.writeInt(belongSentencesID);

        // Booleans go out as one byte each, 1 for true and 0 for false; the reader treats any
        // nonzero byte as true.
        dest.writeByte((byte) (isWord ? 1 : 0));
        dest.writeByte((byte) (stared ? 1 : 0));
        dest.writeString(showText);
        dest.writeString(videoCapturePath);
        dest.writeString(time);
    }

    /**
     * 从Parcel中读出对象.
     */
    public static final Creator<FanyiResult> CREATOR = new Creator<FanyiResult>() {
        public FanyiResult createFromParcel(Parcel in) {
            return new FanyiResult(in);
        }

        public FanyiResult[] newArray(int size) {
            return new FanyiResult[size];
        }
    };

    // constructor
    protected FanyiResult(Parcel in) {
        query = in.readString();
        from = in.readString();
        toLang = in.readString();
        retAll = in.readString();

        hostFileID = in.readInt();
        hostFileType = in.readInt();
        dbID = in.readInt();
        belongSentencesID = in.readInt();

        isWord = in.readByte() != 0;
        stared = in.readByte() != 0;
        showText = in.readString();
        videoCapturePath = in.readString();
        time = in.readString();
    }

    @Override
    public boolean equals(Object obj) {
        Logger.debug("equals in "+getClass()+", "+(obj == null ? null : obj.getClass()));

        if (this == obj) return true;
        // Comparing runtime classes means a FanyiResult and a FanyiResultFromEnToZh with identical
        // query and languages are never equal.
        if (obj == null || getClass() != obj.getClass()) return false;

        FanyiResult that = (FanyiResult) obj;

        Logger.debug("mine:"+this.query +", "+this.from +", "+this.toLang);
        Logger.debug("othre:"+that.query +", "+that.from +", "+that.toLang);

        // Unset fields are equal only to unset fields.
        if (!TextUtils.equals(query, that.query)) return false;
        // Only query, from and toLang decide equality: two lookups of "run" from "en" to "zh"
        // match even when their showText, ids or flags differ.
        if (!TextUtils.equals(from, that.from)) return false;
        return TextUtils.equals(toLang, that.toLang);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal objects hash equally; unset fields hash
        // as 0.
        int result = query == null ? 0 : query.hashCode();
        result = 31 * result + (from == null ? 0 : from.hashCode());
        result = 31 * result + (toLang == null ? 0 : toLang.hashCode());
        return result;
    }
}
