/*
 * Process-wide singleton that tracks live activities in two independent ways: an ordered list
 * whose last entry is the top activity, and a map from class name to the most recent
 * single-instance activity. Entries are SoftReferences, so a tracked activity can be collected and
 * its entry can then return null. pushActivity finishes an older instance of the same class,
 * finishAll and finishAllExceptMain clear both structures, and restartLauncher combines finishAll
 * with a fresh task start.
 */
package app.manager;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.obrerel.common.base.MusicApplication;
import com.obrerel.ui.guide.ControllerActivity;
import com.obrerel.ui.main.MainActivity;
import com.obrerel.util.AppUtils2;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ActivityStack {

    private List<SoftReference<Activity>> activityList;
    private HashMap<String, SoftReference<Activity>> activityByName;
    SoftReference<MainActivity> mainActivityRef;

    private ActivityStack() {
        activityList = new LinkedList<>();
        activityByName = new HashMap<>();
    }

    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * creates the instance exactly once.
     */
    private static class Holder {
        private static ActivityStack instance = new ActivityStack();
    }

    public static ActivityStack getInstance() {
        return Holder.instance;
    }

    /**
     * Finishes and removes the first existing entry of the same class, then appends the new one.
     * Activities whose class name contains "UWNCWebActivity" stop the scan, so several of them can
     * stack. A cleared reference throws inside the try and ends the scan early, but the new
     * activity is still appended.
     */
    public void pushActivity(Activity activity) {
        if (activityList == null) {
            return;
        }
        try {
            Iterator<SoftReference<Activity>> iterator = activityList.iterator();
            while (iterator.hasNext()) {
                SoftReference<Activity> ref = iterator.next();
                if (activity.getClass().getName().contains("UWNCWebActivity")) {
                    break;
                }
                if (ref.get().getClass().getName().equals(activity.getClass().getName())) {
                    iterator.remove();
                    ref.get().finish();
                    break;
                }
            }
        } catch (Exception e) {
        }
        activityList.add(new SoftReference<>(activity));
        if (activity instanceof MainActivity) {
            mainActivityRef = new SoftReference<>((MainActivity) activity);
        }
    }

    /**
     * Keeps one activity per class name in the map: a previous instance of the same class is
     * finished before the new one replaces it.
     */
    public void pushSingleInstance(Activity activity){
        if (activity == null) {
            return;
        }

        if (activity.getClass().getName().contains("UWNCWebActivity")) {
            return;
        }
        try{
            SoftReference<Activity> weak = activityByName.get(activity.getClass().getName());
            if(weak != null){
                Activity activity1 = weak.get();
                if(activity1 != null){
                    activity1.finish();
                }
            }
        }catch (Exception e){
            //ignore
        }
        activityByName.put(activity.getClass().getName(),new SoftReference<>(activity));
    }

    /**
     * Searches from the top because the activity being removed is usually recent; it matches by
     * identity and removes only the first match. Cleared references are skipped and stay in the
     * list.
     */
    public void removeActivity(Activity activity) {
        if (activity == null) {
            return;
        }

        if (activityList != null && activityList.size() > 0) {
            for (int i = activityList.size() - 1; i >= 0; i--) {
                Activity ac = activityList.get(i).get();
                if (ac != null) {
                    if (ac == activity) {
                        activityList.remove(i);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Finishes the activities from top to bottom, then empties both structures; mainActivityRef is
     * left as it is.
     */
    public void finishAll() {
        if (activityList != null && activityList.size() > 0) {
            for (int i = activityList.size() - 1; i >= 0; i--) {
                Activity ac = activityList.get(i).get();
                if(ac != null){
                    ac.finish();
                }
            }
            activityList.clear();
            activityByName.clear();
        }
    }

    /**
     * An empty list makes get(-1) throw, and that exception is caught; in that case, or when the
     * top reference has been cleared, the application context is returned.
     */
    @Deprecated
    public Context getCurrentContext() {
        try {
            ContextWrapper ac = activityList.get(activityList.size() - 1).get();
            if (ac != null) {
                return ac;
            }
        } catch (Exception e) {
        }
        return MusicApplication.getInstance();
    }

    public List<SoftReference<Activity>> getActivities() {
        return activityList;
    }

    public int getActivityCount() {
        return activityList == null ? 0 : activityList.size();
    }

    /**
     * An empty list gives index -1, which getActivityAt turns into null.
     */
    public Activity getTopActivity() {
        return getActivityAt(activityList.size() - 1);
    }

    public Activity getActivityAt(int index) {
        if (activityList == null || activityList.isEmpty()) {
            return null;
        }
        try {
            return activityList.get(index).get();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The scan goes from top to bottom, so if several MainActivity entries exist, the lowest one
     * is re-added, and the others are neither finished nor kept.
     */
    public void finishAllExceptMain() {
        if (activityList != null && activityList.size() > 0) {
            MainActivity mainActivity = null;
            for (int i = activityList.size() - 1; i >= 0; i--) {
                Activity ac = activityList.get(i).get();
                if (ac instanceof MainActivity) {
                    mainActivity = (MainActivity) ac;
                } else if (ac != null) {
                    ac.finish();
                }
            }
            activityList.clear();
            activityByName.clear();
            if (mainActivity != null) {
                activityList.add(new SoftReference<>(mainActivity));
                activityByName.put(mainActivity.getClass().getName(),new SoftReference<>(mainActivity));
            }
        }
    }



    /**
     * The entry is removed only if it still maps to this exact instance, so a newer activity of
     * the same class registered later is not dropped.
     */
    public void removeByClassName(Activity activity){
        if(activity == null){
            return;
        }
        SoftReference<Activity> weak = activityByName.get(activity.getClass().getName());
        if(weak != null && activity == weak.get()){
            activityByName.remove(activity.getClass().getName());
        }
    }

    /**
     * The map entry is removed even when its reference has already been cleared.
     */
    public void finishByClassName(String className){
        SoftReference<Activity> weak = activityByName.get(className);
        if(weak != null){
            Activity activity = weak.get();
            activityByName.remove(className);
            if(activity != null){
                activity.finish();
            }
        }
    }

    /**
     * Checks whether this app's process is running before finishing everything. If it is not
     * running, the method only finishes; otherwise it starts ControllerActivity in a new, cleared
     * task from the application context, which requires FLAG_ACTIVITY_NEW_TASK.
     */
    public void restartLauncher(){
        Activity top = getTopActivity();
        if(top == null){
            return;
        }
        boolean isRunning = AppUtils2.isProcessRunning("com.galviza.obrerel.lite",top);
        finishAll();
        if(!isRunning){
            return;
        }
        Intent intent = new Intent(MusicApplication.getAppContext(),ControllerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        MusicApplication.getInstance().startActivity(intent);
    }
}
