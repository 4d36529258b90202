package org.rendara.badminton.beans;

import java.util.ArrayList;

public class JoinPeopleListInfo {

    // male	int	不可以参加 -1 报名人数限制 >0
    // female	int	不可以参加 -1 报名人数限制 >0

    public CampaignLimitInfo campaign;
    public ArrayList<MemberInfo> users;

    public static class CampaignLimitInfo{
        public int limit_people;
        public int users_count;

        /**
         * Per the rule above, -1 bars that gender and a positive value caps it; 0 has no stated
         * meaning.
         */
        public int male;
        public int female;
    }
}
