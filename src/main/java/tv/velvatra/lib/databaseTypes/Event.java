/*
 * Plain holder of one stored event node: fields plus getter and setter pairs, with no logic. The
 * full constructor takes every stored field except id, so id stays null until setId is called, for
 * example with the node's key after a read. The booleans use getIsX/setIsX pairs rather than
 * isX(), so bean-style naming keeps the "is" prefix in the property name: getIsLive maps to
 * isLive, not live. Each flag defaults to false, timestamp to 0 and each reference field to null
 * whenever nothing sets them.
 */
package tv.velvatra.lib.databaseTypes;

/**
 * An event as stored under "events" in the Realtime Database. id is the node's key, set after
 * reading.
 */
public class Event {
    /**
     * Not a stored field and not a constructor argument, so it is null until setId is called.
     */
    private String id;
    private String affiliateId;
    private String photoUrl;
    private String description;
    /**
     * All six flags are false unless set, so a node missing one of them reads as false.
     */
    private boolean isActive;
    private boolean isGlobal;
    private boolean isLive;
    private boolean isFeatured;
    private boolean isPrivate;
    private boolean isAffiliateEvent;
    private String name;
    private long timestamp;
    /**
     * A nested LocationData object, which stays null when no location is set.
     */
    private LocationData location;
    private String reporterId;
    private String creatorId;

    /**
     * Reading a stored node needs a no-argument constructor that the mapper can call before it
     * fills the fields through the setters. Removing this constructor breaks reading events.
     */
    public Event() {
    }

    /**
     * Arguments map in order onto the fields. Six adjacent booleans share a type, so swapping two
     * of them, such as isLive and isFeatured, still compiles and stores the wrong flags.
     */
    public Event(String affiliateId, String photoUrl, String description, boolean isActive,
                 boolean isGlobal, boolean isLive, boolean isFeatured, boolean isPrivate,
                 boolean isAffiliateEvent, String name, long timestamp, LocationData location,
                 String reporterId, String creatorId) {
        this.affiliateId = affiliateId;
        this.photoUrl = photoUrl;
        this.description = description;
        this.isActive = isActive;
        this.isGlobal = isGlobal;
        this.isLive = isLive;
        this.isFeatured = isFeatured;
        this.isPrivate = isPrivate;
        this.isAffiliateEvent = isAffiliateEvent;
        this.name = name;
        this.timestamp = timestamp;
        this.location = location;
        this.reporterId = reporterId;
        this.creatorId = creatorId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAffiliateId() {
        return affiliateId;
    }

    public void setAffiliateId(String affiliateId) {
        this.affiliateId = affiliateId;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The name getIsActive, rather than isActive(), keeps the property named isActive. The other
     * five flags follow the same pattern.
     */
    public boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    public boolean getIsGlobal() {
        return isGlobal;
    }

    public void setIsGlobal(boolean isGlobal) {
        this.isGlobal = isGlobal;
    }

    public boolean getIsLive() {
        return isLive;
    }

    public void setIsLive(boolean isLive) {
        this.isLive = isLive;
    }

    public boolean getIsFeatured() {
        return isFeatured;
    }

    public void setIsFeatured(boolean isFeatured) {
        this.isFeatured = isFeatured;
    }

    public boolean getIsPrivate() {
        return isPrivate;
    }

    public void setIsPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public boolean getIsAffiliateEvent() {
        return isAffiliateEvent;
    }

    public void setIsAffiliateEvent(boolean isAffiliateEvent) {
        this.isAffiliateEvent = isAffiliateEvent;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public LocationData getLocation() {
        return location;
    }

    public void setLocation(LocationData location) {
        this.location = location;
    }

    public String getReporterId() {
        return reporterId;
    }

    public void setReporterId(String reporterId) {
        this.reporterId = reporterId;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }
}
