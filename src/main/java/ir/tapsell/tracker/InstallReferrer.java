/*
 * Immutable pair of an install referrer string and its click timestamp, passed to
 * AdvertisingIdFetcher callbacks on success.
 */
package ir.tapsell.tracker;

public class InstallReferrer {
    private final String installReferrer;
    private final long referrerClickTimestamp;

    public InstallReferrer(String installReferrer, long referrerClickTimestamp) {
        this.installReferrer = installReferrer;
        this.referrerClickTimestamp = referrerClickTimestamp;
    }

    public String getInstallReferrer() {
        return installReferrer;
    }

    public long getReferrerClickTimestamp() {
        return referrerClickTimestamp;
    }
}
