/*
 * Groups a list of VehicleModel under an id and name; the constructor stores the given list
 * reference, so getList returns that same list object and any change to it is shared.
 */
package com.briretix.autocorp.model;

import java.util.List;

public class ServiceVarientModel {
    String id, name;
    List<VehicleModel> list;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<VehicleModel> getList() {
        return list;
    }

    public ServiceVarientModel(String id, String name, List<VehicleModel> list) {
        this.id = id;
        this.name = name;
        this.list = list;
    }
}
