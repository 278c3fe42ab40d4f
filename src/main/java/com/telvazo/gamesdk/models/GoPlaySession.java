/*
 * Holds a login session (tokens, expiry and user fields) and carries it between Android components
 * as a Parcelable. fromJson fills the token fields from a JSON response, then reads the access
 * token's payload as an unsigned JWT to fill the user id, name and account type from its claims.
 * The parcel constructor and writeToParcel must read and write the fields in the same order.
 */
package com.telvazo.gamesdk.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwt;
import io.jsonwebtoken.Jwts;

import org.json.JSONException;
import org.json.JSONObject;

public class GoPlaySession implements Parcelable {

    public String accessToken;
    public String refreshToken;
    public int expires_in;
    public long userId;
    public String userName;
    public int accountType;

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side mixes up
     * the values.
     */
    protected GoPlaySession(Parcel in) {
        accessToken = in.readString();
        refreshToken = in.readString();
        expires_in = in.readInt();
        userId = in.readLong();
        userName = in.readString();
        accountType = in.readInt();
    }

    public GoPlaySession() {}

    // Cuts the token right after its second dot, dropping the signature part
    private static String truncateAfterSecondDot(String input) {
        // For "aaa.bbb.ccc" the result is "aaa.bbb.", keeping the trailing dot. Input with no dot
        // or only one dot is returned unchanged.
        if (input == null) {
            return null;
        }

        int firstDot = input.indexOf('.');
        if (firstDot < 0) {
            return input;
        }

        int secondDot = input.indexOf('.', firstDot + 1);

        if (secondDot > 0) {
            return input.substring(0, secondDot + 1);
        } else {
            return input;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accessToken);
        dest.writeString(refreshToken);
        dest.writeInt(expires_in);
        dest.writeLong(userId);
        dest.writeString(userName);
        dest.writeInt(accountType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GoPlaySession> CREATOR = new Creator<GoPlaySession>() {
        @Override
        public GoPlaySession createFromParcel(Parcel in) {
            return new GoPlaySession(in);
        }

        @Override
        public GoPlaySession[] newArray(int size) {
            return new GoPlaySession[size];
        }
    };


    /**
     * The session object exists before any parsing, so the method returns a non-null session even
     * when parsing fails. Any JSONException or RuntimeException, including a null argument or a
     * missing claim being unboxed, is printed, and fields after the failing step keep their
     * defaults.
     */
    public static GoPlaySession fromJson(JSONObject jsonObject) {
        GoPlaySession session = null;
        try {
            session = new GoPlaySession();
            session.accessToken = jsonObject.getString("access_token");
            session.refreshToken = jsonObject.getString("refresh_token");
            session.expires_in = jsonObject.getInt("expires_in");

            String unsignedAccessToken = truncateAfterSecondDot(session.accessToken);
            // parseClaimsJwt accepts only unsigned tokens, so the signature is cut off first and
            // the payload claims are read without being verified.
            Jwt jwt = Jwts.parserBuilder().build().parseClaimsJwt(unsignedAccessToken);

            Claims claims = (Claims) jwt.getBody();
            Log.d("JwtParser", claims.toString());
            session.userId = claims.get("uid", Long.class);
            session.userName = claims.get("name", String.class);
            session.accountType = claims.get("aty", Integer.class);

            // No toString override is shown, so this logs the default object text rather than
            // field values.
            Log.d("JwtParser", session.toString());
        } catch (JSONException | RuntimeException e) {
            e.printStackTrace();
        }
        return session;
    }
}
