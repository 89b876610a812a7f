package com.jaldalix.user.myapplication;

/**
 * The account that ViewDetails shows; it keeps the values in its own fields, so this holds none.
 */
public class User {
}
