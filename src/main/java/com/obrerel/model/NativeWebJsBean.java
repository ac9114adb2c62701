package com.obrerel.model;

/**
 * What an episode page's script sends back: the play position it asks for ("mm:ss" or
 * "hh:mm:ss").
 */
public class NativeWebJsBean {

    public String BPNativeWebPlayEpisode;
}
