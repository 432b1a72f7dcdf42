package com.briretix.autocorp.model;

/**
 * A pickup time slot. name is the label shown in the spinner and deadline the hour (0 to 23)
 * after which the slot is no longer offered for today.
 */
public class CheckoutModel {
    String id,
            name,
            slot,
            deadline;

    public CheckoutModel(String id, String name, String slot, String deadline) {
        this.id = id;
        this.name = name;
        this.slot = slot;
        this.deadline = deadline;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDeadline() {
        return deadline;
    }
}
