// Stand-in endpoints of the app's billing server: the access state of a device, IPTV charges and free
// trials, and cancelling a plan. It takes no payments: every charge and trial is refused.
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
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

    /** Cancels the plan of a device with a record (either state gives access) by removing the record. */
    static synchronized String cancelPlan(Map<String, String> form) throws IOException {
        List<String> lines = StubServer.lines("devices.txt");
        if (!lines.removeIf(line -> line.startsWith(form.get("DeviceID") + ";")))
            return "No plan to cancel";
        Files.write(new File(StubServer.DATA, "devices.txt").toPath(), lines);
        return "Cancelled";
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
