// Part of the backend stand-in (stands in for the app's server): orders and their payment.
package backend;

public class OrdersApi {
    static void register(final Backend b) {
    }
}
