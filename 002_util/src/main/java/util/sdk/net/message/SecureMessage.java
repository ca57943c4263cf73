/*
 * Parses the server answer as UTF-8 JSON into a Gson object. The client ID, auth token and session
 * credentials are decoded from Base64 when the object is built; clear wipes them. Every other
 * field is read from the JSON on demand. Missing or JSON-null fields read as 0, null or false.
 * Profiles are built only when present as objects.
 */
package util.sdk.net.message;

import android.util.Base64;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import util.codec5.ByteArrays;
import util.sdk.net.json.JsonException;
import util.secrets.Blob;

/**
 * The answer of the OOB server, read from JSON: the request status and the format status, then
 * what the request kind returns (client ID and tokens, fetched messages, notification profiles).
 */
public final class SecureMessage {

    /**
     * A message held by the server.
     */
    public static final class Profile {
        /**
         * Holds the profile's "id", "providerId", decoded content and "expiry", in that order.
         */
        public final String name;
        public final String value;
        public final Blob blob;
        public final long expiry;

        Profile(String name, String value, Blob blob, long expiry) {
            this.name = name;
            this.value = value;
            this.blob = blob;
            this.expiry = expiry;
        }
    }

    private final JsonObject json;
    private byte[] clientId;
    private byte[] authToken;
    private byte[] sessionCredentials;

    /**
     * The three byte fields are decoded once here. Bad Base64 throws at this point, inside parse.
     */
    private SecureMessage(JsonObject json) {
        this.json = json;
        this.clientId = bytes("clientId");
        this.authToken = bytes("authToken");
        this.sessionCredentials = bytes("sessionCredentials");
    }

    public static SecureMessage parse(byte[] data) throws JsonException {
        try {
            // Invalid JSON, a top-level value that is not an object, and bad Base64 all throw
            // runtime exceptions, which become JsonException here.
            return new SecureMessage(JsonParser.parseString(new String(data, Charset.forName("UTF-8"))).getAsJsonObject());
        } catch (RuntimeException e) {
            throw new JsonException(e.getMessage(), e);
        }
    }

    public int getStatusCode() {
        // Reads "status". A missing or null field gives 0.
        return number("status");
    }

    public String getStatusDescription() {
        return text("description");
    }

    /**
     * Reads "code", the format status. It defaults to 0 like the request status.
     */
    public int getFormatStatusCode() {
        return number("code");
    }

    public String getFormatStatusDescription() {
        return text("name");
    }

    /**
     * Returns the stored array itself, so clear also wipes what callers already hold.
     */
    public byte[] getClientIdBytes() {
        return clientId;
    }

    public byte[] getAuthTokenBytes() {
        return authToken;
    }

    public byte[] getSessionCredentialsBytes() {
        return sessionCredentials;
    }

    public boolean isMessagesPending() {
        return flag("messagesPending");
    }

    /**
     * A missing field, or one that is not an array, gives an empty list. Each entry is read with
     * getAsString.
     */
    public List<String> getNotificationProfiles() {
        List<String> profiles = new ArrayList<String>();
        JsonElement element = json.get("notificationProfiles");
        if (element != null && element.isJsonArray()) {
            for (JsonElement profile : (JsonArray) element) {
                profiles.add(profile.getAsString());
            }
        }
        return profiles;
    }

    /**
     * Null when "primaryProfile" is missing or not an object.
     */
    public Profile getPrimaryProfile() {
        return profile("primaryProfile");
    }

    /**
     * Reads "primaryAcknowledgmentRequested". A missing field gives false.
     */
    public boolean getPrimaryProfileDetails() {
        return flag("primaryAcknowledgmentRequested");
    }

    public Profile getSecondaryProfile() {
        return profile("secondaryProfile");
    }

    public boolean getSecondaryProfileDetails() {
        return flag("secondaryAcknowledgmentRequested");
    }

    /**
     * Wipes the client ID and tokens held by this answer.
     */
    public void clear() {
        // Overwrites the three decoded arrays in place. Later getters return the wiped arrays.
        ByteArrays.fillAll(clientId);
        ByteArrays.fillAll(authToken);
        ByteArrays.fillAll(sessionCredentials);
    }

    /**
     * When the profile object is present, its "data", "type", "id", "providerId" and "expiry"
     * fields must all be there to be read.
     */
    private Profile profile(String name) {
        JsonElement element = json.get(name);
        if (element == null || !element.isJsonObject()) {
            return null;
        }
        JsonObject profile = element.getAsJsonObject();
        // "data" is standard Base64 without line breaks. "type" becomes the Blob's mime-type.
        Blob blob = new Blob.BlobBuilder(Base64.decode(profile.get("data").getAsString(), Base64.NO_WRAP),
                profile.get("type").getAsString()).build();
        return new Profile(profile.get("id").getAsString(), profile.get("providerId").getAsString(), blob,
                profile.get("expiry").getAsLong());
    }

    private int number(String name) {
        JsonElement element = json.get(name);
        // Example: {"status":200} gives 200, while {"status":null} or no field gives 0.
        return element != null && !element.isJsonNull() ? element.getAsInt() : 0;
    }

    private String text(String name) {
        JsonElement element = json.get(name);
        return element != null && !element.isJsonNull() ? element.getAsString() : null;
    }

    private boolean flag(String name) {
        JsonElement element = json.get(name);
        // True only when the field is present, not null and reads as true.
        return element != null && !element.isJsonNull() && element.getAsBoolean();
    }

    private byte[] bytes(String name) {
        String value = text(name);
        // Missing text gives null rather than an empty array.
        return value != null ? Base64.decode(value, Base64.NO_WRAP) : null;
    }
}
