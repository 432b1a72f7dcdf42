package com.briretix.autocorp.model;

/**
 * A pickup time slot. name is the label shown in the spinner and type the slot's deadline hour
 * (0 to 23), after which the slot is no longer offered for today.
 */
public class CheckoutModel {
    String id,
            name,
            slot,
            type;

    public CheckoutModel(String id, String name, String slot, String type) {
        this.id = id;
        this.name = name;
        this.slot = slot;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
