/*
 * Stand-in for the banner class of the maker's ad library, which can't be had here. Ad services
 * are not rebuilt: Home only holds a field of this type and calls no member, so the class is empty.
 */
package com.bit.ads;

public class AdBanner {
}
