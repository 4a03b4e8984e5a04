/*
 * Small replacement for the ConvenientBanner library's holder factory: written from this app's
 * callers. The banner asks it for a new Holder for every page it shows.
 */
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<H> {
    H createHolder();
}
