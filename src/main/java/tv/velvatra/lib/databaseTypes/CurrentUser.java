package tv.velvatra.lib.databaseTypes;

import java.util.Map;

/**
 * The signed-in reporter as read from its Firestore document. privateEvents holds the ids of the
 * private events the reporter was invited to, filled from its "privateEvents" collection.
 */
public class CurrentUser {
    private String id;
    private Map<String, Boolean> privateEvents;

    public CurrentUser() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Map<String, Boolean> getPrivateEvents() {
        return privateEvents;
    }

    public void setPrivateEvents(Map<String, Boolean> privateEvents) {
        this.privateEvents = privateEvents;
    }
}
