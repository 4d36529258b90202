// Stand-in for ConvenientBanner's holder factory (com.bigkoo.convenientbanner), which no registry serves.
package com.bigkoo.convenientbanner.holder;

/**
 * Makes a new Holder for each banner page.
 */
public interface CBViewHolderCreator<VH extends Holder<?>> {

    VH createHolder();
}
