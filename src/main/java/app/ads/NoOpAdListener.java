/*
 * Listener that overrides nothing, leaving every AdShowListener callback at its default.
 */
package app.ads;

class NoOpAdListener implements AdDisplayHelper.AdShowListener {
}
