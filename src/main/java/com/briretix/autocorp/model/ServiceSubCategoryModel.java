/*
 * Holds one sub-category entry whose id, name and etc are fixed at construction. Only the
 * selection flag can change after construction; it starts false and is toggled through
 * setSelected.
 */
package com.briretix.autocorp.model;

public class ServiceSubCategoryModel {
    String id, name, etc;
    boolean isSelected;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public ServiceSubCategoryModel(String id, String name, String etc) {
        this.id = id;
        this.name = name;
        this.etc = etc;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEtc() {
        return etc;
    }
}
