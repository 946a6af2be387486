/*
 * A mutable bean for one broadcast record: every field starts null and is filled through setters.
 * The object is then either written as it is or turned by toMap into a map of its non-null fields
 * for a partial write. toMap is the only reader of the Firestore timestamp, and it picks which of
 * the two timestamp fields fills the single timestamp key.
 */
package tv.velvatra.lib.databaseTypes;

import com.google.firebase.firestore.FieldValue;

import java.util.HashMap;
import java.util.Map;

/**
 * A broadcast or uploaded file as written under "broadcasts" in the Realtime Database, or under an
 * affiliate's "images" in Firestore through toMap().
 */
public class Broadcast {

    /**
     * The HLS variant a stream url points at.
     */
    public enum Quality {
        SOURCE, p720, p360, UNIDENTEFIED
    }

    /**
     * Every field is an object type, Booleans included, so an unset value is null rather than
     * false and toMap can leave it out.
     */
    private String source;
    private String platform;
    private String eventId;
    private Boolean isOver;
    private String reporterId;
    private String affiliateId;
    private String sdkVersion;
    /**
     * Getter-based mappers derive keys from accessor names, so getScreen_name and getIsOver give
     * screen_name and isOver, the same literal keys toMap uses.
     */
    private String screen_name;
    private String profile_img_url;
    private String location;
    private Boolean uploaded;
    private Map<String, String> timestamp;
    private FieldValue timestampFirestore;
    private String stream_url;
    private String stream_url_LQ;
    private String region;
    private String streamingServer;
    private String viewingServer;

    /**
     * A public no-argument constructor is what Firebase's object mapping needs in order to rebuild
     * this class from a snapshot.
     */
    public Broadcast() {
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public Boolean getIsOver() {
        return isOver;
    }

    public void setIsOver(Boolean isOver) {
        this.isOver = isOver;
    }

    public String getReporterId() {
        return reporterId;
    }

    public void setReporterId(String reporterId) {
        this.reporterId = reporterId;
    }

    public String getAffiliateId() {
        return affiliateId;
    }

    public void setAffiliateId(String affiliateId) {
        this.affiliateId = affiliateId;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getScreen_name() {
        return screen_name;
    }

    public void setScreen_name(String screen_name) {
        this.screen_name = screen_name;
    }

    public String getProfile_img_url() {
        return profile_img_url;
    }

    public void setProfile_img_url(String profile_img_url) {
        this.profile_img_url = profile_img_url;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Boolean getUploaded() {
        return uploaded;
    }

    public void setUploaded(Boolean uploaded) {
        this.uploaded = uploaded;
    }

    /**
     * The Realtime Database's server timestamp placeholder.
     */
    public Map<String, String> getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Map<String, String> timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Firestore's server timestamp, written only through toMap().
     */
    public void setTimestampFirestore(FieldValue timestampFirestore) {
        this.timestampFirestore = timestampFirestore;
    }

    public String getStream_url() {
        return stream_url;
    }

    public void setStream_url(String stream_url) {
        this.stream_url = stream_url;
    }

    public String getStream_url_LQ() {
        return stream_url_LQ;
    }

    public void setStream_url_LQ(String stream_url_LQ) {
        this.stream_url_LQ = stream_url_LQ;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getStreamingServer() {
        return streamingServer;
    }

    public void setStreamingServer(String streamingServer) {
        this.streamingServer = streamingServer;
    }

    public String getViewingServer() {
        return viewingServer;
    }

    public void setViewingServer(String viewingServer) {
        this.viewingServer = viewingServer;
    }

    /**
     * The values that are set, so an update leaves the node's other children as they are. The
     * timestamp is Firestore's when one is set, else the Realtime Database's.
     */
    public Map<String, Object> toMap() {
        // A HashMap keeps no key order, which a keyed database write does not need.
        Map<String, Object> map = new HashMap<>();
        putIfSet(map, "source", source);
        putIfSet(map, "platform", platform);
        putIfSet(map, "eventId", eventId);
        putIfSet(map, "isOver", isOver);
        putIfSet(map, "reporterId", reporterId);
        putIfSet(map, "affiliateId", affiliateId);
        putIfSet(map, "sdkVersion", sdkVersion);
        putIfSet(map, "screen_name", screen_name);
        putIfSet(map, "profile_img_url", profile_img_url);
        putIfSet(map, "location", location);
        putIfSet(map, "uploaded", uploaded);
        // Example: with both timestamps set, the Firestore FieldValue is written; with only the
        // map, the map is written; with neither, there is no timestamp key at all.
        putIfSet(map, "timestamp", timestampFirestore != null ? timestampFirestore : timestamp);
        putIfSet(map, "stream_url", stream_url);
        putIfSet(map, "stream_url_LQ", stream_url_LQ);
        putIfSet(map, "region", region);
        putIfSet(map, "streamingServer", streamingServer);
        putIfSet(map, "viewingServer", viewingServer);
        return map;
    }

    /**
     * Only null is skipped: false and empty strings are written, and no field can be cleared to
     * null through toMap.
     */
    private static void putIfSet(Map<String, Object> map, String key, Object value) {
        if (value != null) {
            map.put(key, value);
        }
    }
}
