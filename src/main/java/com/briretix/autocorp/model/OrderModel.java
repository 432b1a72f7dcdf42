/*
 * Holds one order or booking entry as plain values: a set of strings for ids, numbers, payment
 * amount, statuses, dates, vehicle and time slots, plus a boxed is_schedule flag. All of them are
 * filled once through the constructor and read back through matching getters. The class has no
 * setters, and amounts and dates stay as the text they were given, so any number or date handling
 * is left to whoever reads them.
 */
package com.briretix.autocorp.model;

public class OrderModel {
    String booking_id,
            booking_no,
            order_id,
            order_no,
            net_payment,
            payment_status,
            booking_status,
            order_status,
            order_date,
            booking_date,
            vehicle_registration_no,
            service_center_name,
            opt_for_pickup,
            pickup_timeslot,
            dropoff_timeslot,
            vehicle_name;

    /**
     * A boxed Boolean, so it can be null and getIs_schedule then returns null; unboxing that value
     * into a boolean throws NullPointerException.
     */
    Boolean is_schedule;

    public String getBooking_id() {
        return booking_id;
    }

    public String getBooking_no() {
        return booking_no;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getOrder_no() {
        return order_no;
    }

    public String getNet_payment() {
        return net_payment;
    }

    public String getPayment_status() {
        return payment_status;
    }

    public String getBooking_status() {
        return booking_status;
    }

    public String getOrder_status() {
        return order_status;
    }

    public String getOrder_date() {
        return order_date;
    }

    public String getBooking_date() {
        return booking_date;
    }

    public String getVehicle_registration_no() {
        return vehicle_registration_no;
    }

    public String getService_center_name() {
        return service_center_name;
    }

    public String getOpt_for_pickup() {
        return opt_for_pickup;
    }

    public String getPickup_timeslot() {
        return pickup_timeslot;
    }

    public String getDropoff_timeslot() {
        return dropoff_timeslot;
    }

    public Boolean getIs_schedule() {
        return is_schedule;
    }

    public String getVehicle_name() {
        return vehicle_name;
    }

    /**
     * Arguments are assigned in the order the fields are declared. Every parameter except the last
     * is a String, so swapping two of them still compiles and quietly stores values in the wrong
     * fields; callers must keep this order exactly.
     */
    public OrderModel(String booking_id,
                      String booking_no,
                      String order_id,
                      String order_no,
                      String net_payment,
                      String payment_status,
                      String booking_status,
                      String order_status,
                      String order_date,
                      String booking_date,
                      String vehicle_registration_no,
                      String service_center_name,
                      String opt_for_pickup,
                      String pickup_timeslot,
                      String dropoff_timeslot,
                      String vehicle_name,
                      Boolean is_schedule) {
        this.booking_id = booking_id;
        this.booking_no = booking_no;
        this.order_id = order_id;
        this.order_no = order_no;
        this.net_payment = net_payment;
        this.payment_status = payment_status;
        this.booking_status = booking_status;
        this.order_status = order_status;
        this.order_date = order_date;
        this.booking_date = booking_date;
        this.vehicle_registration_no = vehicle_registration_no;
        this.service_center_name = service_center_name;
        this.opt_for_pickup = opt_for_pickup;
        this.pickup_timeslot = pickup_timeslot;
        this.dropoff_timeslot = dropoff_timeslot;
        this.vehicle_name = vehicle_name;
        this.is_schedule = is_schedule;
    }
}
