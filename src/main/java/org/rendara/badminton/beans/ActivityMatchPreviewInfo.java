/*
 * Serializable preview of a generated match set: a title, key, member list, match list and an
 * array of user ids. getUserIdStr flattens that array into one string.
 */
package org.rendara.badminton.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class ActivityMatchPreviewInfo implements Serializable{

    public String megagame_title;
    public String match_key;
    public ArrayList<MemberInfo> members;
    public ArrayList<InnerMatchInfo> matches;
    public String[] user_ids;

    public String activityId = "";

    /**
     * Appends every id followed by a comma, then drops the last character to remove the trailing
     * comma. For example, {"a","b"} builds "a,b," and returns "a,b". A null or empty array returns
     * "" without building anything.
     */
    public String getUserIdStr(){
        String ids = "";
        if(user_ids != null && user_ids.length > 0){
            StringBuffer sb = new StringBuffer();
            for(int i=0;i<user_ids.length;i++){
                sb.append(user_ids[i]);
                sb.append(",");
            }

            String str = sb.toString();
            ids = str.substring(0, str.length()-1);
        }
        return ids;
    }
}
