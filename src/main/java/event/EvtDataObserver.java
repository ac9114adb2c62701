/*
 * Contract for an EvtData observer that applies Mapper transforms and has a start, pause, resume,
 * stop and release lifecycle.
 */
package event;

import com.obrerel.biz.evl.model.EvtData;

public interface EvtDataObserver {

    void addTransform(Mapper<EvtData, EvtData> mapper);

    void addPostTransform(Mapper<EvtData, EvtData> mapper);

    void start();

    void pause();

    void resume();

    void stop();

    void setErrorTransform(Mapper<EvtData, EvtData> mapper);

    void release();
}
