/*
 * Holds two process-wide lists of tracking sessions, all and active. It uses the active list's
 * empty and non-empty transitions to switch AdSessionManager tracking on and off.
 */
package app.omid;

import app.adsession.AdViewTracker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class AdSessionRegistry {
    private static AdSessionRegistry INSTANCE = new AdSessionRegistry();

    public static AdSessionRegistry getInstance() {
        return INSTANCE;
    }

    private final ArrayList<AdViewTracker> allSessions = new ArrayList();

    private final ArrayList<AdViewTracker> activeSessions = new ArrayList();

    private AdSessionRegistry() {
    }

    public void addSession(AdViewTracker session) {
        this.allSessions.add(session);
    }

    public Collection<AdViewTracker> getAllSessions() {
        return Collections.unmodifiableCollection(this.allSessions);
    }

    public void activateSession(AdViewTracker session) {
        // Tracking starts only on the change from zero to one active session. Activation does not
        // add the session to the all list, and adding the same session twice stores it twice.
        boolean hadActiveSessions = this.hasActiveSessions();
        this.activeSessions.add(session);
        if (!hadActiveSessions) {
            AdSessionManager.getInstance().startTracking();
        }

    }

    public Collection<AdViewTracker> getActiveSessions() {
        return Collections.unmodifiableCollection(this.activeSessions);
    }

    public void removeSession(AdViewTracker session) {
        boolean hadActiveSessions = this.hasActiveSessions();
        this.allSessions.remove(session);
        this.activeSessions.remove(session);
        // For example, removing the only active session stops tracking, while removing one of two
        // does not.
        if (hadActiveSessions && !this.hasActiveSessions()) {
            AdSessionManager.getInstance().stopTracking();
        }

    }

    public boolean hasActiveSessions() {
        return this.activeSessions.size() > 0;
    }
}
