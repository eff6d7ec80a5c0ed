package com.dravitro.smartalarm.ui.fragment;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.dravitro.smartalarm.util.ParcelUtils;

/**
 * Immutable value holding one promo page's title, description, image and link.
 */
public final class PromoPagerFragment$PromoPage implements Parcelable {

    public static final Creator<PromoPagerFragment$PromoPage> CREATOR = new PromoPageCreator();

    public final String title;
    public final String description;
    public final Uri image;
    public final Uri uri;

    public PromoPagerFragment$PromoPage(final String title, final String description, final Uri image, final Uri uri) {
        this.title = title;
        this.description = description;
        this.image = image;
        this.uri = uri;
    }

    /**
     * Reads in the same order writeToParcel writes; changing one order without the other breaks
     * unparceling.
     */
    public PromoPagerFragment$PromoPage(final Parcel in) {
        title = ParcelUtils.readString(in);
        description = ParcelUtils.readString(in);
        image = ParcelUtils.readParcelable(in, Uri.CREATOR);
        uri = ParcelUtils.readParcelable(in, Uri.CREATOR);
    }

    @Override
    public int describeContents() {
        // Holds no file descriptors, so no special content flags.
        return 0;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("PromoPage{");
        sb.append("title='").append(title).append('\'');
        sb.append(", description='").append(description).append('\'');
        sb.append(", image=").append(image);
        sb.append(", uri=").append(uri);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        // Field order must match the Parcel constructor.
        ParcelUtils.writeNullableString(out, title);
        ParcelUtils.writeNullableString(out, description);
        ParcelUtils.writeParcelable(out, flags, image);
        ParcelUtils.writeParcelable(out, flags, uri);
    }
}
