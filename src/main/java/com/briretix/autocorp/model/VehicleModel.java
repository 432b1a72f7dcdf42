package com.briretix.autocorp.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A tile with a name and an image: a vehicle brand on the home screen, or a service category in
 * ServiceListActivity, where list holds that category's services.
 */
public class VehicleModel {
    String id,
            name,
            type,
            image;
    List<ServiceModel> list;
    boolean selected;

    /**
     * Starts with an empty service list, so getList never returns null.
     */
    public VehicleModel(String id, String name, String type, String image) {
        this(id, name, type, image, new ArrayList<ServiceModel>());
    }

    public VehicleModel(String id, String name, String type, String image, List<ServiceModel> list) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.image = image;
        this.list = list;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public List<ServiceModel> getList() {
        return list;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
