// Part of the backend stand-in (stands in for the app's server): megagames and matches: inner club matches, campaign schedules, scores and records.
package backend;

public class MatchesApi {
    static void register(final Backend b) {
    }
}
