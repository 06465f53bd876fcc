// Stand-in endpoints of the VPN account service: VPN logins and subscriptions kept in data/vpn_accounts.txt
// ("DeviceID;EmailAddress;Username;Password;active|cancelled"). It takes no payments: every charge is refused.
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

class VpnAccounts {
    private static final String FILE = "vpn_accounts.txt";

    static void register(Map<String, StubServer.Endpoint> endpoints) {
        endpoints.put("viewVPN.php", VpnAccounts::view);
        endpoints.put("cancelVPN.php", VpnAccounts::cancel);
        endpoints.put("chargeVPN.php", VpnAccounts::charge);
        endpoints.put("chargeVPN.html", VpnAccounts::page);
    }

    /** viewVPN.php: the login of the e-mail's active account, as JSON {"message": ...}. */
    static String view(Map<String, String> form) throws IOException {
        String email = form.getOrDefault("EmailAddress", "");
        for (String line : StubServer.lines(FILE)) {
            String[] a = line.split(";");
            if (a.length == 5 && a[1].equalsIgnoreCase(email) && a[4].equals("active"))
                return json("Your VPN login: username " + a[2] + ", password " + a[3]);
        }
        return json(email.isEmpty() ? "No e-mail address is known for this device." : "No VPN account exists for " + email + ".");
    }

    /** cancelVPN.php: ends the device's active subscription; "Cancelled" when it had one. */
    static synchronized String cancel(Map<String, String> form) throws IOException {
        List<String> lines = StubServer.lines(FILE);
        for (int i = 0; i < lines.size(); i++) {
            String[] a = lines.get(i).split(";");
            if (a.length == 5 && a[0].equals(form.get("DeviceID")) && a[4].equals("active")) {
                a[4] = "cancelled";
                lines.set(i, String.join(";", a));
                Files.write(new File(StubServer.DATA, FILE).toPath(), lines);
                return "Cancelled";
            }
        }
        return "No subscription";
    }

    /** chargeVPN.php: billing answers unpaid, so no account is made. */
    static String charge(Map<String, String> form) {
        String email = form.getOrDefault("EmailAddress", "");
        return email.isEmpty() ? "An e-mail address is needed" : "Payment declined: no charge was made for " + email;
    }

    /** chargeVPN.html: the web payment page of the device named in the query; its form posts to chargeVPN.php. */
    static String page(Map<String, String> form) {
        String device = html(form.getOrDefault("DeviceId", ""));
        return "<html><body><h1>VPN access</h1><p>Device " + device + "</p><form method=\"post\" action=\"chargeVPN.php\">"
                + "<input type=\"hidden\" name=\"DeviceID\" value=\"" + device + "\">"
                + "<input type=\"hidden\" name=\"MacAddress\" value=\"" + html(form.getOrDefault("MacAddress", "")) + "\">"
                + "<input type=\"hidden\" name=\"Client\" value=\"" + html(form.getOrDefault("Client", "")) + "\">"
                + "<input name=\"EmailAddress\" placeholder=\"E-mail\"><button>Pay with PayPal</button></form></body></html>";
    }

    private static String json(String message) {
        return "{\"message\":\"" + message.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
