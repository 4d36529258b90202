// Part of the backend stand-in (stands in for the app's server): campaigns (活动): list, create, detail, join, follow, enrolment.
package backend;

public class CampaignsApi {
    static void register(final Backend b) {
    }
}
