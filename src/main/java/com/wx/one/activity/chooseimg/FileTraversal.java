package com.wx.one.activity.chooseimg;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One folder of pictures on the device: its name and its pictures' paths.
 */
public class FileTraversal implements Parcelable {
    public String folderName;
    public List<String> files = new ArrayList<String>();

    public FileTraversal() {
    }

    protected FileTraversal(Parcel in) {
        folderName = in.readString();
        in.readStringList(files);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(folderName);
        dest.writeStringList(files);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FileTraversal> CREATOR = new Creator<FileTraversal>() {
        @Override
        public FileTraversal createFromParcel(Parcel in) {
            return new FileTraversal(in);
        }

        @Override
        public FileTraversal[] newArray(int size) {
            return new FileTraversal[size];
        }
    };
}
