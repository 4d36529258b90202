// Part of the backend stand-in (stands in for the app's server): the home feed, cities, banners and the web pages the app opens.
package backend;

public class HomeApi {
    static void register(final Backend b) {
    }
}
