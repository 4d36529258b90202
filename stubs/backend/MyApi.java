// Part of the backend stand-in (stands in for the app's server): the my tab's addresses, favourites and feedback.
package backend;

public class MyApi {
    static void register(final Backend b) {
    }
}
