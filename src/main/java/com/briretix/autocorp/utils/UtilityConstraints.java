/*
 * Gathers the user-facing message texts and the address of every endpoint the app calls. Each
 * endpoint is BASE_URL followed by a fixed path. All fields are static finals set when their class
 * is first loaded, so the system properties must be set before UrlLocation is first touched.
 * Setting them any later changes nothing for that JVM.
 */
package com.briretix.autocorp.utils;

/**
 * Messages and server addresses. The API base URL and the SMS gateway are settings: the JVM system
 * properties api.base.url and sms.gateway.url, read once, point them at another host.
 */
public class UtilityConstraints {

    public static class Messages {
        public static final String LOADING = "Loading...";
        public static final String ERROR_CONNECTION = "No Internet Connection";
    }

    public static class UrlLocation {
        public static final String BASE_URL = System.getProperty("api.base.url", "https://api.carservice.example/");
        /**
         * Unlike BASE_URL this is a whole endpoint, not a prefix, and nothing in this class
         * appends to it.
         */
        public static final String SMS_GATEWAY = System.getProperty("sms.gateway.url", "https://api.msg91.com/api/sendhttp.php");

        /**
         * Each address is concatenated once, from whatever BASE_URL held at class load. The paths
         * fall into five server areas: users, vehicles, services, bookings and requests. The
         * spelling of each path must match the server exactly.
         */
        public static final String GET_VERSION = BASE_URL + "users/getVersion";
        public static final String HOME = BASE_URL + "users/home";
        public static final String LOGIN = BASE_URL + "users/login";
        public static final String CHECK_MOBILE = BASE_URL + "users/checkMobile";
        public static final String RESET_PASSWORD = BASE_URL + "users/resetPassword";
        public static final String REGISTER = BASE_URL + "users/register";
        public static final String IS_REFER_CODE_VALID = BASE_URL + "users/isReferCodeValid";
        public static final String UPDATE_PROFILE = BASE_URL + "users/updateProfile";
        public static final String ADD_ADDRESS = BASE_URL + "users/addAddress";
        public static final String DELETE_ADDRESS = BASE_URL + "users/deleteAddress";
        public static final String WALLET_BALANCE = BASE_URL + "users/getWalletbalance";
        public static final String WITHDRAW_MONEY = BASE_URL + "users/withdrawMoney";
        public static final String GET_PRIVATE_OFFERS = BASE_URL + "users/getPrivateOffers";
        public static final String GET_BRANDS = BASE_URL + "vehicles/getBrands";
        public static final String GET_MODEL = BASE_URL + "vehicles/getModels";
        public static final String ADD_VEHICLE = BASE_URL + "vehicles/addVehicle";
        public static final String DELETE_VEHICLE = BASE_URL + "vehicles/deleteVehicle";
        public static final String SERVICE_LIST = BASE_URL + "services/serviceList";
        public static final String GET_VEHICLE_SERVICE = BASE_URL + "services/getVehicleService";
        public static final String GET_TIME_SLOT = BASE_URL + "bookings/getTimeSlots";
        public static final String PLACE_ORDER = BASE_URL + "bookings/placeOrder";
        public static final String GET_ORDERS = BASE_URL + "bookings/getBookings";
        public static final String GET_ORDERS_DETAIL = BASE_URL + "bookings/getBookingDetail";
        public static final String CANCEL_BOOKING = BASE_URL + "bookings/cancelBooking";
        public static final String PICKUP_OTP_VERIFY = BASE_URL + "bookings/verifyPickupOtp";
        public static final String SEND_LOAN = BASE_URL + "requests/sendLoan";
        public static final String SEND_INSURANCE = BASE_URL + "requests/sendInsurance";
    }
}
