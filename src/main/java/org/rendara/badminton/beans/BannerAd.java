/*
 * Plain holder for a banner's source, title and target strings.
 */
package org.rendara.badminton.beans;

public class BannerAd {
    public String source;
    public String title;
    public String target;
}
