// Part of the platform server stand-in (see PlatformServer): the game's own push server. The game registers
// a user's push token there (COFPlugin.requestRegisterPushToken: POST /token/setting.json with uid, gcode,
// device 1 Android / 2 iOS, token, mcc, lan); it checks the registration and answers it. It also serves the
// picture a push message can name (/push/banner.png, placeholder art: one solid shape).
package platformserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

public class GamePushServer {
    static void register(PlatformServer server) {
        server.route("/token/setting.json", GamePushServer::setToken);
        try {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            BufferedImage banner = new BufferedImage(256, 128, BufferedImage.TYPE_INT_RGB);
            Graphics2D shape = banner.createGraphics();
            shape.setColor(new Color(0x00897B));
            shape.fillOval(64, 16, 128, 96);
            shape.dispose();
            ImageIO.write(banner, "png", png);
            server.image("/push/banner.png", png.toByteArray());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Checks the registration of a user's token and answers it. */
    private static JSONObject setToken(PlatformServer.Request request) throws PlatformServer.Failure, JSONException {
        String uid = request.require("uid");
        String gcode = request.require("gcode");
        String device = request.require("device");
        if (!device.equals("1") && !device.equals("2")) throw new PlatformServer.Failure(-101, "invalid device " + device);
        return new JSONObject().put("uid", uid).put("gcode", gcode).put("device", Integer.parseInt(device))
                .put("token", request.require("token")).put("mcc", request.param("mcc")).put("lan", request.param("lan"));
    }
}
