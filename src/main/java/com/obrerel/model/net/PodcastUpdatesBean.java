package com.obrerel.model.net;

import com.obrerel.model.podcast.Episode;

import java.util.List;

/**
 * The reply of the episode-updates endpoint: new episodes of the followed shows under "data".
 */
public class PodcastUpdatesBean extends BaseBean<List<Episode>> {
}
