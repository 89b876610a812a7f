package com.jaldalix.user.myapplication;

/**
 * Static fields initialise in textual order, so domain_api must stay above every endpoint built
 * from it.
 */
public class link {
    // Link to API
    public static String domain_api = System.getProperty("link.domain_api", "https://api-host.example/api/");
    // Link to site
    public static String site_url = System.getProperty("link.site_url", "https://api-host.example");
    // Link to api register
    public static String Register = domain_api+"register?";
    // Link to api login
    public static String Login = domain_api+"login?";
    // Link to api get packages
    public static String Packages = domain_api+"get-packages?";
    // Link to api booking details
    public static String Booking = domain_api+"booking?";
    // Link to api payment
    public static String Payment = domain_api+"payment?";
    // Link to api order summary
    public static String OrderSummary = domain_api+"get-orderSummary?";
    // Link to api pending status
    public static String PendingStatus = domain_api+"get-pendingStatus?";
    // Link to api approved status
    public static String ApprovedStatus = domain_api+"get-approvedStatus?";
    // Link to api get account details
    public static String GetAccount = domain_api+"get-account?";
    // Link to api update account details
    public static String UpdateAccount = domain_api+"update-account?";
    // Link to api change password
    public static String ChangePword = domain_api+"change-pword?";
    // Link to api view receipt
    public static String Receipt = domain_api+"get-payment?";
    // Link to api update payment proof
    public static String UpdatePayment = domain_api+"update-payment?";
    // Link to api update booking details
    public static String UpdateBooking = domain_api+"update-booking?";
    // Link to api delete booking details
    public static String DeleteBooking = domain_api+"delete-booking?";
    // Link to api delete payment proof
    public static String DeletePayment = domain_api+"delete-payment?";
    // Link to api get bodyguards
    public static String Bodyguards = domain_api+"get-bodyguards?";
    // Link to api forgot password
    public static String ForgotPword = domain_api+"forgot-pword?";
}
