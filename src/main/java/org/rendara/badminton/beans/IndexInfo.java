/*
 * Holds home screen data: venue, activity and club lists plus two flags. The flags are exposed as
 * ints for callers that need numbers.
 */
package org.rendara.badminton.beans;

import java.util.ArrayList;

public class IndexInfo {

//    has_new_notice	boolean	是否有新通知

    public ArrayList<VenueInfo> venues;
    public ArrayList<ActivityInfo> campaigns;
    public ArrayList<ClubInfo> clubs;

    public boolean has_new_megagame = false;
    public boolean has_new_notice = false;

    /**
     * Returns 1 when the flag is true and 0 otherwise; hasNotice below works the same way.
     */
    public int hasNewMegagame(){
        return has_new_megagame ? 1 : 0;
    }

    public int hasNotice(){
        return has_new_notice ? 1 : 0;
    }
}
