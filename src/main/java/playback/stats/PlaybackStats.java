/*
 * Counts playback events in plain int fields, each raised by one increment method, and answers
 * yes/no questions that group related counters in pairs or threes. No method of this class
 * decrements or resets a counter.
 */
package playback.stats;

public class PlaybackStats {

    private int songPlays;
    private int videoPlays;
    private int albumPlays;
    private int followCount;
    private int shareCount;
    private int skipCount;
    private int replayCount;
    private int downloadCount;
    private int retryCount;
    private int adCount;
    private int adClickCount;

    public void incrementSongPlays() { songPlays++; }
    public void incrementVideoPlays() { videoPlays++; }
    public void incrementFollowCount() { followCount++; }
    public void incrementShareCount() { shareCount++; }
    public void incrementSkipCount() { skipCount++; }
    public void incrementReplayCount() { replayCount++; }
    public void incrementDownloadCount() { downloadCount++; }
    public void incrementRetryCount() { retryCount++; }
    public void incrementAdCount() { adCount++; }
    public void incrementAdClickCount() { adClickCount++; }

    public int getSongPlays() { return songPlays; }
    public int getVideoPlays() { return videoPlays; }
    public int getFollowCount() { return followCount; }
    public int getShareCount() { return shareCount; }

    /**
     * True when any play counter is positive, so a single song or video play is enough.
     */
    public boolean hasAnyPlays() { return songPlays > 0 || videoPlays > 0 || albumPlays > 0; }
    /**
     * Replays count together with skips here, so one replay alone makes this true.
     */
    public boolean hasSkips() { return skipCount > 0 || replayCount > 0; }
    /**
     * Retries count as download activity, so one retry alone makes this true.
     */
    public boolean hasDownloads() { return downloadCount > 0 || retryCount > 0; }
    public boolean hasFollowOrShare() { return followCount > 0 || shareCount > 0; }
    public boolean hasAds() { return adCount > 0 || adClickCount > 0; }
}
