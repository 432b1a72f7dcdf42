package com.briretix.autocorp.utils;

/**
 * Lets a screen ask the host activity to show the cart tab.
 */
public interface CartEvents {

    void onCartClick();
}
