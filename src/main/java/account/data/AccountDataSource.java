package account.data;

import android.app.Application;

import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvtData;

import java.util.ArrayList;
import java.util.List;

import app.evl.tracking.EvlTracker;
import event.EvtDataObserver;
import event.Mapper;

/**
 * Reports the account page's clicks as RN_ACCOUNT_CLICK events. Each added transform fills one
 * event and sends it at once; post transforms stay until release and finish every event. While
 * paused or stopped nothing is sent.
 */
public class AccountDataSource implements EvtDataObserver {
    private final List<Mapper<EvtData, EvtData>> postTransforms = new ArrayList<>();
    private Mapper<EvtData, EvtData> errorTransform;
    private boolean active = true;

    /** The application is the page's scope; events need nothing of it. */
    public AccountDataSource(Application application) {
    }

    @Override
    public void addTransform(Mapper<EvtData, EvtData> mapper) {
        if (!active || mapper == null) {
            return;
        }
        EvtData data = new EvtData();
        data.setNetworkState();
        try {
            data = mapper.apply(data);
            for (Mapper<EvtData, EvtData> post : postTransforms) {
                data = post.apply(data);
            }
        } catch (RuntimeException e) {
            if (errorTransform == null) {
                return;
            }
            data = errorTransform.apply(new EvtData());
        }
        if (data != null) {
            EvlTracker.getInstance().sendEvent(EvlEventFactory.buildClickEventWithData("RN_ACCOUNT_CLICK", data));
        }
    }

    @Override
    public void addPostTransform(Mapper<EvtData, EvtData> mapper) {
        if (mapper != null) {
            postTransforms.add(mapper);
        }
    }

    @Override
    public void start() {
        active = true;
    }

    @Override
    public void pause() {
        active = false;
    }

    @Override
    public void resume() {
        active = true;
    }

    @Override
    public void stop() {
        active = false;
    }

    @Override
    public void setErrorTransform(Mapper<EvtData, EvtData> mapper) {
        errorTransform = mapper;
    }

    @Override
    public void release() {
        active = false;
        postTransforms.clear();
        errorTransform = null;
    }
}
