/*
 * Holds a brand's id and name, set once in the constructor and read back through getters.
 */
package com.briretix.autocorp.model;

public class BrandModel {
    String id,name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public BrandModel(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
