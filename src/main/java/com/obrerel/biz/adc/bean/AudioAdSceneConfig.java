/*
 * Serializable per-playback state for audio ad scenes: a counter, the next AdScene, its index, and
 * a running played-time tally that only advances for that scene.
 */
package com.obrerel.biz.adc.bean;

import java.io.Serializable;

public class AudioAdSceneConfig implements Serializable {
    private int counter;
    private AdScene nextAdScene;
    /**
     * Starts at -1 until setSceneIndex is called.
     */
    private int sceneIndex = -1;
    private long sectionRealPlayedTime = 0;

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public AdScene getNextAdScene() {
        return nextAdScene;
    }

    public void setNextAdScene(AdScene nextAdScene) {
        this.nextAdScene = nextAdScene;
    }

    public void setSceneIndex(int sceneIndex){
        this.sceneIndex = sceneIndex;
    }

    public int getSceneIndex(){
        return this.sceneIndex;
    }

    public long getSectionRealPlayedTime() {
        return sectionRealPlayedTime;
    }

    public void setSectionRealPlayedTime(long sectionRealPlayedTime) {
        this.sectionRealPlayedTime = sectionRealPlayedTime;
    }

    /**
     * Adds one per call, but only while a next scene exists and its type is 2; with no next scene
     * or another type, the tally does not move.
     */
    public void counterSectionRealPlayedTime(){
        if(nextAdScene!=null && nextAdScene.getType()==2) {
            sectionRealPlayedTime++;
        }
    }

    public void stopCounterSectionRealPlayedTime(){
        if(nextAdScene==null || nextAdScene.getType()==2) {
            new StringBuilder()
                    .append("audio ad of scene B stop counting time-->total is  ")
                    .append(sectionRealPlayedTime).append("s");
        }
        // Resets the tally to 0 on every call, whatever the next scene is.
        sectionRealPlayedTime = 0;
    }
}
