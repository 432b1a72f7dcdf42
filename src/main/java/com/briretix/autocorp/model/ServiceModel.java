/*
 * Holds one bookable service and carries it across a parcel. writeToParcel and the Parcel
 * constructor move the five strings, the item list and the selected flag in one fixed order, and
 * CREATOR rebuilds instances from that stream. getList puts an empty list in place of a null one,
 * and writeToParcel goes through it, so a parcel never carries a null list.
 */
package com.briretix.autocorp.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A bookable service, passed to ServiceDetailActivity as the Parcelable extra "model". price is
 * the rate as text (for example "1350.00") and duration the estimated time in minutes.
 */
public class ServiceModel implements Parcelable {
    String id,
            name,
            price,
            duration,
            image;
    List<ServiceItemModel> list;
    /**
     * The public constructor leaves this false; only setSelected or a parcel read changes it.
     */
    boolean selected;

    public ServiceModel(String id, String name, String price, String duration, String image, List<ServiceItemModel> list) {
        this.id = id;
        this.name = name;
        this.price = price;
        this.duration = duration;
        this.image = image;
        this.list = list;
    }

    protected ServiceModel(Parcel in) {
        id = in.readString();
        name = in.readString();
        price = in.readString();
        duration = in.readString();
        image = in.readString();
        // This relies on writeToParcel writing the typed list right after image; reading the
        // fields in any other order would shift every later value.
        list = in.createTypedArrayList(ServiceItemModel.CREATOR);
        // Any non-zero byte reads as true, matching the 1 or 0 written below.
        selected = in.readByte() != 0;
    }

    public static final Creator<ServiceModel> CREATOR = new Creator<ServiceModel>() {
        @Override
        public ServiceModel createFromParcel(Parcel in) {
            return new ServiceModel(in);
        }

        @Override
        public ServiceModel[] newArray(int size) {
            return new ServiceModel[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getDuration() {
        return duration;
    }

    public String getImage() {
        return image;
    }

    /**
     * A model built with a null list comes back from a parcel with an empty one.
     */
    public List<ServiceItemModel> getList() {
        if (list == null) {
            list = new ArrayList<>();
        }
        // The field itself is returned, so a caller that adds to or removes from this list changes
        // this model.
        return list;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeString(price);
        parcel.writeString(duration);
        parcel.writeString(image);
        parcel.writeTypedList(getList());
        parcel.writeByte((byte) (selected ? 1 : 0));
    }
}
