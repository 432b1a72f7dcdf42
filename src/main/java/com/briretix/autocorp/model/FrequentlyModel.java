package com.briretix.autocorp.model;

/**
 * A frequently booked service tile on the home screen. price is display text such as "₹ 1350".
 */
public class FrequentlyModel {
    String id,
            name,
            price,
            etc,
            image;

    public FrequentlyModel(String id, String name, String price, String etc, String image) {
        this.id = id;
        this.name = name;
        this.price = price;
        this.etc = etc;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getImage() {
        return image;
    }
}
