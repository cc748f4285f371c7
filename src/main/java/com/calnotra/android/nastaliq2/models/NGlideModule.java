/*
 * Declares an empty AppGlideModule subclass that adds no Glide configuration.
 */
package com.calnotra.android.nastaliq2.models;

public final class NGlideModule extends com.bumptech.glide.module.AppGlideModule {

}
