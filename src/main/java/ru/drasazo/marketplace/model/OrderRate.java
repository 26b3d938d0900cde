/*
 * A rating request that can cross component boundaries as a Parcel. writeToParcel and the private
 * constructor move the same four fields in the same order, and CREATOR ties them together for the
 * framework.
 */
package ru.drasazo.marketplace.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A rating request for an order: where to confirm its receipt and which page rates the order.
 */
public class OrderRate implements Parcelable {

    private long orderId;

    private String receivedUrl;

    private String rateUrl;

    private boolean received;

    /**
     * Reads must mirror writeToParcel exactly: a long, two strings, then an int for the flag.
     * Reordering either side would shift every later field.
     */
    private OrderRate(Parcel in) {
        orderId = in.readLong();
        receivedUrl = in.readString();
        rateUrl = in.readString();
        // The flag travels as the int 1 for true and 0 for false.
        received = in.readInt() == 1;
    }

    public long getOrderId() {
        return orderId;
    }

    public String getReceivedUrl() {
        return receivedUrl;
    }

    public String getRateUrl() {
        return rateUrl;
    }

    public boolean isReceived() {
        return received;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(orderId);
        dest.writeString(receivedUrl);
        dest.writeString(rateUrl);
        dest.writeInt(received ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The framework looks up this field by the name CREATOR when it rebuilds an OrderRate from a
     * Parcel.
     */
    public static final Creator<OrderRate> CREATOR = new Creator<OrderRate>() {
        @Override
        public OrderRate createFromParcel(Parcel in) {
            return new OrderRate(in);
        }

        @Override
        public OrderRate[] newArray(int size) {
            return new OrderRate[size];
        }
    };
}
