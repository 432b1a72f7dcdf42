/*
 * Describes a promo coupon, including how its discount is given, and implements Parcelable so an
 * instance can travel in an Intent extra. CartFragment reads one back with getParcelableExtra and
 * uses discount_type to choose between discount_percent and discount_amount. The parcel
 * constructor and writeToParcel must handle the fields in the same order.
 */
package com.briretix.autocorp.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PromoModel implements Parcelable {
    String id,
            code,
            title,
            description,
            expiry_date,
            image,
            discount_type,
            discount_percent,
            discount_amount;

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding or reordering a
     * field means changing both, or values shift into the wrong fields.
     */
    protected PromoModel(Parcel in) {
        id = in.readString();
        code = in.readString();
        title = in.readString();
        description = in.readString();
        expiry_date = in.readString();
        image = in.readString();
        discount_type = in.readString();
        discount_percent = in.readString();
        discount_amount = in.readString();
    }

    /**
     * Android uses this CREATOR to rebuild instances from a parcel, which is what lets
     * getParcelableExtra return a PromoModel.
     */
    public static final Creator<PromoModel> CREATOR = new Creator<PromoModel>() {
        @Override
        public PromoModel createFromParcel(Parcel in) {
            return new PromoModel(in);
        }

        @Override
        public PromoModel[] newArray(int size) {
            return new PromoModel[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    /**
     * This six-argument form leaves discount_type, discount_percent and discount_amount null;
     * parceling writes those nulls and reads them back as null.
     */
    public PromoModel(String id, String code, String title, String description, String expiry_date, String image) {
        this.id = id;
        this.code = code;
        this.title = title;
        this.description = description;
        this.expiry_date = expiry_date;
        this.image = image;
    }



    public PromoModel(String id, String code, String title, String description, String expiry_date, String image, String discount_type, String discount_percent, String discount_amount) {
        this.id = id;
        this.code = code;
        this.title = title;
        this.description = description;
        this.expiry_date = expiry_date;
        this.image = image;
        this.discount_type = discount_type;
        this.discount_percent = discount_percent;
        this.discount_amount = discount_amount;
    }

    public String getDiscount_type() {
        return discount_type;
    }

    public String getDiscount_percent() {
        return discount_percent;
    }

    public String getDiscount_amount() {
        return discount_amount;
    }

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getExpiry_date() {
        return expiry_date;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(code);
        parcel.writeString(title);
        parcel.writeString(description);
        parcel.writeString(expiry_date);
        parcel.writeString(image);
        parcel.writeString(discount_type);
        parcel.writeString(discount_percent);
        parcel.writeString(discount_amount);
    }
}
