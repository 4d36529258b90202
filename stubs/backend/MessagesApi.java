// Part of the backend stand-in (stands in for the app's server): messages, notices and the new-item flags.
package backend;

public class MessagesApi {
    static void register(final Backend b) {
    }
}
