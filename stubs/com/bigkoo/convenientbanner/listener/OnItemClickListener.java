// Stand-in for ConvenientBanner's page click listener (com.bigkoo.convenientbanner), which no registry serves.
package com.bigkoo.convenientbanner.listener;

/**
 * Told the position (in the page list) of a tapped banner page.
 */
public interface OnItemClickListener {

    void onItemClick(int position);
}
