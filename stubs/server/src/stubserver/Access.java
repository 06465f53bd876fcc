// Stand-in endpoints of the app's billing server: the access state of a device, IPTV charges and free
// trials, and cancelling a plan. It takes no payments: every charge and trial is refused.
package stubserver;

import java.io.IOException;
import java.util.Map;

class Access {

    /** The device's state in data/devices.txt ("DeviceID;success|access"); "succeed" while it has no record. */
    static String deviceState(Map<String, String> form) throws IOException {
        String state = state(form.get("DeviceID"));
        return state == null ? "succeed" : state;
    }

    /** An IPTV charge (with a card token) or a free-trial request (without one). */
    static String chargeIPTV(Map<String, String> form) {
        if (form.getOrDefault("PaidEmail", "").isEmpty())
            return "An e-mail address is needed";
        if (form.containsKey("stripeToken"))
            return "Payment declined: no charge was made for " + form.get("PaidEmail");
        return "No free trial is available for " + form.get("PaidEmail");
    }

    /** Cancels the plan of a device with a paid record. */
    static String cancelPlan(Map<String, String> form) throws IOException {
        return "success".equals(state(form.get("DeviceID"))) ? "Cancelled" : "No plan to cancel";
    }

    private static String state(String deviceId) throws IOException {
        for (String line : StubServer.lines("devices.txt")) {
            String[] parts = line.split(";");
            if (parts.length == 2 && parts[0].equals(deviceId))
                return parts[1];
        }
        return null;
    }
}
