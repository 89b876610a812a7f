/*
 * Holds one booking's server fields as strings and exposes only the id by getter; the rest are
 * package-visible.
 */
package com.jaldalix.user.myapplication;

/**
 * A booking as the server returns it.
 */
public class Model2 {
    /**
     * PendingStatus fills these in order from id, userID, service, package, no_of_guard, e_date,
     * e_time, location, total_price, payment_status, booking_no, longitude and latitude.
     */
    String ids, user, serv1, pack1, no1, dt1, tm1, lc1, tp1, ps1, bk1, longi, lati;

    public Model2(String ids, String user, String serv1, String pack1, String no1, String dt1, String tm1,
                  String lc1, String tp1, String ps1, String bk1, String longi, String lati) {
        this.ids = ids;
        this.user = user;
        this.serv1 = serv1;
        this.pack1 = pack1;
        this.no1 = no1;
        this.dt1 = dt1;
        this.tm1 = tm1;
        this.lc1 = lc1;
        this.tp1 = tp1;
        this.ps1 = ps1;
        this.bk1 = bk1;
        this.longi = longi;
        this.lati = lati;
    }

    public String getIds() {
        return ids;
    }

    // A status list row shows the booking number.
    @Override
    public String toString() {
        return bk1;
    }
}
