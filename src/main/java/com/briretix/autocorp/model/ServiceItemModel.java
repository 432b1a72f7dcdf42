package com.briretix.autocorp.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One line of a service: in a service's description a name and its detail, in an order the
 * category name (id), the item name and its net price (detail).
 */
public class ServiceItemModel implements Parcelable {
    String id,
            name,
            detail;

    public ServiceItemModel(String id, String name, String detail) {
        this.id = id;
        this.name = name;
        this.detail = detail;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them.
     */
    protected ServiceItemModel(Parcel in) {
        id = in.readString();
        name = in.readString();
        detail = in.readString();
    }

    public static final Creator<ServiceItemModel> CREATOR = new Creator<ServiceItemModel>() {
        @Override
        public ServiceItemModel createFromParcel(Parcel in) {
            return new ServiceItemModel(in);
        }

        @Override
        public ServiceItemModel[] newArray(int size) {
            return new ServiceItemModel[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDetail() {
        return detail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeString(detail);
    }
}
