package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for Mojang's profile API and session server, on a loopback port that the two skin
 * settings are pointed at. A name of 3-16 letters, digits or _ is a player whose textures name a
 * skin for that name; any other name is unknown (204). No signature: the stand-in holds no key.
 */
public class ProfileService {
    private final Map<String, String> names = new ConcurrentHashMap<>();
    private final HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);

    public ProfileService() throws IOException {
        String base = "http://localhost:" + http.getAddress().getPort();
        http.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String key = path.substring(path.lastIndexOf('/') + 1);
            String json = null;
            if (path.startsWith("/users/profiles/minecraft/") && key.matches("\\w{3,16}")) {
                String id = UUID.nameUUIDFromBytes(key.toLowerCase().getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
                names.put(id, key);
                json = "{\"id\":\"" + id + "\",\"name\":\"" + key + "\"}";
            }else if (path.startsWith("/session/minecraft/profile/") && names.containsKey(key)) {
                String textures = "{\"profileName\":\"" + names.get(key) + "\",\"textures\":{\"SKIN\":{\"url\":\"" + base + "/skins/" + names.get(key) + ".png\"}}}";
                json = "{\"id\":\"" + key + "\",\"name\":\"" + names.get(key) + "\",\"properties\":[{\"name\":\"textures\",\"value\":\""
                        + Base64.getEncoder().encodeToString(textures.getBytes(StandardCharsets.UTF_8)) + "\"}]}";
            }
            byte[] body = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(json == null ? 204 : 200, json == null ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        System.setProperty("brnpc.profileApi", base + "/users/profiles/minecraft/");
        System.setProperty("brnpc.sessionServer", base + "/session/minecraft/profile/");
    }

    public void stop() {
        http.stop(0);
    }
}
